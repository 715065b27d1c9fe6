/*
 * Fluent builder for GloopFloat properties: a New factory wraps a fresh GloopFloat, and min and
 * max store Float bounds on it, returning the builder for chaining.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopFloat

class GloopFloatBuilder extends GloopNumberBuilder<GloopFloatBuilder, GloopFloat>{

	private GloopFloatBuilder() {}

	static GloopFloatBuilder New(){
		return new GloopFloatBuilder().use(new GloopFloat())
	}

	static GloopFloatBuilder New(String name){
		return new GloopFloatBuilder().use(new GloopFloat(name))
	}

	GloopFloatBuilder min(Float min){
		object.min = min
		return this
	}

	GloopFloatBuilder max(Float max){
		object.max = max
		return this
	}

}
