/*
 * Base of the steps, knowing the file and line that the step was written at.
 */
package io.toro.gloop.service.step

abstract class AbstractGloopStep implements Step {

    String file

    int lineNumber

    String getFileAndLineNumber() {
        return "${file}:${lineNumber}"
    }
}
