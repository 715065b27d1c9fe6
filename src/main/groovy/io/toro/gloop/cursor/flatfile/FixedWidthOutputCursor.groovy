/*
 * Writes model records to a byte stream as fixed-width text. Each append turns the pending model's
 * non-model properties into string tokens. On the first append it can first write a header row
 * built from the property aliases. writeRecord then pads or truncates each token to the width at
 * the same position before writing it. A record separator is written ahead of every record but
 * the first, and after every append the pending value is replaced by a fresh
 * clone of the model template.
 */
package io.toro.gloop.cursor.flatfile

import groovy.transform.CompileStatic
import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.cursor.AbstractOutputCursor
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.service.step.AbstractGloopStep
import io.toro.gloop.service.step.StepUtils
import org.apache.commons.lang3.StringUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * An output cursor for a fixed width file
 */
@CompileStatic
public class FixedWidthOutputCursor extends AbstractOutputCursor {

    private static Logger logger = LoggerFactory.getLogger(FixedWidthOutputCursor)

    Writer outputWriter
    String recordSeparator
    /**
     * Column widths by token position; any token past the last width is dropped and never written.
     */
    int[] widths
    char paddingCharacter
    boolean leftJustified
    boolean writeHeaders = false
    private boolean recordWritten = false

    public FixedWidthOutputCursor(OutputStream outputStream, String charSet, String recordSeparator,
                                  GloopModel referenceModel, int[] widths, char paddingCharacter,
                                  boolean leftJustified, boolean writeHeaders, GloopExecutionContext context) {

        super(referenceModel, context)
        assert outputStream != null
        if (charSet != null) {
            // An unknown charset name throws UnsupportedEncodingException here, while a null name
            // falls back to the platform default charset.
            this.outputWriter = new OutputStreamWriter(outputStream, charSet)
        } else {
            this.outputWriter = new OutputStreamWriter(outputStream)
        }
        this.recordSeparator = recordSeparator
        this.widths = widths
        this.paddingCharacter = paddingCharacter
        this.leftJustified = leftJustified
        this.writeHeaders = writeHeaders
    }

    @Override
    public void append() {

        List<String> tokenList = new LinkedList<String>()

        // header record, written once before the first data record
        if (this.size == 0 && this.writeHeaders && this.currentValue != null) {
            this.currentValue.gloopProperties.eachWithIndex { GloopObject entry, int index ->
                if (!(entry instanceof GloopModel) && index < this.widths.length) {
                    String val = entry.getAlias()
                    if (StringUtils.isNotBlank(entry.outputExpression)) {
                        // The script sees the alias as val and header as true. If the script puts
                        // a txt entry into the binding, that entry replaces the script's return
                        // value; otherwise the return value is used.
                        LinkedHashMap binding = [val: val, header: true, type: "txt", gloopObject: entry]
                        val = StepUtils.eval(binding, entry.outputExpression,
                                "${entry.getPathName()}FlatFileOutputScript")
                        if (binding.containsKey("txt")) {
                            val = binding["txt"]
                        }
                    }
                    tokenList << val
                } else if (entry instanceof GloopModel && this.context != null) {
                    AbstractGloopStep step = (AbstractGloopStep) this.context.getStepFromStack()
                    // The warning is passed under a fixed key, and it names the current step's
                    // file and line when a step is on the stack.
                    this.context.warnOnce(null, logger, "fixedWidthContainsModel",
                            "FixedWidthOutputCursor can not write gloop model properties " +
                                    "at " + (step != null ? step.getFileAndLineNumber() : null))
                }
            }
            writeRecord(tokenList.toArray(new String[0]))
            tokenList.clear()
        }

        this.size++
        if (this.currentValue != null) {
            this.currentValue.gloopProperties.eachWithIndex { GloopObject entry, int index ->
                if (!(entry instanceof GloopModel) && index < this.widths.length) {
                    // The value comes from the property's txt formatting; a null value stays null
                    // here and becomes pure padding in writeRecord.
                    def formattedValue = entry.getFormattedValue("txt")
                    tokenList << (formattedValue != null ? formattedValue.toString() : null)
                } else if (entry instanceof GloopModel && this.context != null) {
                    AbstractGloopStep step = (AbstractGloopStep) this.context.getStepFromStack()
                    this.context.warnOnce(null, logger, "fixedWidthContainsModel",
                            "FixedWidthOutputCursor can not write gloop model properties " +
                                    "at " + (step != null ? step.getFileAndLineNumber() : null))
                }
            }
            writeRecord(tokenList.toArray(new String[0]))
        }
        // This runs even when no value was set, so the next append always starts from a fresh copy
        // of the template.
        this.currentValue = (GloopModel) this.modelTemplate.clone()

    }


    private void writeRecord(String... tokens) {
        if (recordWritten) {
            this.outputWriter.write(this.recordSeparator)
        }
        recordWritten = true
        tokens.eachWithIndex { String entry, int index ->
            if (index < this.widths.length) {
                int width = this.widths[index]
                String val = entry
                if (val == null) {
                    val = ""
                }
                // For example, with width 5 and padding '0', "ab" becomes "ab000" when left
                // justified and "000ab" otherwise. A longer value such as "abcdefg" is cut to
                // "abcde".
                if (val.length() < width) {
                    if (this.leftJustified) {
                        val = val.padRight(width, "${this.paddingCharacter}")
                    } else {
                        val = val.padLeft(width, "${this.paddingCharacter}")
                    }
                } else {
                    val = val.substring(0, width)
                }
                this.outputWriter.write(val)
            }
        }
    }

    @Override
    public void close() throws IOException {
        // The stopped flag makes every close call after the first do nothing.
        if (!this.stopped) {
            this.stopped = true
            // An error while flushing the buffered text propagates, so a failed write is not
            // taken as a complete file; only a failure of the close itself is ignored.
            this.outputWriter.flush()
            try {
                // Closing the OutputStreamWriter also closes the wrapped output stream.
                this.outputWriter.close()
            } catch (Exception ex) {
                // failures on close are ignored
            }
        }
    }
}
