/*
 * The library's unchecked exception. The context-taking constructor keeps the execution context
 * that was running when a cursor refused a value.
 */
package io.toro.gloop.exception

import io.toro.gloop.engine.GloopExecutionContext

class GloopException extends RuntimeException {

    final GloopExecutionContext context

    GloopException(String message, Throwable cause) {
        super(message, cause)
    }

    GloopException(Throwable cause) {
        super(cause)
    }

    GloopException(GloopExecutionContext context, String message) {
        super(message)
        this.context = context
    }
}
