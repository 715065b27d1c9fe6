/*
 * State shared by the work done in one execution: the closeables to release at its end, the
 * warnings already given, and the stack of running steps.
 */
package io.toro.gloop.engine

import io.toro.gloop.service.step.Step

import java.util.concurrent.ConcurrentHashMap

import org.apache.commons.io.IOUtils
import org.slf4j.Logger

class GloopExecutionContext implements Closeable {

    private final List<Closeable> closeables = []

    private final Set<String> warned = ConcurrentHashMap.newKeySet()

    /**
     * The running steps, the innermost on top.
     */
    final Deque<Step> stepStack = new ArrayDeque<>()

    void addCloseable(Closeable closeable) {
        closeables << closeable
    }

    /**
     * Closes every registered closeable, the last registered first; a failing close does not stop
     * the others.
     */
    @Override
    void close() {
        closeables.reverse().each { IOUtils.closeQuietly(it) }
        closeables.clear()
    }

    /**
     * Logs the message as a warning the first time the key is given, and ignores it afterwards.
     */
    void warnOnce(Throwable throwable, Logger logger, String key, String message) {
        if (warned.add(key)) {
            logger.warn(message, throwable)
        }
    }

    Step getStepFromStack() {
        return stepStack.peek()
    }
}
