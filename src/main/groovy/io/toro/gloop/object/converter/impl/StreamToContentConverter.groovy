/*
 * Reads a text or binary source fully into memory and returns it as a String, StringBuffer or byte
 * array. convertTo first drains the source into a single byte array, then decodes that array for
 * text targets, so every path goes through bytes.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import java.sql.Blob
import java.sql.Clob

class StreamToContentConverter implements GloopObjectConverter {

  @Override
  boolean supports(Class from, Class to) {
    (CharSequence.isAssignableFrom(to) || StringBuffer.isAssignableFrom(to) || byte[].isAssignableFrom(to)) &&
      (CharSequence.isAssignableFrom(from) || File.isAssignableFrom(from) || InputStream.isAssignableFrom(from) ||
        Reader.isAssignableFrom(from) || Clob.isAssignableFrom(from) || Blob.isAssignableFrom(from))

  }

  @Override
  def convertTo(def from, Class to) {

    byte[] content = null

    if (from instanceof CharSequence) {
      // Text is encoded here and decoded below with the platform default charset, so non-ASCII
      // characters come through unchanged only while both steps share that charset.
      content = ((CharSequence) from).toString().getBytes()
    } else if (from instanceof File) {
      content = ((File) from).getBytes()
    } else if (from instanceof InputStream) {
      content = ((InputStream) from).getBytes()
    } else if (from instanceof Reader) {
      content = ((Reader) from).getText().getBytes()
    } else if (from instanceof Clob) {
      content = ((Clob) from).getCharacterStream().getText().getBytes()
    } else {
      content = ((Blob) from).getBinaryStream().getBytes()
    }

    // StringBuffer is itself a CharSequence, so it must be tested first or a plain String would
    // come back.
    if (StringBuffer.isAssignableFrom(to)) {
      return new StringBuffer(new String(content))
    } else if (CharSequence.isAssignableFrom(to)) {
      return new String(content)
    } else {
      return content
    }

  }
}
