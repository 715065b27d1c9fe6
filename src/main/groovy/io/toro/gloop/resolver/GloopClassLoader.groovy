/*
 * A class loader that hands every lookup to its parent and loads classes by name.
 */
package io.toro.gloop.resolver

class GloopClassLoader extends ClassLoader {

    GloopClassLoader(ClassLoader parent) {
        super(parent)
    }

    Class getClass(String className) {
        return loadClass(className)
    }
}
