/*
 * Builds GloopObjectObject properties: New wraps a fresh instance, optionally named, and
 * objectClassName records a class name string on it, returning the builder for further chaining.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopObjectObject

class GloopObjectObjectBuilder extends GloopObjectBuilder<GloopObjectObjectBuilder, GloopObjectObject>{

	private GloopObjectObjectBuilder() {}

	static GloopObjectObjectBuilder New(){
		return new GloopObjectObjectBuilder().use(new GloopObjectObject())
	}

	static GloopObjectObjectBuilder New(String name){
		return new GloopObjectObjectBuilder().use(new GloopObjectObject(name))
	}

	GloopObjectObjectBuilder objectClassName(String objectClassName) {
		object.objectClassName = objectClassName
		return this
	}

}
