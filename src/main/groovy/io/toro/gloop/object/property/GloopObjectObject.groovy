/*
 * Property that holds any object as it is, models and cursors included; objectClassName records
 * the class the value is meant to be.
 */
package io.toro.gloop.object.property

class GloopObjectObject extends GloopObject<Object> {

    String objectClassName

    GloopObjectObject() {
        super(Object)
    }

    GloopObjectObject(String name) {
        super(name, null, Object)
    }

    @Override
    String getType() {
        return 'object'
    }

    @Override
    Object clone() {
        GloopObjectObject copy = (GloopObjectObject) super.clone()
        copy.objectClassName = objectClassName
        return copy
    }
}
