/*
 * Converts objects to a requested class through one shared, static, ordered list of converters.
 * The list is searched first to last, so the earliest converter whose supports check accepts the
 * source and target classes does the work. The static block seeds the list and registerConverter
 * adds to it. canConvert answers whether a pair of classes is convertible, and convert does the
 * conversion. When no converter accepts a GloopObject itself, convert falls back to the object's
 * wrapped value.
 */
package io.toro.gloop.object.converter;

import io.toro.gloop.object.converter.impl.ArrayConverter;
import io.toro.gloop.object.converter.impl.CharSequenceToClassConverter;
import io.toro.gloop.object.converter.impl.CharSequenceToClosureConverter;
import io.toro.gloop.object.converter.impl.CharSequenceToEnumConverter;
import io.toro.gloop.object.converter.impl.CharSequenceToFileConverter;
import io.toro.gloop.object.converter.impl.CharSequenceToRunnableConverter;
import io.toro.gloop.object.converter.impl.ContentToStreamConverter;
import io.toro.gloop.object.converter.impl.DateCalendarConverter;
import io.toro.gloop.object.converter.impl.DateConverter;
import io.toro.gloop.object.converter.impl.GloopObjectMapConverter;
import io.toro.gloop.object.converter.impl.GloopObjectValueConverter;
import io.toro.gloop.object.converter.impl.InputStreamConverter;
import io.toro.gloop.object.converter.impl.IterableConverter;
import io.toro.gloop.object.converter.impl.LocalDateTimeConverter;
import io.toro.gloop.object.converter.impl.NumberConverter;
import io.toro.gloop.object.converter.impl.ObjectToBooleanConverter;
import io.toro.gloop.object.converter.impl.ObjectToCharSequenceConverter;
import io.toro.gloop.object.converter.impl.ObjectToConstructorConverter;
import io.toro.gloop.object.converter.impl.OffsetDateTimeConverter;
import io.toro.gloop.object.converter.impl.OutputStreamConverter;
import io.toro.gloop.object.converter.impl.StreamToContentConverter;
import io.toro.gloop.object.converter.impl.ZonedDateTimeConverter;
import io.toro.gloop.object.property.GloopObject;

import java.util.LinkedList;
import java.util.List;

public class GloopObjectConverterManager {
    /**
     * List order is search order, so a converter placed earlier shadows any later one that
     * supports the same pair of classes.
     */
    public static List<GloopObjectConverter> converters = new LinkedList<>();

    static {
        converters.add(new NumberConverter());
        converters.add(new IterableConverter());
        converters.add(new ArrayConverter());
        converters.add(new GloopObjectMapConverter());
        converters.add(new GloopObjectValueConverter());
        converters.add(new CharSequenceToClassConverter());
        converters.add(new CharSequenceToClosureConverter());
        converters.add(new CharSequenceToEnumConverter());
        converters.add(new CharSequenceToRunnableConverter());
        converters.add(new DateCalendarConverter());
        converters.add(new DateConverter());
        converters.add(new LocalDateTimeConverter());
        converters.add(new ZonedDateTimeConverter());
        converters.add(new OffsetDateTimeConverter());
        converters.add(new ObjectToBooleanConverter());
        converters.add(new ObjectToConstructorConverter());
        converters.add(new CharSequenceToFileConverter());
        converters.add(new InputStreamConverter());
        converters.add(new OutputStreamConverter());
        converters.add(new StreamToContentConverter());
        converters.add(new ContentToStreamConverter());
        converters.add(new ObjectToCharSequenceConverter());
    }

    /**
     * An index of -1 appends. Any other value inserts at that position and shifts later converters
     * back, so index 0 gives the new converter precedence over all others. LinkedList.add throws
     * IndexOutOfBoundsException for an index below 0 (other than -1) or above the current size.
     */
    public static void registerConverter(GloopObjectConverter converter, int index) {
        if (index == -1) {
            converters.add(converter);
        }
        else {
            converters.add(index, converter);
        }
    }

    public static void registerConverter(GloopObjectConverter converter) {
        registerConverter(converter, -1);
    }


    /**
     * A null source class always counts as convertible, which matches convert returning null for a
     * null input. Unlike convert, this check does not look at the value wrapped inside a
     * GloopObject.
     */
    public static boolean canConvert(Class from, Class to) {
        if (from == null) return true;
        if (to.isAssignableFrom(from)) return true;

        for (GloopObjectConverter converter : converters) {
            if (converter.supports(from, to)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the object unchanged when it is already an instance of the target. Otherwise it
     * hands the object to the first converter that supports its runtime class.
     */
    public static Object convert(Object from, Class to) throws Exception {
        if (from == null) return null;
        if (to.isAssignableFrom(from.getClass())) return from;

        GloopObjectConverter converter = null;
        for (GloopObjectConverter tempConverter : converters) {
            if (tempConverter.supports(from.getClass(), to)) {
                converter = tempConverter;
                break;
            }
        }

        if (converter != null) {
            return converter.convertTo(from, to);
        }

        // This is only reached when no converter accepted the wrapper itself, so converter is
        // still null here. A non-null wrapped value that is not itself a GloopObject is tried one
        // level deep: it is returned directly if it is already of the target type, else passed to
        // the first converter supporting its class.
        if (from instanceof GloopObject && ((GloopObject) from).getValue() != null && !(((GloopObject) from).getValue() instanceof GloopObject)) {
            if (to.isAssignableFrom(((GloopObject) from).getValue().getClass())) return ((GloopObject) from).getValue();
            for (GloopObjectConverter tempConverter : converters) {
                if (tempConverter.supports(((GloopObject) from).getValue().getClass(), to)) {
                    converter = tempConverter;
                    break;
                }
            }

            if (converter != null) {
                return converter.convertTo(((GloopObject) from).getValue(), to);
            }
        }

        // Reached when neither the object nor its wrapped value could be converted. The message
        // includes the object's string form and both types.
        throw new ClassCastException("Can't convert object " + from + " of type " + from.getClass() + " to " + to);
    }
}
