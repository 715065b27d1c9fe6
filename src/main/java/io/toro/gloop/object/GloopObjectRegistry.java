/*
 * Maps Java classes and type-name strings to the GloopObject property class that represents them,
 * and builds fresh, configured instances of those classes. There are two lookups. The class table
 * is filled in the static initializer and can be extended through addRegisteredObject; it drives
 * the getRegisteredObject overloads, which also handle GloopObject values, enums and arrays. The
 * string table is filled lazily on the first isTypeRegistered call, from the class table plus a
 * fixed list of names, and it drives getRegisteredObjectByType. After a string lookup instantiates
 * a class, a tweaker registered under the same string may adjust the new object, for example by
 * flagging it as an array or setting an XML type and bounds, and unknown classes or strings fall
 * back to GloopObjectObject.
 */
package io.toro.gloop.object;

import groovy.lang.GString;

import io.toro.gloop.object.cursor.GloopCursor;
import io.toro.gloop.object.property.GloopBigDecimal;
import io.toro.gloop.object.property.GloopBigInteger;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopByte;
import io.toro.gloop.object.property.GloopByteArray;
import io.toro.gloop.object.property.GloopChar;
import io.toro.gloop.object.property.GloopDate;
import io.toro.gloop.object.property.GloopDouble;
import io.toro.gloop.object.property.GloopFloat;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopLong;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopShort;
import io.toro.gloop.object.property.GloopString;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class GloopObjectRegistry {

    /**
     * Type string to property class; it stays empty until isTypeRegistered fills it, and that
     * emptiness is the only marker that it has not been filled yet.
     */
    private static Map<String, Class> registeredObjectsByTypeString = new HashMap<>();
    /**
     * Per-type-string adjustments applied to each new instance made by getRegisteredObjectByType;
     * each lambda casts to the class that the same string maps to, so the two tables must agree or
     * the cast throws ClassCastException.
     */
    private static Map<String, Consumer<GloopObject>> gloopObjectTweakers = new HashMap<>();
    /**
     * Java class to property class, keyed by exact class; primitive and boxed forms are both
     * listed because int.class and Integer.class are distinct keys.
     */
    private static Map<Class, Class<? extends GloopObject>> registeredObjects = new HashMap<>();

    static {

        registeredObjects.put( BigDecimal.class, GloopBigDecimal.class );
        registeredObjects.put( Boolean.class, GloopBoolean.class );
        registeredObjects.put( boolean.class, GloopBoolean.class );
        registeredObjects.put( Byte.class, GloopByte.class );
        registeredObjects.put( byte.class, GloopByte.class );
        registeredObjects.put( byte[].class, GloopByteArray.class );
        registeredObjects.put( Character.class, GloopChar.class );
        registeredObjects.put( char.class, GloopChar.class );
        registeredObjects.put( Date.class, GloopDate.class );
        registeredObjects.put( Double.class, GloopDouble.class );
        registeredObjects.put( double.class, GloopDouble.class );
        registeredObjects.put( Float.class, GloopFloat.class );
        registeredObjects.put( float.class, GloopFloat.class );
        registeredObjects.put( Integer.class, GloopInteger.class );
        registeredObjects.put( int.class, GloopInteger.class );
        registeredObjects.put( BigInteger.class, GloopBigInteger.class );
        registeredObjects.put( Long.class, GloopLong.class );
        registeredObjects.put( long.class, GloopLong.class );
        // GloopModel maps to itself, so a model key yields a GloopModel, which getRegisteredObject
        // then opens to extra properties.
        registeredObjects.put( GloopModel.class, GloopModel.class );
        registeredObjects.put( Short.class, GloopShort.class );
        registeredObjects.put( short.class, GloopShort.class );
        registeredObjects.put( String.class, GloopString.class );
        registeredObjects.put( GString.class, GloopString.class );

        // The Object entry is what getRegisteredObject(String, Object) reaches when the value is
        // null.
        registeredObjects.put( GloopObject.class, GloopObjectObject.class );
        registeredObjects.put( GloopCursor.class, GloopObjectObject.class );
        registeredObjects.put( Object.class, GloopObjectObject.class );

    }

    /**
     * Returns the previous property class for the key, or null if there was none, as HashMap.put
     * does; a later call replaces any earlier mapping, built-in ones included.
     */
    public static Object addRegisteredObject( Class key, Class<? extends GloopObject> value ) {
        return registeredObjects.put( key, value );
    }

    /**
     * Exact-key lookup only, with none of the array-element or subtype search that
     * getRegisteredObject(Class, String, Object) does, so Number.class or int[].class gives
     * GloopObjectObject.class.
     */
    public static Class getRegisteredObject( Class key ) {

        Class rt = registeredObjects.get( key );

        if ( rt == null )
            return GloopObjectObject.class;

        return rt;

    }

    public static synchronized boolean isTypeRegistered( String type ) {

        // The type-string and tweaker tables are filled only on the first call, while the string
        // table is still empty. Classes added through addRegisteredObject after that call never
        // show up in type-string lookups. Synchronized, so a concurrent first call waits until the
        // tables are filled.
        if ( registeredObjectsByTypeString.isEmpty() ) {

            // Each class-table entry adds two string keys: the type string a fresh instance
            // reports, and the Java class name, so int.class adds "int" and Integer.class adds
            // "java.lang.Integer".
            for ( Map.Entry<Class, Class<? extends GloopObject>> e : registeredObjects.entrySet() ) {

                // Interfaces and abstract classes can't be built by newInstance, so such entries
                // get no string key at all.
                if ( e.getValue().isInterface() || Modifier.isAbstract( e.getValue().getModifiers() ) )
                    continue;

                try {
                    // If newInstance fails, the RuntimeException leaves the table partly filled
                    // and no longer empty, so later calls do not refill it.
                    registeredObjectsByTypeString.put( e.getValue().newInstance().getType(), e.getValue() );
                } catch ( InstantiationException | IllegalAccessException ex ) {
                    throw new RuntimeException( ex );
                }

                // byte[].class contributes its JVM name "[B"; the readable "byte[]" below is a
                // separate key.
                registeredObjectsByTypeString.put( e.getKey().getName(), e.getValue() );

            }

            // These puts run after the loop, so for any string the loop also produced, the mapping
            // here replaces it.
            registeredObjectsByTypeString.put( "string", GloopString.class );
            registeredObjectsByTypeString.put( "Name", GloopString.class );
            registeredObjectsByTypeString.put( "NCName", GloopString.class );
            registeredObjectsByTypeString.put( "NMTOKEN", GloopString.class );
            registeredObjectsByTypeString.put( "NMTOKENS", GloopString.class );
            registeredObjectsByTypeString.put( "normalizedString", GloopString.class );
            // Strings with a tweaker still map to a plain GloopString; only the tweaker records
            // the narrower XML type on the instance.
            gloopObjectTweakers.put( "normalizedString", string -> ( (GloopString) string).setXmlType( "normalizedString" ) );
            registeredObjectsByTypeString.put( "language", GloopString.class );
            gloopObjectTweakers.put( "language", string -> ( (GloopString) string).setXmlType( "language" ) );
            registeredObjectsByTypeString.put( "ID", GloopString.class );
            gloopObjectTweakers.put( "ID", string -> ( (GloopString) string).setXmlType( "ID" ) );
            registeredObjectsByTypeString.put( "java.lang.String", GloopString.class );

            registeredObjectsByTypeString.put( "java.util.Calendar", GloopDate.class );
            registeredObjectsByTypeString.put( "java.sql.Date", GloopDate.class );
            registeredObjectsByTypeString.put( "java.sql.Timestamp", GloopDate.class );

            registeredObjectsByTypeString.put( "char", GloopChar.class );

            registeredObjectsByTypeString.put( "Object", GloopObjectObject.class );
            registeredObjectsByTypeString.put( "object", GloopObjectObject.class );
            registeredObjectsByTypeString.put( "anyType", GloopObjectObject.class );

            registeredObjectsByTypeString.put( "byte[]", GloopByteArray.class );
            registeredObjectsByTypeString.put( "byteArray", GloopByteArray.class );

            // shared by every "*Array" type, so it must work on any GloopObject
            Consumer<GloopObject> arraySetter = ( gloopObject ) -> gloopObject.setArray( true );

            // Each "xArray" name maps to the same class as its element name, and only arraySetter
            // tells them apart, so "intArray" yields a GloopInteger flagged as an array.
            registeredObjectsByTypeString.put( "int", GloopInteger.class );
            registeredObjectsByTypeString.put( "intArray", GloopInteger.class );
            gloopObjectTweakers.put( "intArray", arraySetter );

            registeredObjectsByTypeString.put( "integer", GloopBigInteger.class );
            registeredObjectsByTypeString.put( "integerArray", GloopBigInteger.class );
            gloopObjectTweakers.put( "integerArray", arraySetter );

            registeredObjectsByTypeString.put( "long", GloopLong.class );
            registeredObjectsByTypeString.put( "longArray", GloopLong.class );
            gloopObjectTweakers.put( "longArray", arraySetter );

            registeredObjectsByTypeString.put( "short", GloopShort.class );
            registeredObjectsByTypeString.put( "shortArray", GloopShort.class );
            gloopObjectTweakers.put( "shortArray", arraySetter );

            registeredObjectsByTypeString.put( "decimal", GloopBigDecimal.class );
            registeredObjectsByTypeString.put( "decimalArray", GloopBigDecimal.class );
            gloopObjectTweakers.put( "decimalArray", arraySetter );

            registeredObjectsByTypeString.put( "double", GloopDouble.class );
            registeredObjectsByTypeString.put( "doubleArray", GloopDouble.class );
            gloopObjectTweakers.put( "doubleArray", arraySetter );

            registeredObjectsByTypeString.put( "boolean", GloopBoolean.class );
            registeredObjectsByTypeString.put( "booleanArray", GloopBoolean.class );
            gloopObjectTweakers.put( "booleanArray", arraySetter );

            registeredObjectsByTypeString.put( "byte", GloopByte.class );

            registeredObjectsByTypeString.put( "float", GloopFloat.class );
            registeredObjectsByTypeString.put( "floatArray", GloopFloat.class );
            gloopObjectTweakers.put( "floatArray", arraySetter );

            registeredObjectsByTypeString.put( "GloopModel", GloopModel.class );
            registeredObjectsByTypeString.put( "model", GloopModel.class );

            registeredObjectsByTypeString.put( "GloopModelArray", GloopModel.class );
            registeredObjectsByTypeString.put( "modelArray", GloopModel.class );
            // Both spellings need their own tweaker because tweakers are looked up by the exact
            // string.
            gloopObjectTweakers.put( "GloopModelArray", arraySetter );
            gloopObjectTweakers.put( "modelArray", arraySetter );

            // The short name resolves to GloopModel, whereas the fully qualified cursor class name
            // added by the loop resolves to GloopObjectObject.
            registeredObjectsByTypeString.put( "GloopCursor", GloopModel.class );

            registeredObjectsByTypeString.put( "stringArray", GloopString.class );
            gloopObjectTweakers.put( "stringArray",  arraySetter);

            registeredObjectsByTypeString.put( "dateArray", GloopDate.class );
            gloopObjectTweakers.put( "dateArray",  arraySetter);

            registeredObjectsByTypeString.put( "negativeInteger", GloopInteger.class );
            // Bounds are set alongside the XML type: negativeInteger gets max -1 and
            // positiveInteger min 1, while the two "non" forms use 0, matching the XML Schema
            // ranges.
            gloopObjectTweakers.put("negativeInteger", ( integer -> {
                ((GloopInteger) integer).setXmlType("negativeInteger");
                ((GloopInteger) integer).setMax(-1);
            }));

            registeredObjectsByTypeString.put( "nonNegativeInteger", GloopInteger.class );
            gloopObjectTweakers.put("nonNegativeInteger", ( integer -> {
                ((GloopInteger) integer).setXmlType("nonNegativeInteger");
                ((GloopInteger) integer).setMin(0);
            }));

            registeredObjectsByTypeString.put( "nonPositiveInteger", GloopInteger.class );
            gloopObjectTweakers.put("nonPositiveInteger", ( integer -> {
                ((GloopInteger) integer).setXmlType("nonPositiveInteger");
                ((GloopInteger) integer).setMax(0);
            }));

            registeredObjectsByTypeString.put( "positiveInteger", GloopInteger.class );
            gloopObjectTweakers.put("positiveInteger", ( integer -> {
                ((GloopInteger) integer).setXmlType("positiveInteger");
                ((GloopInteger) integer).setMin(1);
            }));

            registeredObjectsByTypeString.put( "unsignedLong", GloopLong.class );
            gloopObjectTweakers.put("unsignedLong", ( gloopLong -> ( (GloopLong) gloopLong).setXmlType("unsignedLong") ) );

            registeredObjectsByTypeString.put( "unsignedInt", GloopLong.class );
            gloopObjectTweakers.put("unsignedInt", ( gloopLong -> ( (GloopLong) gloopLong).setXmlType("unsignedInt") ) );

            registeredObjectsByTypeString.put( "unsignedByte", GloopInteger.class );
            gloopObjectTweakers.put("unsignedByte", ( integer -> ((GloopInteger) integer).setXmlType("unsignedByte") ) );

            registeredObjectsByTypeString.put( "QName", GloopObjectObject.class );

            registeredObjectsByTypeString.put( "token", GloopString.class );
            gloopObjectTweakers.put("token", ( string -> ( (GloopString) string).setXmlType("token") ) );

            registeredObjectsByTypeString.put( "anyURI", GloopString.class );
            gloopObjectTweakers.put("anyURI", ( string -> ( (GloopString) string).setXmlType("anyURI") ) );

            registeredObjectsByTypeString.put( "base64Binary", GloopByteArray.class );

            registeredObjectsByTypeString.put( "hexBinary", GloopByteArray.class );

            registeredObjectsByTypeString.put( "unsignedInt", GloopLong.class );
            gloopObjectTweakers.put("unsignedInt", ( gloopLong -> ( (GloopLong) gloopLong).setXmlType("unsignedInt") ) );

            registeredObjectsByTypeString.put( "unsignedShort", GloopInteger.class );
            gloopObjectTweakers.put("unsignedShort", ( integer -> ((GloopInteger) integer).setXmlType("unsignedShort") ) );

            // This second put for "unsignedByte" replaces the GloopInteger mapping and tweaker
            // above, so the string yields a GloopShort whose XML type is unsignedByte.
            registeredObjectsByTypeString.put( "unsignedByte", GloopShort.class );
            gloopObjectTweakers.put("unsignedByte", ( gloopShort -> ( (GloopShort) gloopShort).setXmlType("unsignedByte") ) );

            registeredObjectsByTypeString.put( "anySimpleType", GloopObjectObject.class );

            registeredObjectsByTypeString.put( "NOTATION", GloopObjectObject.class );

            registeredObjectsByTypeString.put( "dateTime", GloopDate.class );

            // These calendar names share GloopDate and differ only in the XML type their tweaker
            // sets; "dateTime" has no tweaker and yields a plain GloopDate.
            registeredObjectsByTypeString.put( "duration", GloopDate.class );
            gloopObjectTweakers.put("duration", ( date -> ( (GloopDate) date).setXmlType("duration") ) );
            registeredObjectsByTypeString.put( "gDay", GloopDate.class );
            gloopObjectTweakers.put("gDay", ( date -> ( (GloopDate) date).setXmlType("gDay") ) );
            registeredObjectsByTypeString.put( "gMonth", GloopDate.class );
            gloopObjectTweakers.put("gMonth", ( date -> ( (GloopDate) date).setXmlType("gMonth") ) );
            registeredObjectsByTypeString.put( "gMonthDay", GloopDate.class );
            gloopObjectTweakers.put("gMonthDay", ( date -> ( (GloopDate) date).setXmlType("gMonthDay") ) );
            registeredObjectsByTypeString.put( "gYear", GloopDate.class );
            gloopObjectTweakers.put("gYear", ( date -> ( (GloopDate) date).setXmlType("gYear") ) );
            registeredObjectsByTypeString.put( "gYearMonth", GloopDate.class );
            gloopObjectTweakers.put("gYearMonth", ( date -> ( (GloopDate) date).setXmlType("gYearMonth") ) );
            registeredObjectsByTypeString.put( "time", GloopDate.class );
            gloopObjectTweakers.put("time", ( date -> ( (GloopDate) date).setXmlType("time") ) );

        }

        return registeredObjectsByTypeString.containsKey( type );
    }

    /**
     * With no name, an unregistered type that names a loadable class keeps the string exactly as
     * given as its class name.
     */
    public static GloopObject getRegisteredObjectByType( String type ) {

        return getRegisteredObjectByType( type, null );

    }

    /**
     * Calling isTypeRegistered first also fills the string table, which the lookup below relies
     * on. Unregistered strings are tried as Java class names and yield a GloopObjectObject
     * recording that class. If loading fails, a bare GloopObjectObject comes back, named when a
     * name was given.
     */
    public static GloopObject getRegisteredObjectByType( String type, String name ) {

        if ( !isTypeRegistered( type ) ) {

            try {

                if ( name != null ) {

                    GloopObjectObject gloopObjectObject = new GloopObjectObject();
                    gloopObjectObject.setObjectClassName( Class.forName( type ).getName() );
                    gloopObjectObject.setName( name );
                    return gloopObjectObject;

                } else {

                    GloopObjectObject gloopObjectObject = new GloopObjectObject();
                    // Loading the class serves only as the existence check; ClassNotFoundException
                    // drops to the fallback below.
                    Class.forName( type );
                    gloopObjectObject.setObjectClassName( type );
                    return gloopObjectObject;

                }

            } catch ( ClassNotFoundException ex ) {
                // A null name gives an unnamed object; an empty name still goes through the named
                // constructor, unlike the registered branch, which skips empty names.
                if ( name != null )
                    return new GloopObjectObject( name );
                else
                    return new GloopObjectObject();
            }

        } else {

            GloopObject gloopObject;

            // containsKey was true after the table was filled, and no null class is ever put, so
            // clazz is non-null here.
            Class clazz = registeredObjectsByTypeString.get( type );

            try {
                gloopObject = (GloopObject) clazz.newInstance();
            } catch ( Exception e ) {
                throw new RuntimeException( e );
            }

            // The tweaker runs on the fresh instance before naming, so "positiveInteger" yields a
            // GloopInteger with XML type positiveInteger and minimum 1.
            if ( gloopObjectTweakers.containsKey( type ) )
                gloopObjectTweakers.get( type ).accept( gloopObject );

            // Empty names are ignored here, leaving the instance's default name.
            if ( name != null && !name.isEmpty()  )
                gloopObject.setName( name );

            return gloopObject;

        }

    }

    /**
     * Same as getRegisteredObject(Object.class, name, null): a GloopObjectObject whose class name
     * is "java.lang.Object".
     */
    public static GloopObject getRegisteredObject( String name ) {
        return getRegisteredObject( name, null );
    }

    /**
     * Dispatches on the runtime class of the value, so the value 5 yields a GloopInteger holding
     * 5; a null value falls back to the Object mapping.
     */
    public static GloopObject getRegisteredObject( String name, Object value ) {
        if ( value != null )
            return getRegisteredObject( value.getClass(), name, value );
        else
            return getRegisteredObject( Object.class, name, null );
    }

    public static GloopObject getRegisteredObject( Class key, String name ) {
        return getRegisteredObject( key, name, null );
    }

    /**
     * Resolution order: a copy of an existing GloopObject value, then an enum as a string, then an
     * exact class-table hit, then the array-element or subtype search, and last GloopObjectObject.
     */
    public static GloopObject getRegisteredObject( Class key, String name, Object value ) {

        Class<? extends GloopObject> rt;

        // Both conditions are needed: a GloopObject key with a null or non-GloopObject value falls
        // through to the class lookup.
        if ( GloopObject.class.isAssignableFrom( key ) && value != null && value instanceof GloopObject ) {

            GloopObject clone = (GloopObject) ( ( GloopObject ) value ).clone();
            // The clone's value is set from the source's getValue explicitly, so the copy carries
            // that value whatever clone itself copies.
            clone.setValue( ( ( GloopObject ) value ).getValue() );

            if ( name != null )
                clone.setName( name );

            return clone;

        } else {

            if ( key.isEnum() ) {

                // Enum keys become strings, with the name and the raw value, possibly null, passed
                // straight to GloopString's constructor.
                return new GloopString(name, value );

            } else {

                GloopObject go;

                rt = registeredObjects.get( key );

                // An exact hit skips setArray and keeps the key, so byte[].class yields a
                // GloopByteArray without the array flag.
                if ( rt != null ) {

                    try {
                        go = rt.newInstance();
                    } catch ( Exception e ) {
                        throw new RuntimeException( e );
                    }

                } else {

                    Class componentType = key;

                    if ( key.isArray() ) {

                        // Unwraps one level only: for int[][] the component is int[], which is not
                        // registered.
                        componentType = key.getComponentType();

                    }

                    rt = registeredObjects.get( componentType );

                    if ( rt == null ) {

                        // Takes the first registered key that is a subtype of the component type.
                        // HashMap iteration order is unspecified, so for Number.class, which
                        // matches Integer, Long, BigDecimal and others, the chosen wrapper is not
                        // fixed. Interface component types match nothing and end as
                        // GloopObjectObject.
                        for ( Map.Entry<Class, Class<? extends GloopObject>> e : registeredObjects.entrySet() ) {

                            if ( componentType.isAssignableFrom( e.getKey() ) && !componentType.isInterface() ) {

                                rt = e.getValue();
                                break;

                            }

                        }

                    }

                    if ( rt == null )
                        rt = GloopObjectObject.class;

                    try {
                        go = rt.newInstance();
                    } catch ( Exception e ) {
                        throw new RuntimeException( e );
                    }

                    // Arrays are flagged only on this path; String[].class yields a GloopString
                    // with the array flag set.
                    go.setArray( key.isArray() );

                    // The key becomes the element type, so the class name recorded below names the
                    // element, for example "[I" for int[][] rather than "[[I".
                    key = componentType;

                }

                // Models are opened to extra properties, and generic wrappers record the Java
                // class they stand for.
                if ( go instanceof GloopModel ) {
                    ( (GloopModel) go ).setAllowExtraProperties( true );
                } else if ( go instanceof GloopObjectObject ) {
                    ( (GloopObjectObject) go ).setObjectClassName( key.getName() );
                }

                if ( name != null )
                    go.setName( name );

                // For array keys the whole array is passed as the value, not its elements.
                if ( value != null )
                    go.setValue( value );

                return go;

            }

        }

    }

}
