/*
 * Builds a Closure by evaluating the text's string form as code through StepUtils.eval with an
 * empty map, returning whatever that evaluation produces.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.service.step.StepUtils

@CompileStatic
class CharSequenceToClosureConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        return CharSequence.isAssignableFrom(from) && Closure.isAssignableFrom(to)
    }

    @Override
    Object convertTo(Object from, Class to) {
        return StepUtils.eval([:], from.toString())
    }

}
