/*
 * Base of the service classes that a plugin's marshaller extension names.
 */
package io.toro.gloop.service

abstract class AbstractGloopService {
}
