/*
 * Contract for a plugin extension that supplies Groovy closures keyed by class, a service type
 * string, an AbstractGloopService subclass, and Step classes keyed by alias.
 */
package io.toro.gloop.plugin;

import groovy.lang.Closure;

import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.step.Step;

import java.util.Map;

import org.pf4j.ExtensionPoint;

public interface GloopServiceMarshallerExtension extends ExtensionPoint {
    Map<Class<?>, Closure<?>> getMarshallers();
    String getServiceType();
    Class<? extends AbstractGloopService> getServiceClass();
    Map<String, Class<? extends Step>> getStepAliases();
}
