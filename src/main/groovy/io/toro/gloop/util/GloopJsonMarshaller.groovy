/*
 * Writes objects as JSON of their properties, leaving out nulls. A marshaller closure registered
 * for a class turns its instances, and those of its subclasses, into what is written instead; the
 * one registered last wins. Gloop objects are written as their definitions.
 */
package io.toro.gloop.util

import groovy.json.JsonGenerator

import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.property.GloopObject

class GloopJsonMarshaller {

    private static final Map<Class, Closure> marshallers = new LinkedHashMap<>()

    static {
        registerMarshaller(GloopObject) { GloopObject gloopObject -> GloopObjectUtils.toDefinitionMap(gloopObject) }
    }

    static synchronized void registerMarshaller(Class type, Closure marshaller) {
        marshallers.remove(type)
        marshallers.put(type, marshaller)
    }

    static void registerMarshallers(Map<Class<?>, Closure<?>> marshallers) {
        marshallers.each { Class type, Closure marshaller -> registerMarshaller(type, marshaller) }
    }

    static synchronized String asJson(Object object) {
        JsonGenerator.Options options = new JsonGenerator.Options().excludeNulls()
        // the generator takes the first converter that handles a class, so the newest goes first
        marshallers.entrySet().toList().reverse().each { options.addConverter(it.key, it.value) }
        return options.build().toJson(object)
    }
}
