/*
 * A Blob holding everything a stream gives.
 */
package io.toro.gloop.service.sql

import javax.sql.rowset.serial.SerialBlob

import org.apache.commons.io.IOUtils

class InputStreamBlob extends SerialBlob {

    InputStreamBlob(InputStream inputStream) {
        super(IOUtils.toByteArray(inputStream))
    }
}
