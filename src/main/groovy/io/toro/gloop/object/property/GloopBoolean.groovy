/*
 * Boolean-valued Gloop property that also carries an xmlAttribute flag, which is off by default
 * and which clone copies onto the object the parent returns.
 */
package io.toro.gloop.object.property

/**
 * GloopBoolean.groovy
 *
 * Defines a Gloop element that handles a boolean value type.
 */
class GloopBoolean extends GloopObject<Boolean> implements XmlAttributable {

    boolean xmlAttribute = false
	
	GloopBoolean () { super (Boolean) }
	GloopBoolean(String name) {this(name, null)}
	GloopBoolean(String name, def value) {super(name, value, Boolean)}

    @Override
    def clone() {
        GloopBoolean copy = super.clone()
        // This is set explicitly so the clone keeps the same XML attribute setting as this
        // instance.
        copy.xmlAttribute = this.xmlAttribute
        return copy
    }
}
