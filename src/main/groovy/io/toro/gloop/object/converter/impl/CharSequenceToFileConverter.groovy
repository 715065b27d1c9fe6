/*
 * Builds a File that uses the text's string form as its path; the requested target class is
 * ignored, and the file need not exist.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter

@CompileStatic
class CharSequenceToFileConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        return CharSequence.isAssignableFrom(from) && File.isAssignableFrom(to)
    }

    @Override
    Object convertTo(Object from, Class to) {
        return new File(from.toString())
    }

}
