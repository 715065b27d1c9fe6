/*
 * Plugin main classes for GloopPluginManagerTest. Each is its own marshaller extension, giving a
 * marshaller for one class; GammaPlugin does not name the extension point in its @Extension, and
 * DeltaPlugin has no @Extension.
 */
package io.toro.gloop.plugin

import io.toro.gloop.service.AbstractGloopService
import io.toro.gloop.service.step.Step

import org.pf4j.Extension
import org.pf4j.Plugin
import org.pf4j.PluginWrapper

class Widget { String name }
class Gadget { String name }
class Gizmo { String name }

/**
 * The common base answers with no service class and no step aliases, so each plugin adds only its
 * marshallers and service type.
 */
abstract class TestMarshallerPlugin extends Plugin implements GloopServiceMarshallerExtension {
    TestMarshallerPlugin(PluginWrapper wrapper) { super(wrapper) }
    Class<? extends AbstractGloopService> getServiceClass() { null }
    Map<String, Class<? extends Step>> getStepAliases() { [:] }
}

/**
 * Naming the extension point here is what lets the manager register this plugin under 'alpha'.
 */
@Extension(points = GloopServiceMarshallerExtension)
class AlphaPlugin extends TestMarshallerPlugin {
    AlphaPlugin(PluginWrapper wrapper) { super(wrapper) }
    /**
     * Widget maps to a closure that returns a map, which the tests expect as {"alpha":"w"}.
     */
    Map<Class<?>, Closure<?>> getMarshallers() { [(Widget): { Widget w -> [alpha: w.name] }] }
    String getServiceType() { 'alpha' }
}

@Extension(points = GloopServiceMarshallerExtension)
class BetaPlugin extends TestMarshallerPlugin {
    BetaPlugin(PluginWrapper wrapper) { super(wrapper) }
    Map<Class<?>, Closure<?>> getMarshallers() { [(Gadget): { Gadget g -> [beta: g.name] }] }
    String getServiceType() { 'beta' }
}

/**
 * Without points, this plugin is started but never registered, so its Gizmo closure goes unused.
 */
@Extension
class GammaPlugin extends TestMarshallerPlugin {
    GammaPlugin(PluginWrapper wrapper) { super(wrapper) }
    Map<Class<?>, Closure<?>> getMarshallers() { [(Gizmo): { Gizmo g -> [gamma: g.name] }] }
    String getServiceType() { 'gamma' }
}

/**
 * Without any annotation, this plugin is still loaded, as the plugin-id list in the manager test
 * shows.
 */
class DeltaPlugin extends TestMarshallerPlugin {
    DeltaPlugin(PluginWrapper wrapper) { super(wrapper) }
    Map<Class<?>, Closure<?>> getMarshallers() { [:] }
    String getServiceType() { 'delta' }
}
