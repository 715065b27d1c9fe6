/*
 * Builds a GloopBigInteger property fluently. New wraps a fresh property, named or not, and min
 * and max write BigInteger bounds onto it, each returning the builder so calls chain.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopBigInteger

import java.math.BigInteger

class GloopBigIntegerBuilder extends GloopNumberBuilder<GloopBigIntegerBuilder, GloopBigInteger> {

    /**
     * The private constructor means instances come only from New, which always attaches a
     * property.
     */
    private GloopBigIntegerBuilder() {}

    static GloopBigIntegerBuilder New() {
        return new GloopBigIntegerBuilder().use(new GloopBigInteger())
    }

    static GloopBigIntegerBuilder New(String name) {
        return new GloopBigIntegerBuilder().use(new GloopBigInteger(name))
    }

    GloopBigIntegerBuilder min(BigInteger min) {
        getObject().setMin(min)
        return this
    }

    GloopBigIntegerBuilder max(BigInteger max) {
        getObject().setMax(max)
        return this
    }


}
