/*
 * Copies values from GloopObjects, iterables, maps and arrays into a new collection and returns
 * that collection, or its iterator. convertTo picks a collection type for the target, fills it
 * according to the source's runtime shape, and returns an iterator over it when the target is an
 * Iterator.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.object.property.GloopObject

class IterableConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        (Iterable.isAssignableFrom(to) || Iterator.isAssignableFrom(to)) && (GloopObject.isAssignableFrom(from) || Iterable.isAssignableFrom(from)
                || Map.isAssignableFrom(from) || Iterator.isAssignableFrom(from))
    }

    @Override
    Object convertTo(Object from, Class to) {
        Collection collection = null
        // Interfaces get a concrete implementation: SortedSet gets a TreeSet, any other Set gets a
        // HashSet, and everything else, including Iterable, Collection or Iterator, gets a
        // LinkedList.
        if (to.isInterface()) {
            if (SortedSet.isAssignableFrom(to)) {
                collection = new TreeSet()
            } else if (Set.isAssignableFrom(to)) {
                collection = new HashSet()
            } else {
                collection = new LinkedList()
            }
        } else {
            // A concrete target needs a no-argument constructor and must be a Collection, or this
            // cast fails.
            collection = (Collection) to.newInstance()
        }

        if (from instanceof Iterable || from instanceof Iterator) {
            from.each {
                collection << it
            }
        } else if (from instanceof Map) {
            // A map contributes its Map.Entry objects; for example, [a:1] yields the single entry
            // a=1.
            collection.addAll((from as Map).entrySet())
        } else if (from.getClass().isArray()) {
            (from as Object[]).each {
                collection << it
            }
        } else if (from instanceof GloopObject && (from as GloopObject).isArray()) {
            collection.addAll((Collection) (from as GloopObject).getValue(Collection))
        } else if (from instanceof GloopObject) {
            collection.add((from as GloopObject).value)
        } else {
            collection.add(from)
        }

        if (Iterator.isAssignableFrom(to)) {
            return collection.iterator()
        }

        return collection
    }

}
