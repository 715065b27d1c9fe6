/*
 * Binds the GloopNumber property type to BigDecimal by passing that class to each parent
 * constructor, and the name-only constructor delegates with a null value.
 */
package io.toro.gloop.object.property

/**
 * GloopBigDecimal.groovy
 *
 * Defines a Gloop element that handles a BigDecimal value type.
 */
class GloopBigDecimal extends GloopNumber<BigDecimal> {
	
	GloopBigDecimal () { super (BigDecimal) }
	GloopBigDecimal(String name) {this(name, null)}
	GloopBigDecimal (String name, def val) { super (name, val, BigDecimal) }
}
