/*
 * Converts any object to a boolean or Boolean. null gives false and numbers are true only when
 * above zero. Text is true only for "true" in any case, and anything else follows Groovy truth.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

class ObjectToBooleanConverter implements GloopObjectConverter {
    @Override
    boolean supports(Class from, Class to) {
        return Boolean.isAssignableFrom(to) || boolean.class.isAssignableFrom(to)
    }

    @Override
    def convertTo(Object from, Class to) {
        Boolean b = new Boolean(false)
        if(from != null) {
            b = getBoolean(from)
        }
        if(boolean.class.isAssignableFrom(to))
            return b.booleanValue()
        else
            return b
    }

    private boolean getBoolean(def from) {
        if (from instanceof Number)
            // Zero and negatives are false, e.g. -1 and 0.0 give false while 0.5 gives true.
            return ((Number)from) > 0
        else if (from instanceof CharSequence) // only 'true', ignoring case, counts as true
            return 'true'.equalsIgnoreCase(from.toString())
        else
            return from.asBoolean()
    }

}
