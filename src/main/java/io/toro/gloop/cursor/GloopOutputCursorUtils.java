/*
 * Turns a destination object into a Writer by checking its type in a fixed order. A Writer is
 * returned as is; a StringBuffer, File, Path or OutputStream is wrapped in a new writer; null and
 * any other type are rejected with IllegalArgumentException.
 */
package io.toro.gloop.cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.codehaus.groovy.runtime.StringBufferWriter;

public final class GloopOutputCursorUtils {
    private GloopOutputCursorUtils() {
        throw new AssertionError("No no");
    }

    public static Writer toWriter(Object destination) throws IOException {
        if (destination == null)
            throw new IllegalArgumentException("Destination is null");

        if (destination instanceof Writer)
            return (Writer) destination;

        if (destination instanceof StringBuffer)
            return new StringBufferWriter((StringBuffer) destination);

        // FileWriter overwrites an existing file and encodes with the platform default charset.
        if (destination instanceof File)
            return new FileWriter((File) destination);

        // null was excluded above, so getClass is safe here; other types such as a String path end
        // up in this error.
        if (!(destination instanceof OutputStream) && !(destination instanceof Path))
            throw new IllegalArgumentException(
                    String.format("Destination must be a 'StringBuffer', 'File', 'Writer', " +
                                    "or 'OutputStream', not a '%s'",
                            destination.getClass().getSimpleName()
                    ));

        OutputStream outputStream;
        if (destination instanceof OutputStream)
            outputStream = (OutputStream) destination;
        else
            outputStream = Files.newOutputStream((Path) destination);
        // Without a charset the writer uses the platform default encoding; closing it also closes
        // the wrapped stream, including a caller's OutputStream.
        return new OutputStreamWriter(outputStream);
    }
}
