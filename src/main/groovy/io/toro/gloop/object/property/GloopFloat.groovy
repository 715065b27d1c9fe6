/*
 * Float-typed numeric property; bounds and choice handling come from GloopNumber.
 */
package io.toro.gloop.object.property

class GloopFloat extends GloopNumber<Float>
{
	GloopFloat()
	{
		super(Float)
	}

	GloopFloat( String name )
	{
		this(name, null)
	}

	GloopFloat( String name, Object val )
	{
		super(name, val, Float)
	}
}
