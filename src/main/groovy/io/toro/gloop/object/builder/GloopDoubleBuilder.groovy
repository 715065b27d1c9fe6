/*
 * Builds a GloopDouble property fluently. New wraps a fresh property, named or not, and min and
 * max set Double bounds, each returning the builder for chaining.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopDouble

class GloopDoubleBuilder extends GloopNumberBuilder<GloopDoubleBuilder, GloopDouble> {

    /**
     * Private, so builders are created only through New.
     */
    private GloopDoubleBuilder() {}

    static GloopDoubleBuilder New() {
        return new GloopDoubleBuilder().use(new GloopDouble())
    }

    static GloopDoubleBuilder New(String name) {
        return new GloopDoubleBuilder().use(new GloopDouble(name))
    }

    GloopDoubleBuilder min(Double min) {
        getObject().setMin(min)
        return this
    }

    GloopDoubleBuilder max(Double max) {
        getObject().setMax(max)
        return this
    }
}
