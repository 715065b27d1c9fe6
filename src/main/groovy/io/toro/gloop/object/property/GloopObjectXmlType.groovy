/*
 * A property that carries the XML schema type it is written as.
 */
package io.toro.gloop.object.property

interface GloopObjectXmlType {

    String getXmlType()

    void setXmlType(String xmlType)
}
