/*
 * Base for builders whose property can hold a list of allowed values. choices replaces the list
 * from a collection or varargs, addChoice extends it, and allowOtherValues decides whether values
 * outside it are accepted. Each method returns the builder cast to the subclass type T, so chains
 * keep subclass methods such as min.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopChoicesObject

import java.util.Arrays
import java.util.Collection
import java.util.LinkedList

abstract class GloopChoicesObjectBuilder<T extends GloopChoicesObjectBuilder, C extends GloopChoicesObject> extends GloopObjectBuilder<T, C> {

    protected GloopChoicesObjectBuilder() {}

    T choices(Collection choices) {
        getObject().setChoices(choices)
        // The cast to T keeps the concrete builder type for the next chained call.
        return (T) this
    }

    T choices(Object... choices) {
        // Copying into a LinkedList stores a growable list rather than the fixed-size view
        // returned by Arrays.asList.
        LinkedList list = new LinkedList(Arrays.asList(choices))
        getObject().setChoices(list)
        return (T) this
    }

    /**
     * Adds a choice to the current list of choices
     * @param choice The choice to be added
     * @return The object representation of this instance
     */
    T addChoice(Object choice){
        getObject().addChoice(choice)
        return (T) this
    }

    /**
     * Determines whether this instance can accept values that are not in the choice
     * @param allowOtherValues true/false
     * @return The object representation of this instance
     */
    T allowOtherValues(boolean allowOtherValues) {
        getObject().setAllowOtherValues(allowOtherValues)
        return (T) this
    }

}
