/*
 * Converts values between arrays, iterables and GloopObject containers, handing each element's
 * conversion to GloopObjectConverterManager. supports accepts a source and target pair, often only
 * when the manager can convert the element types. convertTo then tries its cases in a fixed order:
 * byte array to String, array to array, collection to array, iterable to GloopObject, and array to
 * a single value. When an array's element types do not match directly, or either side is
 * primitive, the array is turned into a List and sent back through the collection case.
 */
package io.toro.gloop.object.converter.impl

import groovy.transform.CompileStatic
import io.toro.gloop.object.converter.GloopObjectConverter
import io.toro.gloop.object.converter.GloopObjectConverterManager
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject

import java.lang.reflect.Array

@CompileStatic
class ArrayConverter implements GloopObjectConverter {

    @Override
    boolean supports(Class from, Class to) {
        // For two arrays, the answer depends only on the element types; for example, String[] to
        // Integer[] is accepted only if the manager can convert String to Integer.
        if(from.isArray() && to.isArray())
            return GloopObjectConverterManager.canConvert(from.componentType, to.componentType)
        if(to.isArray() && Iterable.isAssignableFrom(from))
            return true
        if(Collection.isAssignableFrom(from) && GloopObject.isAssignableFrom(to))
            return true
        // An array whose target is a GloopObject is accepted here, before the element-type check
        // below is ever reached.
        if(from.isArray() && GloopObject.isAssignableFrom(to))
            return true
        // This matches convertTo, which converts only the first element when the target is not an
        // array.
        if(from.isArray() && !to.isArray()) {
            return GloopObjectConverterManager.canConvert(from.componentType, to)
        }
        return false
    }

    @Override
    Object convertTo(Object from, Class to) {
        // The check is on to.isAssignableFrom(String), so a target of Object or CharSequence also
        // gets a String, built with the platform default charset.
        if(from instanceof byte[] && to.isAssignableFrom(String.class))
            return new String((byte[]) from)

        if(from.getClass().isArray() && to.isArray()) {
            // Returns the same array instance, not a copy, when the source elements already fit;
            // for example, Integer[] requested as Number[].
            if(to.componentType.isAssignableFrom(from.getClass().componentType))
                return from
            // Convert each element into the target component type
            if(from instanceof Object[] && !to.componentType.isPrimitive()) {
                // Array.newInstance gives the result the requested runtime type, so String[] to
                // Integer[] yields a real Integer[].
                Object[] os = (Object[]) Array.newInstance(to.componentType, ((Object[])from).length)
                from.eachWithIndex { item, int index ->
                    def converted = GloopObjectConverterManager.convert(item, to.componentType)
                    os[index] = converted
                }
                return os
            }
            // Primitive arrays on either side take the collection path below, which builds
            // primitive arrays
            return convertTo(from as List, to)
        } else if(to.isArray() && from instanceof Collection) {
            // Elements are converted into a list first so the count is known before the array is
            // allocated.
            final LinkedList tempList = new LinkedList()
            from.each {
                final converted = GloopObjectConverterManager.convert(it, to.componentType)
                tempList.add(converted)
            }
            final Object[] os = Array.newInstance(to.componentType, tempList.size()) as Object[]
            tempList.eachWithIndex { entry, i ->
                os[i] = entry
            }
            // Primitive component types need a primitive array as the result
            if(byte.class.isAssignableFrom(to.componentType)) {
                return (byte[])os
            } else if(char.class.isAssignableFrom(to.componentType)) {
                return (char[])os
            } else if(short.class.isAssignableFrom(to.componentType)) {
                return (short[])os
            } else if(int.class.isAssignableFrom(to.componentType)) {
                return (int[])os
            } else if(long.class.isAssignableFrom(to.componentType)) {
                return (long[])os
            } else if(float.class.isAssignableFrom(to.componentType)) {
                return (float[])os
            } else if(double.class.isAssignableFrom(to.componentType)) {
                return (double[])os
            } else if(boolean.class.isAssignableFrom(to.componentType)) {
                return (boolean[])os
            } else {
                return os
            }
        }

        // The target needs a no-argument constructor; the new object is flagged as an array and
        // named 'array' before each element is appended with <<.
        if(Iterable.isAssignableFrom(from.getClass()) && GloopObject.isAssignableFrom(to)) {
            GloopObject object = (GloopObject) to.newInstance()
            object.name = 'array'
            object.array = true
            if(object instanceof GloopModel)
                // Set before any element is appended, so GloopModel targets accept the appended
                // items as extra properties.
                object.allowExtraProperties = true
            ((Iterable)from).each { object << it }
            return object
        } else if(from.getClass().isArray() && !to.isArray()) {
            // Only the first element is converted when the target is not an array
            Object[] o = (Object[]) from
            // An empty source array converts to null instead of failing.
            if(o.length > 0)
                return GloopObjectConverterManager.convert(o[0], to)
            else
                return null
        }
        // Pairs that match none of the cases above give null rather than an exception.
        return null
    }
}
