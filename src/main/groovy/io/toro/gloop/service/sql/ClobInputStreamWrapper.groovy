/*
 * Reads a Clob's characters as a stream of bytes in the platform's default charset, the one that
 * ContentToStreamConverter decodes with, and frees the Clob when the stream is closed.
 */
package io.toro.gloop.service.sql

import java.nio.charset.Charset
import java.sql.Clob

import org.apache.commons.io.input.ReaderInputStream

class ClobInputStreamWrapper extends FilterInputStream {

    private final Clob clob

    ClobInputStreamWrapper(Clob clob) {
        super(new ReaderInputStream(clob.getCharacterStream(), Charset.defaultCharset()))
        this.clob = clob
    }

    @Override
    void close() throws IOException {
        super.close()
        clob.free()
    }
}
