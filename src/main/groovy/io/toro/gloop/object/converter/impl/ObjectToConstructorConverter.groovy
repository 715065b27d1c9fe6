/*
 * Builds the target type by passing the source object to a public one-argument constructor of that
 * type.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

/**
 * Creates Objects using a Constructor with the arg being the object
 */
class ObjectToConstructorConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        try {
            // getConstructor matches parameter types exactly, so a constructor declared for a
            // supertype or interface of from is not found.
            to.getConstructor(from)
            return true
        } catch (Exception ignored) {
            //no matching constructor, so it can't be converted
        }
        return false
    }

    @Override
    def convertTo(Object from, Class to) {
        try {
            // The lookup uses the runtime class of from, which may differ from the class given to
            // supports.
            Constructor c = to.getConstructor(from.class)
            if(c!=null)
                return c.newInstance(from)
            return null

        }catch (InvocationTargetException ex) {
            // The exception is unwrapped so that callers see what the constructor itself threw.
            if (ex.getCause() != null) {
                throw ex.getCause()
            } else {
                throw ex
            }
        }
    }

}
