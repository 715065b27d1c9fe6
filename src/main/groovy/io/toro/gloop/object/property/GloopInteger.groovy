/*
 * Integer-typed numeric property that overrides getGloopDocType so its documentation type is
 * reported as int.
 */
package io.toro.gloop.object.property

class GloopInteger extends GloopNumber<Integer>
{
	GloopInteger()
	{
		super(Integer)
	}

	GloopInteger( String name )
	{
		this(name, null)
	}

	GloopInteger( String name, Object val )
	{
		super(name, val, Integer)
	}

	protected String getGloopDocType()
	{
		return "int"
	}
}
