/*
 * One step of a service; the execution context keeps the running steps on a stack.
 */
package io.toro.gloop.service.step

interface Step {
}
