/*
 * Byte-valued Gloop number property that adds min and max bound checks after the parent's
 * validation, plus a fallback conversion for input the parent cannot convert. Validation checks
 * the single value, or each element when the property holds an array. Clone copies the bounds onto
 * the copy.
 */
package io.toro.gloop.object.property

import io.toro.gloop.exception.GloopValidationException

/**
 * GloopByte.groovy
 *
 * Defines a Gloop element that handles a byte value type.
 */
class GloopByte extends GloopNumber<Byte> {
	
	GloopByte () { super (Byte) }
	GloopByte(String name) {this(name, null)}
	GloopByte(String name, def val) { super (name, val, Byte) }
	
	@Override
	protected void validateValue() throws GloopValidationException {
		// The parent's checks run first, so its failures are thrown before any bound is compared.
		super.validateValue()
		
		// Only check a single byte if the value is not an array of bytes
		if ( ! array ) {
	
			Byte cur = getValue()
			
			if ( (getMax() != null) && (cur > getMax()) )
				throw new GloopValidationException("${getPathName()} cannot not be ${cur}. Value must be < ${getMax()}")
			
			if ( (getMin() != null ) && cur != null && (cur < getMin() ) )
				throw new GloopValidationException("${getPathName()} cannot not be ${cur}. Value must be > ${getMin()}")
	
		} else {
			// Each element is checked against the same bounds. With max 10 and values [3, 12], the
			// error names index 1.
			getValue().eachWithIndex{byte res, int elemIndex  ->
				if ( (getMax() != null) && (res > getMax()) )
					throw new GloopValidationException("${getPathName()}[${elemIndex}] cannot not be ${res}. Value must be < ${getMax()}")
				if ( (getMin() != null ) && (res < getMin() ) )
					throw new GloopValidationException("${getPathName()}[${elemIndex}] cannot not be ${res}. Value must be > ${getMin()}")
			}
		}
	}
	
	
	@Override
	protected Byte convertValue (def input) throws Exception {
		try { return super.convertValue(input) }
		catch (Exception e) {
			// When the parent conversion fails, the first character of the input's string form is
			// coerced with Groovy's as byte.
			if ( input && (input.toString().length() > 0) )
				return input.toString()[0] as byte
			else if ( input && (input.toString().length() == 0) )
				return null
			else
				throwClassCastException(input)
			return null
		}
	}
	
    @Override
    def clone() {
        GloopByte clone = super.clone()
		// Bounds are set on the clone here, so the copy validates against the same range.
		clone.setMin(getMin())
		clone.setMax(getMax())
		return clone
    }
}
