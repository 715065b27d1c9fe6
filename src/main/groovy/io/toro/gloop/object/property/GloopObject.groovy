/*
 * Base of every property type: a named, typed value with the rules it must meet. Values pass
 * through parseVal, which converts them to the type class; an array holds a List of converted
 * items. getValue falls back to the default value when no value is set. Groovy property syntax on
 * an object reads and writes its own fields and settable properties first; any other name goes to
 * the metaclass, which for a GloopModel means its child properties.
 */
package io.toro.gloop.object.property

import io.toro.gloop.exception.GloopValidationException
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.converter.GloopObjectConverterManager
import io.toro.gloop.service.step.StepUtils
import io.toro.gloop.util.GloopJsonMarshaller

import org.apache.commons.lang3.StringUtils

abstract class GloopObject<T> implements Cloneable {

    private String name
    String alias
    private Object value
    private Object defaultValue
    boolean required = false
    boolean allowNull = true
    private boolean array = false
    Integer minArraySize
    Integer maxArraySize
    String comments
    String validationExpression
    String outputExpression
    String namespaceUri
    private GloopObject parent
    private Class typeClass

    GloopObject() {}

    GloopObject(Class typeClass) {
        setTypeClass(typeClass)
    }

    GloopObject(String name, Object value, Class typeClass) {
        setTypeClass(typeClass)
        setName(name)
        setValue(value)
    }

    @Override
    Object getProperty(String property) {
        MetaProperty own = ownProperty(property)
        return own != null ? own.getProperty(this) : getMetaClass().getProperty(this, property)
    }

    @Override
    void setProperty(String property, Object newValue) {
        MetaProperty own = ownProperty(property)
        if (own instanceof MetaBeanProperty) {
            // through the setter the value's type selects, since a boolean isX() getter can give
            // the property another type than its setter takes (GloopModel's reference)
            getMetaClass().invokeMethod(this, ((MetaBeanProperty) own).getSetter().getName(), [newValue] as Object[])
        } else if (own != null) {
            own.setProperty(this, newValue)
        } else {
            getMetaClass().setProperty(this, property, newValue)
        }
    }

    /**
     * A field, or a property with a setter; read-only computed names are left to the metaclass.
     */
    private MetaProperty ownProperty(String property) {
        MetaProperty own = getMetaClass().getMetaProperty(property)
        return own instanceof MetaBeanProperty && ((MetaBeanProperty) own).getSetter() == null ? null : own
    }

    String getName() {
        return name
    }

    /**
     * Keeps the given text as the alias and the sanitised form as the name.
     */
    void setName(String name) {
        this.alias = name
        this.name = GloopObjectUtils.sanitiseObjectName(name)
    }

    Object getValue() {
        return value != null ? value : getDefaultValue()
    }

    void setValue(Object value) {
        this.value = parseVal(value)
    }

    Object getRawValue() {
        return value
    }

    Object getValue(Class type) {
        return GloopObjectConverterManager.convert(getValue(), type)
    }

    Object getDefaultValue() {
        return defaultValue
    }

    void setDefaultValue(Object defaultValue) {
        this.defaultValue = parseVal(defaultValue)
    }

    Object getRawDefaultValue() {
        return defaultValue
    }

    boolean getArray() {
        return array
    }

    boolean isArray() {
        return array
    }

    /**
     * A single value set before becomes the only item of the array, and an array turned back into
     * a single value keeps its first item.
     */
    void setArray(boolean array) {
        this.array = array
        if (array && value != null && !(value instanceof Collection)) {
            value = new ArrayList([value])
        } else if (!array && value instanceof Collection) {
            value = ((Collection) value).isEmpty() ? null : ((Collection) value).first()
        }
    }

    GloopObject getParent() {
        return parent
    }

    void setParent(Object parent) {
        this.parent = (GloopObject) parent
    }

    /**
     * The dotted names from the root down to this object, e.g. Booking.user.firstName.
     */
    String getPathName() {
        return parent != null ? "${parent.getPathName()}.${getName()}" : getName()
    }

    Class getTypeClass() {
        return typeClass
    }

    protected void setTypeClass(Class typeClass) {
        this.typeClass = typeClass
    }

    /**
     * The name GloopObjectRegistry builds this type by; unless a type says otherwise, its doc type.
     */
    String getType() {
        return getGloopDocType()
    }

    /**
     * The class name without its Gloop prefix, e.g. "string" for GloopString.
     */
    protected String getGloopDocType() {
        return StringUtils.uncapitalize(getClass().getSimpleName().replaceFirst('^Gloop', ''))
    }

    Object parseVal(Object val) throws IllegalArgumentException {
        if (val == null) {
            return null
        }
        if (array) {
            Collection items = val instanceof Collection ? (Collection) val : val.getClass().isArray() ? val as List : [val]
            return items.collect { it == null ? null : convertValue(it) }
        }
        return convertValue(val)
    }

    protected Object convertValue(Object input) throws Exception {
        return GloopObjectConverterManager.convert(input, getTypeClass())
    }

