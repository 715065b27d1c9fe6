/*
 * Covers values whose type already fits the target, returning the same object unchanged and
 * without a copy.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter

@CompileStatic
class AssignableFromConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        return to.isAssignableFrom(from)
    }

    @Override
    Object convertTo(Object from, Class to) {
        return from
    }

}
