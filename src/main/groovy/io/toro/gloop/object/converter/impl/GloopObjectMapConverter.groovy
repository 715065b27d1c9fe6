/*
 * Converts between Gloop structures and maps. A GloopObject becomes a Map, and a Map becomes a
 * Gloop object built from its entries.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.util.GloopModelMapWrapper

@CompileStatic
class GloopObjectMapConverter implements GloopObjectConverter {
    @Override
    boolean supports(Class from, Class to) {
        return (GloopObject.isAssignableFrom(from) && Map.isAssignableFrom(to)) ||
                (GloopModel.isAssignableFrom(to) && Map.isAssignableFrom(from))
    }

    @Override
    def convertTo(def from, Class to) {
        // Runs before the GloopObject test, so a source that matches both gets the wrapper.
        if (from instanceof GloopModel) {
            return new GloopModelMapWrapper((GloopModel) from)
        }
        if (from instanceof GloopObject) {
            // Passes nulls and an empty list for the helper's other arguments.
            return GloopObjectUtils.convertGloopObjectToMap(null, (GloopObject) from, null, [])
        }
        if (from instanceof Map) {
            return GloopObjectUtils.buildGloopObjectFromMap((Map) from)
        }
        // Any other source is rejected with no message.
        throw new IllegalArgumentException()

    }
}
