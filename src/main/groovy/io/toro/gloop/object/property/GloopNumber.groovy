/*
 * Base for numeric properties limited to one Number subtype, with optional inclusive min and max
 * bounds. Bounds are converted to the property's type when set. They are checked in validateValue
 * after the inherited checks, on either the single value or each array element, and clone copies
 * them and the XML type.
 */
package io.toro.gloop.object.property

import io.toro.gloop.exception.GloopValidationException
import io.toro.gloop.object.converter.GloopObjectConverterManager

abstract class GloopNumber<N extends Number> extends GloopChoicesObject<N>
{
	private N max
	private N min
	String xmlType

	GloopNumber() {}
	GloopNumber( Class typeClass ) { super(typeClass) }
	GloopNumber( String name, Object value, Class typeClass ) { super(name, value, typeClass) }

	protected void setTypeClass( Class typeClass )
	{
		// Rejects any class that is not a Number, so the bound comparisons in validateValue only
		// ever compare numbers.
		if( !Number.isAssignableFrom(typeClass) )
			throw new IllegalArgumentException("Type ${typeClass} isn't a subclass of Number")
		super.setTypeClass(typeClass)
	}

	void setMax( N max )
	{
		// The bound is passed through the same converter, keyed by this property's type class, so
		// it is held as the property's own numeric type.
		this.max = (N)GloopObjectConverterManager.convert(max, this.getTypeClass())
	}

	void setMin( N min )
	{
		this.min = (N)GloopObjectConverterManager.convert(min, this.getTypeClass())
	}

	protected void validateValue() throws GloopValidationException
	{
		super.validateValue()
		if( !this.getArray() )
		{
			N result = (N)this.getValue()
			// A null value or an unset bound skips the check. Bounds are inclusive: with max 10, a
			// value of 10 passes and 11 throws.
			if( this.max != null && result != null && result > this.max )
				throw new GloopValidationException( "${this.getPathName()} cannot not be ${result}" +
						". Value must be <= ${this.max}" )
			if( this.min != null && result != null && result < this.min )
				throw new GloopValidationException( "${this.getPathName()} cannot not be ${result}" +
						". Value must be >= ${this.min}" )
		}
		else
		{
			// Elements are checked in order, and the first one out of range throws with its index
			// in the message.
			this.getValue().eachWithIndex{ N result, int index ->
				if( this.getMax() != null && result > this.getMax() )
					throw new GloopValidationException( "${this.getPathName()}[${index}] cannot not be ${result}" +
							". Value must be <= ${this.getMax()}" )
				if( this.getMin() != null && result < this.getMin() )
					throw new GloopValidationException( "${this.getPathName()}[${index}] cannot not be ${result}" +
							". Value must be >= ${this.getMin()}" )
			}
		}
	}

	@Override
	Object clone()
	{
		GloopNumber gloopNumber = super.clone()
		gloopNumber.setMin(this.min)
		gloopNumber.setMax(this.max)
		gloopNumber.setXmlType(this.xmlType)
		return gloopNumber
	}

	N getMax()
	{
		return max
	}

	N getMin()
	{
		return min
	}
}
