/*
 * Sets up the marshaller extensions of the started Gloop plugins. A plugin whose main class names
 * GloopServiceMarshallerExtension among its @Extension points is itself the extension: its
 * marshallers are registered with GloopJsonMarshaller and it is kept under its service type.
 */
package io.toro.gloop.plugin

import io.toro.gloop.util.GloopJsonMarshaller

import org.pf4j.PluginWrapper

class GloopServiceMarshallerExtensionManager {

    private static final Map<String, GloopServiceMarshallerExtension> extensions = [:]

    static void initialize() {
        GloopPluginManager pluginManager = GloopPluginManager.getInstance()
        pluginManager.startedPlugins.each { PluginWrapper plugin ->
            if (GloopServiceMarshallerExtension.name in pluginManager.getExtensionClassNames(plugin.pluginId)) {
                GloopServiceMarshallerExtension extension = (GloopServiceMarshallerExtension) plugin.plugin
                GloopJsonMarshaller.registerMarshallers(extension.marshallers)
                extensions.put(extension.serviceType, extension)
            }
        }
    }

    static GloopServiceMarshallerExtension getExtension(String serviceType) {
        return extensions.get(serviceType)
    }
}
