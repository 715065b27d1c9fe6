/*
 * Resolves text to a Class by using its string form as a name with the class loader that
 * GloopResolverProvider supplies; the requested target class plays no part.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.resolver.GloopResolverProvider

@CompileStatic
class CharSequenceToClassConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        return CharSequence.isAssignableFrom(from) && Class.isAssignableFrom(to)
    }

    @Override
    Object convertTo(Object from, Class to) {
        return GloopResolverProvider.get().getClassLoader().getClass(from.toString())
    }

}
