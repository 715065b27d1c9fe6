/*
 * Builds a GloopByte property fluently. New wraps a fresh property, named or not, and min and max
 * set Byte bounds, each returning the builder for chaining.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopByte

class GloopByteBuilder extends GloopNumberBuilder<GloopByteBuilder, GloopByte> {

    /**
     * Private, so builders are created only through New.
     */
    private GloopByteBuilder() {}

    static GloopByteBuilder New() {
        return new GloopByteBuilder().use(new GloopByte())
    }

    static GloopByteBuilder New(String name) {
        return new GloopByteBuilder().use(new GloopByte(name))
    }

    GloopByteBuilder min(Byte min) {
        getObject().setMin(min)
        return this
    }

    GloopByteBuilder max(Byte max) {
        getObject().setMax(max)
        return this
    }

}
