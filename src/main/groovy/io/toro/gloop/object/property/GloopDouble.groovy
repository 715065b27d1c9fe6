/*
 * Double-typed numeric property; bounds and choice handling come from GloopNumber.
 */
package io.toro.gloop.object.property

class GloopDouble extends GloopNumber<Double>
{
	GloopDouble()
	{
		super(Double)
	}

	GloopDouble( String name )
	{
		this(name, null)
	}

	GloopDouble( String name, Object val )
	{
		super(name, val, Double)
	}
}
