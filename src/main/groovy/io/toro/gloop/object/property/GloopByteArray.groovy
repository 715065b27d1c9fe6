/*
 * Gloop property holding raw byte[] data, reported with the type name "byte[]" and the document
 * type "byteArray". Parsing passes byte arrays through unchanged and hands anything else to the
 * parent. Formatting defers to the parent only when a non-blank output expression is set, and
 * otherwise encodes to Base64.
 */
package io.toro.gloop.object.property

/**
 * GloopByteArray.groovy
 *
 * Defines a Gloop element with a Simple value type of byte[].
 */
class GloopByteArray extends GloopObject<byte[]> {
	
	GloopByteArray () { super(byte[]) }
	GloopByteArray (String name) {this(name, null)}
	GloopByteArray (String name, def value) {super(name, value, byte[])}
	
	@Override
	String getType() {
		return "byte[]"
	}
	
	@Override
	protected String getGloopDocType() { return "byteArray" }

	@Override
	def parseVal(def val) throws IllegalArgumentException {
		if ( val instanceof byte[] )
			return val
		else
			return super.parseVal(val)
	}
	
	@Override
	def getFormattedValue(String type, Map extraParams) {
		if ( (getOutputExpression() != null && getOutputExpression().trim().length() > 0) )
			return super.getFormattedValue(type, extraParams)

		// Without an output expression, byte arrays are rendered as Base64 strings
		if (array) {
            LinkedList<String> output = new LinkedList<>()
            byte[] bytes
            for (element in (Collection) value) {
                bytes = (byte[]) element
                // Null or empty elements are dropped, so [[1, 2], []] yields the single string
                // "AQI=".
                if (bytes != null && bytes.length > 0) {
                    output << new String(Base64.getEncoder().encode(bytes))
                }
            }
            return output
		}
		// A null single value yields null rather than an empty string.
		return value != null ? new String(Base64.getEncoder().encode((byte[]) value)) : null
	}
	
	
}
