/*
 * A Clob holding a stream's content, decoded with the platform's default charset. Its ascii
 * stream, which the stream converters read a Clob through, gives the content encoded back in
 * that charset.
 */
package io.toro.gloop.service.sql

import java.nio.charset.Charset
import java.sql.SQLException
import javax.sql.rowset.serial.SerialClob

import org.apache.commons.io.IOUtils

class InputStreamClob extends SerialClob {

    InputStreamClob(InputStream inputStream) throws SQLException {
        super(IOUtils.toString(inputStream, Charset.defaultCharset()).toCharArray())
    }

    @Override
    InputStream getAsciiStream() throws SQLException {
        return new ByteArrayInputStream(getSubString(1, (int) length()).getBytes(Charset.defaultCharset()))
    }
}
