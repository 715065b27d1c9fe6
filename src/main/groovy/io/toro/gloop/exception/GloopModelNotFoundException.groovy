/*
 * Raised when a model that a reference names cannot be found.
 */
package io.toro.gloop.exception

class GloopModelNotFoundException extends GloopException {

    GloopModelNotFoundException(String message) {
        super(null, message)
    }
}
