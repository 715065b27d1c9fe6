/*
 * Turns byte arrays, text, files, streams, readers, uploaded multipart files, Clobs and Blobs into
 * an InputStream, Reader, Clob or Blob. convertTo works in two steps. First it normalises the
 * source into a single InputStream. Then it adapts that stream to whichever target kind matches
 * first. The stream it returns, or wraps, is not closed here, so closing it is left to the caller.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.service.sql.BlobInputStreamWrapper
import io.toro.gloop.service.sql.ClobInputStreamWrapper
import io.toro.gloop.service.sql.InputStreamBlob
import io.toro.gloop.service.sql.InputStreamClob

import java.sql.Blob
import java.sql.Clob

import org.apache.commons.io.input.ReaderInputStream
import org.springframework.web.multipart.MultipartFile

/**
 * Converts stuff representing content / binary data of any sort to Reader, InputStream, Clob and Blob
 */
@CompileStatic
class ContentToStreamConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        // Byte arrays qualify only when the component type is primitive byte, so a Byte[] source
        // is not supported.
        return (InputStream.isAssignableFrom(to) || Reader.isAssignableFrom(to) || Clob.isAssignableFrom(to) || Blob.isAssignableFrom(to)) &&
                (from.isArray() && byte.class.isAssignableFrom(from.getComponentType()) || CharSequence.isAssignableFrom(from) ||
                        File.isAssignableFrom(from) || InputStream.isAssignableFrom(from) || Reader.isAssignableFrom(from) ||
                        MultipartFile.isAssignableFrom(from) || Clob.isAssignableFrom(from) || Blob.isAssignableFrom(from))
    }

    @Override
    def convertTo(def o, Class to) {

        def inputStream

        if (o instanceof byte[]) {
            inputStream = new ByteArrayInputStream((byte[]) o)
        } else if (o instanceof CharSequence) {
            // Text is encoded with the platform default charset, and a Reader target later decodes
            // it with that same default.
            inputStream = new ByteArrayInputStream(o.toString().getBytes())
        } else if (o instanceof File) {
            inputStream = new FileInputStream((File) o)
        } else if (o instanceof InputStream && Reader.isAssignableFrom(to)) {
            return new InputStreamReader((InputStream) o)
        } else if (o instanceof Reader) {
            // Uses the default charset, so a Reader source bound for a Reader target is encoded
            // and then decoded again.
            inputStream = new ReaderInputStream((Reader) o)
        } else if (o instanceof MultipartFile) {
            inputStream = ((MultipartFile) o).inputStream
        } else if (o instanceof Clob) {
            inputStream = new ClobInputStreamWrapper((Clob) o)
        } else if (o instanceof Blob) {
            inputStream = new BlobInputStreamWrapper((Blob) o)
        } else if (o instanceof InputStream) {
            inputStream = (InputStream) o
        }

        // Targets are tested in this order, so a class that is assignable to more than one kind
        // gets the first match.
        if (InputStream.isAssignableFrom(to)) {
            return inputStream
        }
        if (Reader.isAssignableFrom(to)) {
            return new InputStreamReader((InputStream) inputStream)
        }
        if (Clob.isAssignableFrom(to)) {
            return new InputStreamClob((InputStream) inputStream)
        }
        if (Blob.isAssignableFrom(to)) {
            return new InputStreamBlob((InputStream) inputStream)
        }
        // Reached only when the target matches none of the four stream kinds.
        return null
    }
}
