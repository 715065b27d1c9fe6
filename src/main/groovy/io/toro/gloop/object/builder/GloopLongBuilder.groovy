/*
 * Builds GloopLong properties fluently: New wraps a fresh GloopLong, and min and max store Long
 * bounds on it as given, without comparing one with the other.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopLong

class GloopLongBuilder extends GloopNumberBuilder<GloopLongBuilder, GloopLong>{

	private GloopLongBuilder() {}

	static GloopLongBuilder New(){
		return new GloopLongBuilder().use(new GloopLong())
	}

	static GloopLongBuilder New(String name){
		return new GloopLongBuilder().use(new GloopLong(name))
	}

	GloopLongBuilder min(Long min){
		object.min = min
		return this
	}

	GloopLongBuilder max(Long max){
		object.max = max
		return this
	}

}
