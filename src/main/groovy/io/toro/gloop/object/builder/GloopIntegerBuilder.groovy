/*
 * Fluent builder for GloopInteger properties: New creates the wrapped GloopInteger, optionally
 * named, and min and max write Integer bounds straight onto it for chaining.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopInteger

class GloopIntegerBuilder extends GloopNumberBuilder<GloopIntegerBuilder, GloopInteger>{

	private GloopIntegerBuilder() {}

	static GloopIntegerBuilder New(){
		return new GloopIntegerBuilder().use(new GloopInteger())
	}

	static GloopIntegerBuilder New(String name){
		return new GloopIntegerBuilder().use(new GloopInteger(name))
	}

	GloopIntegerBuilder min(Integer min){
		object.min = min
		return this
	}

	GloopIntegerBuilder max(Integer max){
		object.max = max
		return this
	}

}
