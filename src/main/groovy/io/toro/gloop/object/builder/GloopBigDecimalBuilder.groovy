/*
 * Builds a GloopBigDecimal property fluently. New wraps a fresh property, named or not, and min
 * and max write BigDecimal bounds onto it, each returning the builder so calls chain.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopBigDecimal

import java.math.BigDecimal

class GloopBigDecimalBuilder extends GloopNumberBuilder<GloopBigDecimalBuilder, GloopBigDecimal> {

    /**
     * The private constructor means instances come only from New, which always attaches a
     * property.
     */
    private GloopBigDecimalBuilder() {}

    static GloopBigDecimalBuilder New() {
        return new GloopBigDecimalBuilder().use(new GloopBigDecimal())
    }

    static GloopBigDecimalBuilder New(String name) {
        return new GloopBigDecimalBuilder().use(new GloopBigDecimal(name))
    }

    GloopBigDecimalBuilder min(BigDecimal min) {
        getObject().setMin(min)
        return this
    }

    GloopBigDecimalBuilder max(BigDecimal max) {
        getObject().setMax(max)
        return this
    }
}
