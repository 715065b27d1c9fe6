/*
 * Holds the resolver that models without one of their own use. Unless another is set, it is a
 * class path resolver over the library's own class loader.
 */
package io.toro.gloop.resolver

class GloopResolverProvider {

    private static GloopResolver resolver

    static synchronized GloopResolver get() {
        if (resolver == null) {
            resolver = new ClassLoaderGloopResolver(GloopResolverProvider.classLoader)
        }
        return resolver
    }

    static synchronized void set(GloopResolver resolver) {
        GloopResolverProvider.resolver = resolver
    }
}
