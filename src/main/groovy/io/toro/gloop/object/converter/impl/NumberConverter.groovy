/*
 * Converts numbers, strings and other objects into Java number types and chars. supports accepts
 * char and Character targets from any source and primitive number targets from any source, but
 * accepts boxed Number targets only from a CharSequence or Number. convertTo narrows Number inputs
 * with the matching xxxValue call, for boxed and primitive targets alike. Other inputs for Number
 * targets are parsed into a BigDecimal from toString() and dispatched again. Other inputs for
 * primitive targets are parsed directly from toString(), and char targets take the first character
 * of that string.
 */
package io.toro.gloop.object.converter.impl

import io.toro.gloop.object.converter.GloopObjectConverter

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Converts Objects to Numbers
 */
class NumberConverter implements GloopObjectConverter {
    private static List<Class> primitiveNumbers = [int.class, short.class, float.class, double.class, long.class, byte.class, char.class]

    @Override
    boolean supports(Class from, Class to) {
        if (char.class.isAssignableFrom(to) || Character.isAssignableFrom(to))
            return true //assume anything CAN be converted if it's a char or Character
        // Primitive targets accept any source because convertTo parses them from toString(), while
        // boxed Number targets need a text or numeric source.
        primitiveNumbers.contains(to) ||
                Number.isAssignableFrom(to) && (CharSequence.isAssignableFrom(from) || Number.isAssignableFrom(from))
    }

    @Override
    def convertTo(Object from, Class to) {
        // Primitive classes are not Number subclasses, so primitive targets enter this branch only
        // from a Number, and other sources fall to the toString() parsing below.
        if (Number.isAssignableFrom(to) || from instanceof Number && primitiveNumbers.contains(to)) {
            if (from instanceof Number) {
                // Narrowing follows Java rules, e.g. a Long 300 to Byte gives 44 and a Double 3.9
                // to Integer gives 3.
                Number number = (Number) from
                if (int.class.isAssignableFrom(to) || Integer.isAssignableFrom(to))
                    return number.intValue()
                if (short.class.isAssignableFrom(to) || Short.isAssignableFrom(to))
                    return number.shortValue()
                if (float.class.isAssignableFrom(to) || Float.isAssignableFrom(to))
                    return number.floatValue()
                if (double.class.isAssignableFrom(to) || Double.isAssignableFrom(to))
                    return number.doubleValue()
                if (long.class.isAssignableFrom(to) || Long.isAssignableFrom(to))
                    return number.longValue()
                if (byte.class.isAssignableFrom(to) || Byte.isAssignableFrom(to))
                    return number.byteValue()
                if (char.class.isAssignableFrom(to) || Character.isAssignableFrom(to))
                    return number.intValue() as char

                //if we're needing something else, let's check BigInteger and BigDecimal
                if (BigInteger.isAssignableFrom(to)) {
                    if (from instanceof BigDecimal) {
                        return ((BigDecimal) from).toBigInteger()
                    }
                    if (from instanceof BigInteger)
                        return from
                    // Sources other than BigDecimal and BigInteger pass through longValue first, so
                    // any fraction is dropped, e.g. a Double 3.9 gives BigInteger 3.
                    return new BigDecimal(number.longValue()).toBigInteger()
                }
                if (BigDecimal.isAssignableFrom(to)) {
                    if (from instanceof BigDecimal)
                        return from
                    if (from instanceof Float)
                        // The double constructor keeps the exact binary value, so Float 0.1 gives
                        // 0.100000001490116119384765625 rather than 0.1.
                        return new BigDecimal(number.toFloat())
                    if (from instanceof Double)
                        return new BigDecimal(number.toDouble())
                    if (from instanceof BigInteger)
                        return new BigDecimal((BigInteger) from)
                    // Other Number types such as Integer go through toLong, which drops any
                    // fraction.
                    return new BigDecimal(number.toLong())
                }
            }
            // Text is parsed as a decimal and dispatched again, e.g. the String "12.5" with target
            // Integer becomes BigDecimal 12.5 and then intValue 12, and unparseable text throws
            // NumberFormatException. A Number that no branch above takes, e.g. for an AtomicInteger
            // target, is not dispatched again and falls to the exception at the end.
            if (!(from instanceof Number))
                return convertTo(new BigDecimal(from.toString()), to)
        } else if (int.class.isAssignableFrom(to))
            // Primitive targets parse toString() with the wrapper constructor, so "12.5" to int
            // throws NumberFormatException instead of truncating.
            return new Integer(from.toString())
        else if (short.class.isAssignableFrom(to))
            return new Short(from.toString())
        else if (float.class.isAssignableFrom(to))
            return new Float(from.toString())
        else if (double.class.isAssignableFrom(to))
            return new Double(from.toString())
        else if (long.class.isAssignableFrom(to))
            return new Long(from.toString())
        else if (byte.class.isAssignableFrom(to))
            return new Byte(from.toString())
        else if (char.class.isAssignableFrom(to)) {
            // Only the first character is kept, so "abc" gives 'a' and an empty string gives the
            // zero char.
            String r = from.toString()
            if (r == null || r.length() == 0)
                return 0 as char
            return r.toCharArray()[0]
        } else if (Character.isAssignableFrom(to)) {
            //converting to a Character takes the char at index 0 of the string form of the from object
            String r = from.toString()
            if (r == null || r.length() == 0)
                return 0 as char
            return r.toCharArray()[0]
        }
        // Reached for any target that is neither a number type nor a char type.
        throw new UnsupportedOperationException("Don't know how to convert ${from} to ${to}")

    }
}
