/*
 * Short-typed numeric property; bounds and choice handling come from GloopNumber.
 */
package io.toro.gloop.object.property

class GloopShort extends GloopNumber<Short>
{
	GloopShort()
	{
		super(Short)
	}

	GloopShort( String name )
	{
		this(name, null)
	}

	GloopShort( String name, Object val )
	{
		super(name, val, Short)
	}
}
