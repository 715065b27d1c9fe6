/*
 * An object that holds child objects.
 */
package io.toro.gloop.object

interface GloopParent<T> {

    void removeChild(T child)

    void remove(int index)

    List<T> children()

    boolean allowsChildren()
}
