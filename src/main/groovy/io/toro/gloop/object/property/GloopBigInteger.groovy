/*
 * Binds the GloopNumber property type to BigInteger by passing that class to each parent
 * constructor, and the name-only constructor delegates with a null value.
 */
package io.toro.gloop.object.property

/**
 * GloopBigInteger.groovy
 *
 * Defines a Gloop element that handles a BigInteger value type.
 */
class GloopBigInteger extends GloopNumber<BigInteger> {
	
	GloopBigInteger () { super (BigInteger) }
	GloopBigInteger(String name) {this(name, null)}
	GloopBigInteger (String name, def val) { super(name, val, BigInteger) }
	
}
