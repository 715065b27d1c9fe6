/*
 * A property that can be written as an XML attribute of its parent rather than as a child element.
 */
package io.toro.gloop.object.property

interface XmlAttributable {

    boolean getXmlAttribute()

    void setXmlAttribute(boolean xmlAttribute)
}
