/*
 * Tests GloopPluginManager.initialize with a plugins properties file under test resources. The
 * manager is a singleton that later initialize calls leave as it is, so it is set up once here.
 */
package io.toro.gloop.plugin

import io.toro.gloop.util.GloopJsonMarshaller

import java.nio.file.Paths

import org.junit.BeforeClass
import org.junit.Test
import org.pf4j.PluginState

class GloopPluginManagerTest {

    /**
     * This prefix starts every plugin id in plugins.properties.
     */
    static final String P = 'io.toro.gloop.plugin.'
    /**
     * Holds what initialization wrote to stderr, so the skipped-plugin messages can be checked
     * later.
     */
    static String log

    @BeforeClass
    static void initialize() {
        // stderr is redirected only while initialize runs. The finally block restores it even if
        // loading throws, and the capture is echoed so the output is still seen.
        PrintStream err = System.err
        ByteArrayOutputStream captured = new ByteArrayOutputStream()
        System.err = new PrintStream(captured, true)
        try {
            GloopPluginManager.initialize(Paths.get(GloopPluginManagerTest.getResource('plugins.properties').toURI()))
        } finally {
            System.err = err
        }
        log = captured.toString()
        err.print(log)
    }

    @Test
    void startsListedPluginsAndUsesTheirMarshallers() {
        GloopPluginManager manager = GloopPluginManager.getInstance()
        // containsAll is used because gamma and delta are loaded too.
        assert manager.startedPlugins*.pluginId.containsAll([P + 'alpha', P + 'beta'])
        // Widget is written through alpha's marshaller closure, not as its plain 'name' property.
        assert GloopJsonMarshaller.asJson(new Widget(name: 'w')) == '{"alpha":"w"}'
        assert GloopJsonMarshaller.asJson([new Gadget(name: 'g')]) == '[{"beta":"g"}]'
        // The registered extension is the plugin instance itself, since each plugin is its own
        // marshaller extension.
        assert GloopServiceMarshallerExtensionManager.getExtension('beta').is(manager.getPlugin(P + 'beta').plugin)
    }

    @Test
    void pluginNotNamingTheExtensionPointIsStartedButNotRegistered() {
        assert GloopPluginManager.getInstance().getPlugin(P + 'gamma').pluginState == PluginState.STARTED
        // Gamma's Gizmo marshaller is never used, so Gizmo falls back to plain property JSON.
        assert GloopJsonMarshaller.asJson(new Gizmo(name: 'z')) == '{"name":"z"}'
        assert GloopServiceMarshallerExtensionManager.getExtension('gamma') == null
    }

    @Test
    void badPluginPropertiesAreLoggedAndSkipped() {
        // Only four plugins load. The 'wrongid' and 'noclass' entries are dropped, while delta
        // loads even without @Extension.
        assert GloopPluginManager.getInstance().plugins*.pluginId.sort() == [P + 'alpha', P + 'beta', P + 'delta', P + 'gamma']
        // The 'wrongid' entry's class reports alpha's id, which produces the mismatch message.
        assert log.contains("Expecting id of '${P}wrongid', but got '${P}alpha'")
        assert log.contains("Property 'class' is required on '${P}noclass'")
    }
}
