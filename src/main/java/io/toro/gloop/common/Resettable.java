package io.toro.gloop.common;

/**
 * Something that can be rewound to its first element.
 */
public interface Resettable {
    void reset();
}
