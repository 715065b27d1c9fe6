/*
 * Abstract fluent base that holds one GloopObject, which subclasses fill through chained setters.
 * A factory must call use first, because every setter writes through the held object and fails
 * while it is null. build returns that same instance rather than a copy, so later setter calls
 * still change an object that has already been returned.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopObject

abstract class GloopObjectBuilder<T extends GloopObjectBuilder, C extends GloopObject> {

	private C gloopObject

	protected GloopObjectBuilder() {}

	T use(C gloopObject) {
		this.gloopObject = gloopObject
		// Casting to T keeps the subclass type through the chain, so name(...) can be followed by
		// min(...) on a number builder.
		return this as T
	}

	T name(String name) {
		gloopObject.name = name
		return this as T
	}

	T required(boolean required) {
		gloopObject.required = required
		return this as T
	}

	T allowNull(boolean allowNull) {
		gloopObject.allowNull = allowNull
		return this as T
	}

	T array(boolean array) {
		gloopObject.array = array
		return this as T
	}

	T minArraySize(int minArraySize) {
		gloopObject.minArraySize = minArraySize
		return this as T
	}

	T maxArraySize(int maxArraySize) {
		gloopObject.maxArraySize = maxArraySize
		return this as T
	}

	T value(Object value) {
		gloopObject.value = value
		return this as T
	}

	T defaultValue(Object defaultValue) {
		gloopObject.defaultValue = defaultValue
		return this as T
	}

	T comments(String comments) {
		gloopObject.comments = comments
		return this as T
	}

	T validationExpression(String validationExpression) {
		gloopObject.validationExpression = validationExpression
		return this as T
	}

	T outputExpression(Object outputExpression) {
		gloopObject.outputExpression = (String) outputExpression
		return this as T
	}

	T namespaceUri(String namespaceUri) {
		gloopObject.namespaceUri = namespaceUri
		return this as T
	}

	C build() {
		return gloopObject
	}

	String marshall() {
		return build().marshall()
	}

	/**
	 * This protected getter lets subclasses write object.min and similar fields through Groovy
	 * property syntax.
	 */
	protected C getObject() {
		return gloopObject
	}

}
