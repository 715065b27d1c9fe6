/*
 * Builds a GloopBoolean property. New wraps a fresh property, named or not, and only the setters
 * inherited from GloopObjectBuilder are available.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopBoolean

class GloopBooleanBuilder extends GloopObjectBuilder<GloopBooleanBuilder, GloopBoolean> {

    /**
     * Private, so builders are created only through New.
     */
    private GloopBooleanBuilder() {}

    static GloopBooleanBuilder New() {
        return new GloopBooleanBuilder().use(new GloopBoolean())
    }

    static GloopBooleanBuilder New(String name) {
        return new GloopBooleanBuilder().use(new GloopBoolean(name))
    }

}
