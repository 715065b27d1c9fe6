/*
 * Base of the API descriptions: the file it is kept in, whether it is enabled, and its JSON form.
 * clone starts from a new instance of the same class, so a subclass copies its own fields onto it.
 */
package io.toro.gloop.api

abstract class Api implements Cloneable {

    String filename

    boolean enabled = true

    abstract String marshall()

    @Override
    Api clone() {
        Api api = getClass().newInstance()
        api.filename = filename
        api.enabled = enabled
        return api
    }
}
