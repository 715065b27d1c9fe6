/*
 * Turns any object into a String, or into a StringBuffer when that is the target, after first
 * decoding byte and char arrays into text.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

class ObjectToCharSequenceConverter implements GloopObjectConverter {
    @Override
    boolean supports(Class from, Class to) {
        CharSequence.isAssignableFrom(to) || StringBuffer.isAssignableFrom(to)
    }

    @Override
    Object convertTo(Object from, Class to) {
        if(from instanceof byte[]) {
            // Decodes with the platform default charset, so the same bytes can read differently on
            // machines with another default.
            from = new String((byte[]) from)
        }
        if(from instanceof char[]) {
            from = new String((char[]) from)
        }
        if(StringBuffer.isAssignableFrom(to)) {
            if(from.toString() == null)
                return null
            return new StringBuffer(from.toString())
        } else {
            // Every other target, including StringBuilder, receives a String.
            return from.toString()
        }
    }
}
