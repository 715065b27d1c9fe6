/*
 * Accepts any CharSequence source for a Runnable target, reusing the conversion inherited from
 * CharSequenceToClosureConverter.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic

@CompileStatic
class CharSequenceToRunnableConverter extends CharSequenceToClosureConverter {

    @Override
    boolean supports(Class from, Class to) {
        return CharSequence.isAssignableFrom(from) && Runnable.isAssignableFrom(to)
    }

}
