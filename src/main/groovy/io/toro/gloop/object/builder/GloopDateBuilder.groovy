/*
 * Builds a GloopDate property fluently. New wraps a fresh property, named or not, while xmlType
 * and the two dateFormats overloads set the XML type and the accepted date formats, each returning
 * the builder.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopDate

class GloopDateBuilder extends GloopObjectBuilder<GloopDateBuilder, GloopDate> {

    private GloopDateBuilder() {}

    static GloopDateBuilder New() {
        return new GloopDateBuilder().use(new GloopDate())
    }

    static GloopDateBuilder New(String name) {
        return new GloopDateBuilder().use(new GloopDate(name))
    }

    GloopDateBuilder xmlType(String xmlType) {
        getObject().setXmlType(xmlType)
        return this
    }

    GloopDateBuilder dateFormats(List<String> dateFormats) {
        getObject().setDateFormats(dateFormats)
        return this
    }

    /**
     * The varargs overload passes the array straight to setDateFormats, without turning it into a
     * list.
     */
    GloopDateBuilder dateFormats(String... dateFormats) {
        getObject().setDateFormats(dateFormats)
        return this
    }
}
