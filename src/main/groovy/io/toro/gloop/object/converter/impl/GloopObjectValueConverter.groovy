/*
 * Unwraps a GloopObject by returning its value. Because supports always returns false, this
 * converter never claims a type pair.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.object.property.GloopObject

@CompileStatic
class GloopObjectValueConverter implements GloopObjectConverter {
    @Override
    boolean supports(Class from, Class to) {
        return false
    }

    @Override
    def convertTo(def from, Class to) {
        return ((GloopObject) from).value
    }
}
