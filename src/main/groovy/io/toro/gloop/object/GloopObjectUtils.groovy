/*
 * Turns Gloop objects into their forms outside the library and back: definitions (the maps that
 * marshall writes and unmarshall reads), data maps built from plain values, and JSON and XML of
 * the values.
 */
package io.toro.gloop.object

import groovy.json.JsonOutput

import io.toro.gloop.object.cursor.GloopCursor
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.object.property.XmlAttributable

import javax.xml.bind.DatatypeConverter
import javax.xml.stream.XMLOutputFactory
import javax.xml.stream.XMLStreamWriter

class GloopObjectUtils {

    /**
     * The settings a definition may hold besides name, type and gloopProperties, in the order they
     * are set when read back: array first, since it decides how choices and default values parse.
     */
    private static final List<String> DEFINITION_KEYS = ['alias', 'array', 'required', 'allowNull', 'minArraySize',
            'maxArraySize', 'comments', 'validationExpression', 'outputExpression', 'namespaceUri', 'reference',
            'allowExtraProperties', 'allowOtherValues', 'xmlAttribute', 'xmlType', 'min', 'max', 'minLength', 'maxLength',
            'objectClassName', 'dateFormats', 'choices', 'defaultValue']

    /**
     * Every character that cannot stand in a Groovy property name becomes '_', e.g. "first name"
     * gives "first_name".
     */
    static String sanitiseObjectName(String name) {
        return name?.replaceAll(/[^\p{L}\p{N}_$]/, '_')
    }

    /**
     * A definition map becomes the Gloop object it defines, a collection becomes a list of what
     * its items become, and Gloop objects stay as they are.
     */
    static Object from(Object definition) {
        if (definition instanceof Map) {
            return fromDefinition((Map) definition)
        }
        if (definition instanceof Collection) {
            return ((Collection) definition).collect { from(it) }
        }
        return definition
    }

    private static GloopObject fromDefinition(Map definition) {
        GloopObject gloopObject = GloopObjectRegistry.getRegisteredObjectByType((String) definition.type ?: 'object', (String) definition.name)
        DEFINITION_KEYS.findAll { definition[it] != null }.each { String key ->
            gloopObject."set${key.capitalize()}"(definition[key])
        }
        if (definition.gloopProperties != null) {
            ((GloopModel) gloopObject).setGloopProperties(definition.gloopProperties)
        }
        return gloopObject
    }

    /**
     * The definition of an object: its name, type, the settings that are set and, for a model,
     * the definitions of its own properties (inherited ones come back through the reference).
     */
    static Map toDefinitionMap(GloopObject gloopObject) {
        Map definition = [name: gloopObject.getName(), type: gloopObject.getType()]
        DEFINITION_KEYS.each { String key ->
            if (gloopObject.metaClass.getMetaProperty(key) != null) {
                Object value = key == 'defaultValue' ? gloopObject.getRawDefaultValue() : gloopObject."get${key.capitalize()}"()
                if (value != null && !(value instanceof Collection && value.isEmpty()) && !(key == 'alias' && value == definition.name)) {
                    definition[key] = value
                }
            }
        }
        if (gloopObject instanceof GloopModel) {
            definition.gloopProperties = ((GloopModel) gloopObject).getGloopProperties(false).collect { toDefinitionMap(it) }
        }
        return definition
    }

    /**
     * A property for the value under the key: a model for a map, an array for a collection, and
     * otherwise the type registered for the value's class.
     */
    static GloopObject buildGloopObject(String key, Object value) {
        if (value instanceof Map) {
            GloopModel model = buildGloopObjectFromMap((Map) value)
            model.setName(key)
            return model
        }
        if (value instanceof Collection) {
            Object first = ((Collection) value).find { it != null }
            GloopObject array = first instanceof Map ? new GloopModel(key, true) :
                    GloopObjectRegistry.getRegisteredObject(first != null ? first.getClass() : Object, key)
            array.setArray(true)
            array.setValue(value)
            return array
        }
        return GloopObjectRegistry.getRegisteredObject(key, value)
    }

    /**
     * A model that allows extra properties, with a property for each entry of the map.
     */
    static GloopModel buildGloopObjectFromMap(Map map) {
        GloopModel model = new GloopModel(true)
        map.each { key, value -> model.addProperty(buildGloopObject((String) key, value)) }
        return model
    }

    /**
     * Puts the object's value under its name into the output map, models as maps of their
     * properties and arrays as lists; nulls are left out when includeNulls is false. Models on the
     * visited path are not entered again.
     */
    static Map convertGloopObjectToMap(Map output, GloopObject gloopObject, Boolean includeNulls, Collection visited) {
        output = output != null ? output : new LinkedHashMap()
        Object data = toData(gloopObject, includeNulls != Boolean.FALSE, visited)
        if (data != null || includeNulls != Boolean.FALSE) {
            output[gloopObject.getName()] = data
        }
        return output
    }

