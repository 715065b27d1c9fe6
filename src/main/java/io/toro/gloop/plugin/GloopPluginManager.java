/*
 * Runs PF4J plugins that are identified by dotted IDs and loaded through class loaders the caller
 * supplies, rather than from plugin files on disk. Either initialize method creates a single
 * instance, which then loads and starts the plugins; getInstance returns it, or null before
 * initialization. Each ID becomes a relative path, and the descriptor finder turns that path back
 * into the ID and reads plugin.properties through the mapped class loader. The plugin loader hands
 * back that same class loader, and the extension finder takes extension points from the @Extension
 * annotation on each plugin class. These overrides all share the fields pluginIds and
 * idToClassLoader.
 */
package io.toro.gloop.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pf4j.AbstractExtensionFinder;
import org.pf4j.DefaultPluginDescriptor;
import org.pf4j.DefaultPluginManager;
import org.pf4j.Extension;
import org.pf4j.ExtensionFinder;
import org.pf4j.PluginDescriptor;
import org.pf4j.PluginDescriptorFinder;
import org.pf4j.PluginException;
import org.pf4j.PluginLoader;
import org.pf4j.PluginRepository;
import org.pf4j.PluginWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GloopPluginManager extends DefaultPluginManager {
    private static final Logger logger = LoggerFactory.getLogger(GloopPluginManager.class);

    /**
     * Set once by initialize(Map); later initialize calls return early while it is non-null.
     */
    private static GloopPluginManager instance;

    private PluginRepository pluginRepository;

    private final List<String> pluginIds;
    private final Map<String, ClassLoader> idToClassLoader;

    private GloopPluginManager(Map<String, ClassLoader> pluginIdToLoader) {
        // The IDs are copied from the map's keys, so their order follows the map's iteration
        // order, not the order in which they were listed.
        pluginIds = new ArrayList<>(pluginIdToLoader.keySet());
        idToClassLoader = pluginIdToLoader;
    }

    public static GloopPluginManager getInstance() {
        return instance;
    }

    /**
     * Initializes GloopPluginManager with namespaced plugin IDs from given plugins definition path. Plugins are
     * separated by comma, and initialized with the class loader of the GloopPluginManager class.
     */
    public static void initialize(Path pluginsDefPath) throws IOException {
        if (instance != null) return;

        // Every plugin listed in the definitions file shares this one class loader.
        ClassLoader parentClassLoader = GloopPluginManager.class.getClassLoader();

        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(pluginsDefPath)) {
            properties.load(in);
        }

        // For example, "a.b, c.d," yields the IDs "a.b" and "c.d"; empty IDs are dropped.
        List<String> pluginIds = Stream.of(properties.getProperty("plugins", "").split(","))
            .map(String::trim)
            .filter(id -> !id.isEmpty())
            .collect(Collectors.toList());

        Map<String, ClassLoader> pluginIdToLoader = new HashMap<>();
        for (String pluginId : pluginIds) {
            // putIfAbsent keeps an ID that is listed more than once only a single time.
            pluginIdToLoader.putIfAbsent(pluginId, parentClassLoader);
        }
        initialize(pluginIdToLoader);
    }

    /**
     * Initializes GloopPluginManager with namespaced plugin IDs from keys of given Map and their
     * respective class loaders from the values.
     */
    public static void initialize(Map<String, ClassLoader> pluginIdToLoader) {
        if (instance != null) return;

        try {
            // The instance is assigned before loading. If loading, starting or the marshaller
            // extension setup throws, the error is only logged, and later initialize calls still
            // return early without retrying.
            instance = new GloopPluginManager(pluginIdToLoader);
            instance.loadPlugins();
            instance.startPlugins();

            GloopServiceMarshallerExtensionManager.initialize();
        } catch (Exception e) {
            logger.error("Failed to initialize GloopPluginManager", e);
        }
    }

    @Override
    public void loadPlugins() {
        // pluginRepository is the instance built in createPluginRepository, so these paths are
        // derived from plugin IDs rather than found on disk.
        List<Path> pluginPaths = pluginRepository.getPluginPaths();

        if (pluginPaths.isEmpty()) {
            logger.info("No Gloop plugins");
            return;
        }

        logger.debug("Found {} possible Gloop plugins: {}", pluginPaths.size(), pluginPaths);

        // A plugin that fails to load is logged and skipped so the rest still load. resolvePlugins
        // runs once, after every path has been tried.
        for (Path pluginPath : pluginPaths) {
            try {
                loadPluginFromPath(pluginPath);
            } catch (PluginException e) {
                // log and continue loading other plugins
                logger.error(e.getMessage(), e);
            }
        }

        try {
            resolvePlugins();
        } catch (PluginException e) {
            // log and continue
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    protected PluginRepository createPluginRepository() {
        this.pluginRepository = new PluginRepository() {
            @Override
            public List<Path> getPluginPaths() {
                // The paths are computed from pluginIds on each call. For example, the ID a.b.c
                // becomes the relative path a/b/c.
                return pluginIds.stream()
                    .map(id -> String.join("/", id.split("\\.")))
                    .map(Paths::get)
                    .collect(Collectors.toList());
            }

            @Override
            public boolean deletePluginPath(Path pluginPath) {
                // Always reports that nothing was deleted, since these paths do not name real
                // files.
                return false;
            }
        };

        return this.pluginRepository;
    }

    @Override
    protected PluginDescriptorFinder createPluginDescriptorFinder() {
        return new NamespacedPluginDescriptorFinder();
    }

    @Override
    protected PluginLoader createPluginLoader() {
        return new PluginLoader() {
            @Override
            public boolean isApplicable(Path pluginPath) { return true; }

            @Override
            public ClassLoader loadPlugin(Path pluginPath, PluginDescriptor pluginDescriptor) {
                // No new class loader is created: the plugin gets the loader mapped to its ID. The
                // descriptor finder has already rejected IDs that have no mapped loader.
                return idToClassLoader.get(pluginDescriptor.getPluginId());
            }
        };
    }

    @Override
    protected ExtensionFinder createExtensionFinder() {
        return new AbstractExtensionFinder(this) {
            @Override
            public Map<String, Set<String>> readPluginsStorages() {
                // Extension point names come from the @Extension annotation on each plugin's main
                // class. A class that cannot be loaded, or has no @Extension, contributes no extensions.
                return plugins.values().stream()
                    .map(PluginWrapper::getDescriptor)
                    .collect(Collectors.toMap(PluginDescriptor::getPluginId, plugin -> {
                        try {
                            Class<?> pluginClass = idToClassLoader.get(plugin.getPluginId()).loadClass(plugin.getPluginClass());
                            Extension annotation = pluginClass.getAnnotation(Extension.class);
                            if (annotation == null) return Collections.<String>emptySet();
                            // For example, points = {GloopServiceMarshallerExtension.class} yields
                            // a set holding that interface's fully qualified name.
                            return Stream.of(annotation.points())
                                .map(Class::getName)
                                .collect(Collectors.toSet());
                        }
                        catch (ClassNotFoundException e) {
                            return Collections.emptySet();
                        }
                    }));
            }

            @Override
            public Map<String, Set<String>> readClasspathStorages() {
                // Extensions are only discovered through plugin annotations, and no classpath
                // extension index is read.
                return Collections.emptyMap();
            }
        };
    }

    /**
     * Naively assumes plugin JARs use the namespaced plugin ID as the
     * root package name of the JAR.
     */
    private class NamespacedPluginDescriptorFinder implements PluginDescriptorFinder {
        @Override
        public boolean isApplicable(Path pluginPath) { return true; }

        @Override
        public PluginDescriptor find(Path pluginPath) throws PluginException {
            // Rebuilds the dotted ID from the path, for example a/b to a.b, so that it matches a
            // key of idToClassLoader.
            String pluginId = joinSegments(pluginPath, ".");
            ClassLoader cl = idToClassLoader.get(pluginId);

            if (cl == null) {
                throw new PluginException("No class loader mapped to plugin '" + pluginId + "'");
            }

            Path propertiesPath = pluginPath.resolve("plugin.properties");
            // Resource names use '/' whatever the file system separator is, so the path a/b gives
            // the resource a/b/plugin.properties.
            String resourcePath = joinSegments(propertiesPath, "/");
            Properties props = new Properties();

            try (InputStream src = cl.getResourceAsStream(resourcePath)) {
                // A missing resource leaves props empty, which create then rejects because the id
                // property is null.
                if (src != null) {
                    props.load(src);
                }
            } catch (IOException e) {
                throw new PluginException("Could not read '" + resourcePath + "'", e);
            }

            return create(pluginId, props);
        }

        private PluginDescriptor create(String pluginId, Properties props) throws PluginException {
            String id = props.getProperty("id");
            // The id property must equal the ID derived from the path. A missing id fails too,
            // with 'null' shown in the message.
            if (!Objects.equals(id, pluginId)) {
                throw new PluginException("Expecting id of '" + pluginId + "', but got " +
                    "'" + id + "'");
            }

            String className = props.getProperty("class");
            if (className == null) {
                throw new PluginException("Property 'class' is required on '" + pluginId + "'");
            }

            String provider = props.getProperty("provider");
            if (provider == null) {
                throw new PluginException("Property 'provider' is required on '" + pluginId + "'");
            }

            // Description, version, requires and license default to empty strings when they are
            // absent; class and provider were checked above.
            return new DefaultPluginDescriptor(
                id,
                props.getProperty("description", ""),
                className,
                props.getProperty("version", ""),
                props.getProperty("requires", ""),
                provider,
                props.getProperty("license", "")
            );
        }

        private String joinSegments(Path path, String separator) {
            StringBuilder sb = new StringBuilder();
            for (Path segment : path) {
                sb.append(segment.toString()).append(separator);
            }
            // A path with no name elements leaves the builder empty, and returning here avoids
            // deleteCharAt(-1). Otherwise the trailing separator is removed: a/b with "." builds
            // "a.b." and returns "a.b".
            if (sb.length() == 0) {
                return "";
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }
}
