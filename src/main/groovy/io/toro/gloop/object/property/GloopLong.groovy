/*
 * Long-typed numeric property; bounds and choice handling come from GloopNumber.
 */
package io.toro.gloop.object.property

class GloopLong extends GloopNumber<Long>
{
	GloopLong()
	{
		super(Long)
	}

	GloopLong( String name )
	{
		this(name, null)
	}

	GloopLong( String name, Object val )
	{
		super(name, val, Long)
	}
}
