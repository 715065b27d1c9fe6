/*
 * Converts an object to a GloopObject by asking GloopObjectRegistry for the entry keyed by the
 * object's class name.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.GloopObjectRegistry
import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.object.property.GloopObject

class ObjectToGloopConverter implements GloopObjectConverter {
    @Override
    boolean supports(Class from, Class to) {
        GloopObject.isAssignableFrom(to)
    }

    @Override
    Object convertTo(Object from, Class to) {
        // The requested target class is not used here.
        return GloopObjectRegistry.getRegisteredObject(from.getClass().getName(), from)
    }
}
