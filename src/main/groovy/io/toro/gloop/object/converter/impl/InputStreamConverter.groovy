/*
 * Turns byte arrays, streams, readers, files and JDBC large objects into an InputStream or a
 * Reader. supports checks the source type against fromTypes and the target type against types, and
 * convertTo then branches on the value's runtime type. Files, Clobs and Blobs are returned
 * directly in the requested form. Byte arrays, streams and readers are first brought to an
 * InputStream and are wrapped in an InputStreamReader at the end when a Reader is wanted.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import java.sql.Blob
import java.sql.Clob

import org.apache.commons.io.input.ReaderInputStream

class InputStreamConverter implements GloopObjectConverter {

    List<Class> fromTypes = [
            byte[].class,
            InputStream.class,
            Reader.class,
            File.class,
            Clob.class,
            Blob.class
    ]
    List<Class> types = [
            InputStream.class,
            Reader.class
    ]

    @Override
    boolean supports(Class from, Class to) {
        // find returns the first matching class or null, and Groovy truth turns that result into
        // the boolean.
        boolean foundFrom = fromTypes.find { it.isAssignableFrom(from) }
        if (!foundFrom) {
            return false
        }
        boolean foundTo = types.find { it.isAssignableFrom(to) }
        return foundTo
    }

    @Override
    Object convertTo(Object from, Class to) {
        def ret
        // A byte array only sets ret here; none of the branches below match it, so it reaches the
        // final wrap unchanged.
        if (from instanceof byte[]) {
            ret = new ByteArrayInputStream(from)
        }
        if (from instanceof InputStream) {
            ret = from
        } else if (from instanceof Reader) {
            // A Reader source becomes bytes here, and when a Reader is requested the final
            // InputStreamReader turns those bytes back into characters.
            ret = new ReaderInputStream(from)
        } else if (from instanceof File) {
            if (Reader.isAssignableFrom(to)) {
                return new FileReader((File) from)
            }
            return new FileInputStream((File) from)
        } else if (from instanceof Clob) {
            if (Reader.isAssignableFrom(to)) {
                return (from as Clob).getCharacterStream()
            }
            return new ReaderInputStream((from as Clob).getCharacterStream())
        } else if (from instanceof Blob) {
            if (Reader.isAssignableFrom(to)) {
                return new InputStreamReader(from.getBinaryStream())
            }
            return from.getBinaryStream()
        }

        // byte arrays, streams and readers have become an InputStream; wrap it when a Reader is wanted
        if (to.isAssignableFrom(InputStream)) {
            return ret
        }
        return new InputStreamReader(ret)
    }

}
