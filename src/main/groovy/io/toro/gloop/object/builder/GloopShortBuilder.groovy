/*
 * Builds GloopShort properties fluently: New wraps a fresh GloopShort, optionally named, and min
 * and max write Short bounds onto it, each returning the builder for chaining.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopShort

class GloopShortBuilder extends GloopNumberBuilder<GloopShortBuilder, GloopShort>{

	private GloopShortBuilder() {}

	static GloopShortBuilder New(){
		return new GloopShortBuilder().use(new GloopShort())
	}

	static GloopShortBuilder New(String name){
		return new GloopShortBuilder().use(new GloopShort(name))
	}

	GloopShortBuilder min(Short min){
		object.min = min
		return this
	}

	GloopShortBuilder max(Short max){
		object.max = max
		return this
	}

}
