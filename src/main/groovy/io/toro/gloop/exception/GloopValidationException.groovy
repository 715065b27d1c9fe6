/*
 * Raised when a property's value breaks one of its rules; the message names the property's path.
 */
package io.toro.gloop.exception

class GloopValidationException extends GloopException {

    GloopValidationException(String message) {
        super(null, message)
    }
}