    void throwClassCastException(Object input) {
        throw new ClassCastException("Can't convert ${input} of type ${input?.getClass()?.getName()} to ${getTypeClass()} at ${getPathName()}")
    }

    /**
     * Checks that a value is present when required or when null is not allowed, then the value's
     * own rules and the validation expression, which must be true for the value bound as val.
     */
    void validate() throws GloopValidationException {
        if (getValue() == null && (required || !allowNull)) {
            throw new GloopValidationException("${getPathName()} ${required ? 'is required' : 'cannot be null'}")
        }
        validateValue()
        if (StringUtils.isNotBlank(validationExpression) &&
                !StepUtils.eval([val: getValue(), gloopObject: this], validationExpression, "${getPathName()}ValidationScript")) {
            throw new GloopValidationException("${getPathName()} cannot be ${getValue()}. It must meet ${validationExpression}")
        }
    }

    /**
     * The rules of the value itself; a null value passes them. Subclasses add theirs after these.
     */
    protected void validateValue() throws GloopValidationException {
        if (array && getValue() instanceof Collection) {
            int size = ((Collection) getValue()).size()
            if (minArraySize != null && size < minArraySize) {
                throw new GloopValidationException("${getPathName()} has ${size} items. It must have at least ${minArraySize}")
            }
            if (maxArraySize != null && size > maxArraySize) {
                throw new GloopValidationException("${getPathName()} has ${size} items. It must have at most ${maxArraySize}")
            }
        }
    }

    /**
     * A copy of the definition, without the value.
     */
    @Override
    Object clone() {
        GloopObject copy = getClass().newInstance()
        copy.setName(getName())
        copy.setAlias(getAlias())
        copy.setRequired(required)
        copy.setAllowNull(allowNull)
        copy.setArray(array)
        copy.setMinArraySize(minArraySize)
        copy.setMaxArraySize(maxArraySize)
        copy.setDefaultValue(defaultValue)
        copy.setComments(comments)
        copy.setValidationExpression(validationExpression)
        copy.setOutputExpression(outputExpression)
        copy.setNamespaceUri(namespaceUri)
        copy.setParent(parent)
        return copy
    }

    /**
     * The number of items of an array, otherwise 1 with a value and 0 without.
     */
    int size() {
        Object val = getValue()
        return val instanceof Collection ? ((Collection) val).size() : val != null ? 1 : 0
    }

    /**
     * Appends an item to the array's value.
     */
    GloopObject leftShift(Object item) {
        Collection items = value instanceof Collection ? (Collection) value : new ArrayList()
        items.add(item == null ? null : convertValue(item))
        value = items
        return this
    }

    boolean isNullValue() {
        return getValue() == null
    }

    String treeString() {
        String suffix = treeSuffix()
        return getName() + (array ? '[]' : '') + (suffix != null ? " (${suffix})" : '')
    }

    String treeSuffix() {
        return getGloopDocType()
    }

    /**
     * One line name[]:type:comments:false:default:true, where false says that null is not allowed
     * and true that a value is required; empty fields at the end are left out.
     */
    String getGloopDocString(int indent = 0) {
        String output = '  ' * indent + escapeGloopDocParameter(getName()) + (array ? '[]' : '')
        output += ':' + getGloopDocType()
        output += ':' + (comments != null ? escapeGloopDocParameter(comments) : '')
        output += ':' + (allowNull ? '' : 'false')
        output += ':' + (defaultValue != null ? escapeGloopDocParameter(defaultValue.toString()) : '')
        output += ':' + (required ? 'true' : '')
        while (output.endsWith(':') && !output.endsWith('\\:')) {
            output = output[0..-2]
        }
        return output + '\n'
    }

    /**
     * Escapes the characters that separate doc string fields and choices.
     */
    String escapeGloopDocParameter(String parameter) {
        return parameter?.replace('\\', '\\\\')?.replace(':', '\\:')?.replace(',', '\\,')?.replace('\n', '\\n')
    }

    String asJson(boolean includeNulls, boolean includeRoot = true) {
        return GloopObjectUtils.toJson(this, includeNulls, includeRoot)
    }

    String getFilename() {
        return "${getName()}.${getType()}"
    }

    /**
     * The JSON definition of this object, which GloopObjectUtils.from reads back.
     */
    String marshall() {
        return GloopJsonMarshaller.asJson(this)
    }

    /**
     * The value to write in an output of the given type. With an output expression, the result of
     * the expression for a binding of the extra parameters, val, type and gloopObject; the
     * expression may leave values in that binding for the caller.
     */
    Object getFormattedValue(String type, Map extraParams) {
        if (StringUtils.isBlank(outputExpression)) {
            return getValue()
        }
        Map binding = extraParams != null ? extraParams : [:]
        binding.putAll([val: getValue(), type: type, gloopObject: this])
        return StepUtils.eval(binding, outputExpression, "${getPathName()}OutputScript")
    }

    Object getFormattedValue(String type) {
        return getFormattedValue(type, null)
    }

    @Override
    String toString() {
        return "${getName()} = ${getValue()}"
    }
}