    /**
     * The plain value of a Gloop object, cursor or collection, as written to JSON.
     */
    static Object toData(Object value, boolean includeNulls, Collection visited) {
        if (value instanceof GloopModel) {
            GloopModel model = (GloopModel) value
            if (visited.any { it.is(model) }) {
                return null
            }
            Object modelValue = model.getValue()
            if (modelValue != model) {
                return modelValue instanceof GloopModel || modelValue instanceof Collection || modelValue instanceof GloopCursor ?
                        toData(modelValue, includeNulls, visited) : null
            }
            visited.add(model)
            Map data = new LinkedHashMap()
            model.getGloopProperties().each { convertGloopObjectToMap(data, it, includeNulls, visited) }
            visited.remove(model)
            return data
        }
        if (value instanceof GloopObject) {
            return toData(((GloopObject) value).getFormattedValue('json'), includeNulls, visited)
        }
        if (value instanceof GloopCursor) {
            return ((GloopCursor) value).collect { toData(it, includeNulls, visited) }
        }
        if (value instanceof Collection) {
            return ((Collection) value).collect { toData(it, includeNulls, visited) }
        }
        return value
    }

    /**
     * The object's value as JSON, under its name when includeRoot is true.
     */
    static String toJson(GloopObject gloopObject, boolean includeNulls, boolean includeRoot) {
        Object data = includeRoot ? convertGloopObjectToMap(null, gloopObject, includeNulls, []) : toData(gloopObject, includeNulls, [])
        return JsonOutput.toJson(data)
    }

    /**
     * Writes the object as XML elements named after it: a model's xmlAttribute properties as its
     * attributes, its '$' property as its text and the others as child elements, and an array as
     * repeated elements. A namespace URI with a prefix in declaredNamespaces (prefix to URI) is
     * written with that prefix, and with includeNamespaces the declarations go on the root. The
     * writer is flushed, not closed.
     */
    static void toXml(GloopObject gloopObject, Writer writer, boolean insertHeader, Map declaredNamespaces,
                      boolean includeNamespaces, boolean includeNulls, boolean prettyPrint) {
        XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(writer)
        if (insertHeader) {
            xml.writeStartDocument('1.0')
        }
        writeXml(xml, gloopObject, declaredNamespaces ?: [:], includeNamespaces, includeNulls, prettyPrint ? 0 : -1)
        xml.flush()
    }

    private static void writeXml(XMLStreamWriter xml, GloopObject gloopObject, Map namespaces, boolean declare,
                                 boolean includeNulls, int depth) {
        Object value = gloopObject instanceof GloopModel ? gloopObject.getValue() : gloopObject.getFormattedValue('xml')
        Collection items = gloopObject.isArray() && value instanceof Collection ? (Collection) value : [value]
        String name = gloopObject.getAlias() ?: gloopObject.getName()
        String prefix = namespaces.find { it.value == gloopObject.getNamespaceUri() }?.key
        items.each { item ->
            if (item == null && !includeNulls) {
                return
            }
            if (depth >= 0) {
                xml.writeCharacters('\n' + '  ' * depth)
            }
            prefix != null ? xml.writeStartElement(prefix, name, gloopObject.getNamespaceUri()) : xml.writeStartElement(name)
            if (declare) {
                namespaces.each { xml.writeNamespace((String) it.key, (String) it.value) }
            }
            if (item instanceof GloopModel) {
                List<GloopObject> properties = ((GloopModel) item).getGloopProperties()
                List<GloopObject> attributes = properties.findAll { it instanceof XmlAttributable && it.xmlAttribute }
                attributes.each {
                    Object attribute = it.getFormattedValue('xml')
                    if (attribute != null) {
                        xml.writeAttribute(it.getAlias() ?: it.getName(), toXmlText(attribute))
                    }
                }
                boolean nested = false
                (properties - attributes).each {
                    if (it.getName() == '$') {
                        xml.writeCharacters(toXmlText(it.getFormattedValue('xml')))
                    } else if (includeNulls || it.getValue() != null) {
                        writeXml(xml, it, namespaces, false, includeNulls, depth >= 0 ? depth + 1 : -1)
                        nested = true
                    }
                }
                if (nested && depth >= 0) {
                    xml.writeCharacters('\n' + '  ' * depth)
                }
            } else if (item != null) {
                xml.writeCharacters(toXmlText(item))
            }
            xml.writeEndElement()
        }
    }

    private static String toXmlText(Object value) {
        if (value instanceof Date) {
            Calendar calendar = Calendar.getInstance()
            calendar.setTime((Date) value)
            return DatatypeConverter.printDateTime(calendar)
        }
        return value == null ? '' : value.toString()
    }
}
