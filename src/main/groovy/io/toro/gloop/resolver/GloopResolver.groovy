/*
 * Finds the models that references name, and the classes that names stand for.
 */
package io.toro.gloop.resolver

import io.toro.gloop.object.property.GloopModel

interface GloopResolver {

    /**
     * @return the model that the dotted reference names, or null when there is none
     */
    GloopModel resolveModel(String reference)

    GloopClassLoader getClassLoader()
}
