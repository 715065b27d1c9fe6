/*
 * Fluent builder for GloopString properties: New wraps a fresh GloopString, and minLength,
 * maxLength and xmlType write straight onto it.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopString

class GloopStringBuilder extends GloopChoicesObjectBuilder<GloopStringBuilder, GloopString>{

	private GloopStringBuilder() {}

	static GloopStringBuilder New(){
		return new GloopStringBuilder().use(new GloopString())
	}

	static GloopStringBuilder New(String name){
		return new GloopStringBuilder().use(new GloopString(name))
	}

	/**
	 * It takes an Integer rather than an int, so a null passes straight through to the property.
	 */
	GloopStringBuilder minLength(Integer minLength) {
		object.minLength = minLength
		return this
	}

	GloopStringBuilder maxLength(Integer maxLength) {
		object.maxLength = maxLength
		return this
	}

	GloopStringBuilder xmlType(String xmlType) {
		object.xmlType = xmlType
		return this
	}

}
