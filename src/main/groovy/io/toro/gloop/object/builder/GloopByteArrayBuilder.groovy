/*
 * Builds a GloopByteArray property. New wraps a fresh property, named or not, and only the setters
 * inherited from GloopObjectBuilder are available.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopByteArray

class GloopByteArrayBuilder extends GloopObjectBuilder<GloopByteArrayBuilder, GloopByteArray> {

    /**
     * Private, so builders are created only through New.
     */
    private GloopByteArrayBuilder() {}

    static GloopByteArrayBuilder New() {
        return new GloopByteArrayBuilder().use(new GloopByteArray())
    }

    static GloopByteArrayBuilder New(String name) {
        return new GloopByteArrayBuilder().use(new GloopByteArray(name))
    }

}
