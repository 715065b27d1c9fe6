/*
 * A Blob holding everything a stream gives.
 */
package io.toro.gloop.service.sql

import java.sql.SQLException
import javax.sql.rowset.serial.SerialBlob

import org.apache.commons.io.IOUtils

class InputStreamBlob extends SerialBlob {

    InputStreamBlob(InputStream inputStream) throws SQLException {
        super(IOUtils.toByteArray(inputStream))
    }
}
