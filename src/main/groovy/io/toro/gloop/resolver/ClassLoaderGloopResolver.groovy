/*
 * Resolves a reference such as a.b.C to the model defined in the class path resource a/b/C.model.
 */
package io.toro.gloop.resolver

import io.toro.gloop.object.property.GloopModel

class ClassLoaderGloopResolver implements GloopResolver {

    final GloopClassLoader classLoader

    ClassLoaderGloopResolver(ClassLoader classLoader) {
        this.classLoader = new GloopClassLoader(classLoader)
    }

    @Override
    GloopModel resolveModel(String reference) {
        URL definition = classLoader.getResource(reference.replace('.', '/') + '.model')
        return definition != null ? GloopModel.unmarshall(definition) : null
    }
}
