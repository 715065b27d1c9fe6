/*
 * Maps text to the enum constant whose name exactly equals its string form; Enum.valueOf throws
 * IllegalArgumentException when no constant matches, for example on different case.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter

@CompileStatic
class CharSequenceToEnumConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        return CharSequence.isAssignableFrom(from) && to.isEnum()
    }

    @Override
    Object convertTo(Object from, Class to) {
        return Enum.valueOf(to, from.toString())
    }

}
