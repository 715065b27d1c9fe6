/*
 * Reads a text stream one record at a time, splitting it with a Scanner on the record separator,
 * which Scanner treats as a regular expression. hasNext caches the scanner's answer until
 * nextRecord reads a record into currentRow and clears the cache, and getValue returns that row.
 * After close sets stopped, hasNext reports false. When a context is given, the cursor registers
 * itself with it.
 */
package io.toro.gloop.cursor.flatfile

import io.toro.gloop.engine.GloopExecutionContext
import io.toro.gloop.object.cursor.AbstractInputCursor

import org.apache.commons.io.IOUtils

class PlainFlatFileInputCursor extends AbstractInputCursor {

    Scanner scanner
    String recordSeparator
    String line
    /**
     * null means the scanner has not been asked yet since the last record was read.
     */
    Boolean hasNext = null
    boolean stopped = false
    String currentRow

    PlainFlatFileInputCursor(InputStream inputStream, String charSet, String recordSeparator, GloopExecutionContext context) {
        super()

        if (charSet != null) {
            scanner = new Scanner(inputStream, charSet)
                    .useDelimiter(recordSeparator)
        } else {
            scanner = new Scanner(inputStream)
                    .useDelimiter(recordSeparator)
        }

        // Registering with the context lets the context close this cursor and its scanner along
        // with its other closeables.
        if (context != null) {
            context.addCloseable(this)
        }
    }

    private boolean readLine() {
        line = scanner.next()
        return line != null
    }

    @Override
    boolean hasNext() {
        if (stopped) {
            return false
        }

        // Caching means repeated hasNext calls between records query the scanner only once.
        if (hasNext == null) {
            hasNext = scanner.hasNext()
        }

        return hasNext
    }

    @Override
    void nextRecord() {
        if (this.hasNext()) {
            readLine()
            currentRow = line
            // Clearing the cache makes the next hasNext ask the scanner again, past the record
            // just read.
            hasNext = null
        }
    }

    @Override
    def getValue() {
        return currentRow
    }

    @Override
    void setValue(def value) {
        //Not supported on this context.
    }

    @Override
    void append() {
        //Not supported on this context.
    }

    @Override
    long size() {
        //Ignore this operation
        return -1
    }

    @Override
    void close() throws IOException {
        // The stopped guard means only the first close shuts the scanner, and later hasNext calls
        // return false.
        if (!stopped) {
            stopped = true
            IOUtils.closeQuietly(scanner)
            hasNext = false
        }
    }
}
