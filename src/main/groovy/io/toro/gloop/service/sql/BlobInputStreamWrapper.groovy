/*
 * Reads a Blob's content as a stream, and frees the Blob when the stream is closed.
 */
package io.toro.gloop.service.sql

import java.sql.Blob

class BlobInputStreamWrapper extends FilterInputStream {

    private final Blob blob

    BlobInputStreamWrapper(Blob blob) {
        super(blob.getBinaryStream())
        this.blob = blob
    }

    @Override
    void close() throws IOException {
        super.close()
        blob.free()
    }
}
