/*
 * Text property that can be limited to choices and to a minimum and maximum length, and carries
 * the XML schema type it is written as.
 */
package io.toro.gloop.object.property

import io.toro.gloop.exception.GloopValidationException

/**
 * Holds text values with optional length limits. A null minLength or maxLength means that side has
 * no limit, and both limits are inclusive. The limits apply to each element of an array value, and
 * clone carries them and xmlType over to the copy.
 */
class GloopString extends GloopChoicesObject<String> implements GloopObjectXmlType {

    Integer minLength
    Integer maxLength
    String xmlType

    GloopString() {
        super(String)
    }

    GloopString(String name) {
        this(name, null)
    }

    GloopString(String name, Object value) {
        super(name, value, String)
    }

    @Override
    protected void validateValue() throws GloopValidationException {
        // The inherited checks run first, so a value that fails them never reaches the length
        // rules.
        super.validateValue()
        Object value = getValue()
        // A null value has no length to check; a null element inside an array is skipped the same
        // way.
        if (value == null) {
            return
        }
        (getArray() ? (Collection) value : [value]).eachWithIndex { String text, int index ->
            String path = getArray() ? "${getPathName()}[${index}]" : getPathName()
            // For an array with minLength 3 and 'ab' at index 1, the message reads "<path>[1]
            // cannot be 'ab'. Length must be >= 3".
            if (text != null && minLength != null && text.length() < minLength)
                throw new GloopValidationException("${path} cannot be '${text}'. Length must be >= ${minLength}")
            if (text != null && maxLength != null && text.length() > maxLength)
                throw new GloopValidationException("${path} cannot be '${text}'. Length must be <= ${maxLength}")
        }
    }

    @Override
    Object clone() {
        GloopString copy = (GloopString) super.clone()
        copy.minLength = minLength
        copy.maxLength = maxLength
        copy.xmlType = xmlType
        return copy
    }
}
