/*
 * Reads a stream of fixed-width text records one at a time and turns each record into a GloopModel
 * row. The Scanner splits the stream on the record separator. hasNext() caches whether another
 * record exists, and nextRecord() clears that cache after it consumes a record. nextRecord() cuts
 * the record into columns by the configured widths, strips the padding, and copies the values into
 * a fresh clone of the model template. close() stops the cursor and is also registered with the
 * execution context.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.cursor.AbstractInputCursor
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.object.property.GloopString
import io.toro.gloop.service.step.AbstractGloopStep

import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class FixedWidthInputCursor extends AbstractInputCursor {
    private static Logger logger = LoggerFactory.getLogger(FixedWidthInputCursor)
    Scanner scanner
    String recordSeparator
    int[] widths
    char paddingCharacter
    boolean leftJustified
    String line
    Boolean hasNext = null
    boolean stopped = false
    GloopModel currentRow
    GloopModel modelTemplate
    int firstRow = 1
    int currentRowNumber = 1

    public FixedWidthInputCursor(InputStream inputStream, String charSet, String recordSeparator, char paddingCharacter, boolean leftJustified, int[] widths, int firstRow, GloopModel modelTemplate, GloopExecutionContext context) {
        if (charSet != null) {
            // useDelimiter treats the record separator as a regular expression, so each next()
            // call returns one record without its separator.
            this.scanner = new Scanner(inputStream, charSet)
                    .useDelimiter(recordSeparator)
        } else {
            this.scanner = new Scanner(inputStream)
                    .useDelimiter(recordSeparator)
        }
        // This check runs after the Scanner is already built, so an invalid widths array leaves
        // that Scanner open.
        if (widths == null || widths.length == 0) {
            throw new IllegalArgumentException("Widths must be set")
        }
        this.firstRow = firstRow
        this.recordSeparator = recordSeparator
        this.widths = widths
        this.paddingCharacter = paddingCharacter
        this.leftJustified = leftJustified
        this.modelTemplate = modelTemplate
        // Registering with the context means the stream is closed when the context closes its
        // closeables, even if the caller never calls close().
        if (context != null) context.addCloseable(this)
        if (modelTemplate == null && context != null) {
            AbstractGloopStep step = context.getStepFromStack()
            context.warnOnce(null, logger, "fixedWidthInputNoModel", "FixedWidthInputCursor has no model template value. Fields will be automatically generated at " + "${step?.getFileAndLineNumber()}")
        }
    }

    // Skips ahead until the configured first row has been reached
    private boolean readLine() {
        this.line = scanner.next()
        // The skip loop only runs until currentRowNumber reaches firstRow, so it applies to the
        // first read only. With firstRow 3, the cursor reads record 1, then skips forward to
        // record 3.
        while (currentRowNumber < firstRow && scanner.hasNext()) {
            line = scanner.next()
            currentRowNumber++
        }
        return (line != null)
    }

    @Override
    boolean hasNext() {
        if (stopped) return false
        if (hasNext == null) {
            hasNext = scanner.hasNext()
        }
        return hasNext
    }

    @Override
    void nextRecord() {
        if (hasNext()) {
            readLine()
            String[] tokens = new String[widths.length]
            Integer currentIndex = 0
            // Columns are cut one after another. With widths [3,5] and the line "abcdefg", the
            // tokens are "abc" and then "defg", because the second column runs short and takes the
            // rest of the line. A column that starts beyond the end of the line becomes null.
            widths.eachWithIndex { int width, int index ->
                if (line.length() > currentIndex) {
                    if (index < widths.length) {
                        if (line.length() >= width + currentIndex) {
                            tokens[index] = line.substring(currentIndex, width + currentIndex)
                        } else {
                            tokens[index] = line.substring(currentIndex)
                        }
                    }
                } else {
                    tokens[index] = null
                }
                currentIndex += width
            }
            // If we have no modelTemplate, create one based on the widths
            if (modelTemplate == null) {
                modelTemplate = new GloopModel("fixedWidthRow")
                tokens.eachWithIndex { String entry, int i ->
                    modelTemplate.addChild(new GloopString("field${i}"))
                }
            }
            currentRow = modelTemplate.clone()
            currentRow.gloopProperties.eachWithIndex { GloopObject gs, int index ->
                if (index < tokens.length && tokens[index] != null) {
                    // trim() removes all leading and trailing whitespace, while the padding
                    // character is stripped only from the padded side: the right of a
                    // left-justified value, the left otherwise.
                    if (paddingCharacter == ' ') {
                        gs.setValue(tokens[index].trim())
                    } else {
                        gs.setValue(leftJustified ? StringUtils.stripEnd(tokens[index], "" + paddingCharacter)
                                : StringUtils.stripStart(tokens[index], "" + paddingCharacter))
                    }
                } else {
                    gs.setValue(null)
                }
            }
            // Resetting the cache makes the next hasNext() call check the Scanner again.
            hasNext = null
        }
    }

    @Override
    def getValue() {
        return currentRow
    }

    @Override
    void setValue(def value) {

    }

    @Override
    void append() {

    }

    @Override
    long size() {
        // The value -1 signals that the row count is unknown, because records are read as a
        // stream.
        return -1
    }

    @Override
    void close() throws IOException {
        // The stopped flag makes close idempotent, so a second call does nothing.
        if (!stopped) {
            stopped = true
            IOUtils.closeQuietly(scanner)
            hasNext = false
        }
    }

}
