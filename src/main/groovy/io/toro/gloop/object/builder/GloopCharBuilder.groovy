/*
 * Builds a GloopChar property. It extends the choices builder, so besides Character min and max
 * bounds a char property can be given a list of allowed choices.
 */
package io.toro.gloop.object.builder

import io.toro.gloop.object.property.GloopChar

class GloopCharBuilder extends GloopChoicesObjectBuilder<GloopCharBuilder, GloopChar> {

    /**
     * Private, so builders are created only through New.
     */
    private GloopCharBuilder() {}

    static GloopCharBuilder New() {
        return new GloopCharBuilder().use(new GloopChar())
    }

    static GloopCharBuilder New(String name) {
        return new GloopCharBuilder().use(new GloopChar(name))
    }

    GloopCharBuilder min(Character min) {
        getObject().setMin(min)
        return this
    }

    GloopCharBuilder max(Character max) {
        getObject().setMax(max)
        return this
    }
}
