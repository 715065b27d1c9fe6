/*
 * A Clob holding a stream's content, decoded with the platform's default charset.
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
}
