/*
 * Central singleton that owns the injected services and runs startup in a fixed order. That order
 * is: event bus and resource registration, configuration load, authentication, compatibility hooks
 * and vertex formats, module loading, configuration sections and module updates, cosmetics, build
 * verification, then the server list. Static helpers expose the last-constructed instance for
 * service lookup, a queue of tasks run at the end of start, debug launch arguments, an in-game
 * check and a per-OS data directory.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@Singleton
public class FeatherCore {

    private static final Logger LOGGER = DevLog.getLogger("Feather");
    private static final LinkedList<Runnable> startupTasks = new LinkedList<>();
    private static boolean initialized = false;
    private static FeatherCore instance;
    private final EnabledModuleStack enabledModules;
    private final HudRenderer hudRenderer;
    private final String version;
    private final TaskScheduler eventBus;
    private final RuntimeResourceRegistry resourceRegistry;
    private final BuildInfo buildInfo;
    private final CosmeticsInitializer cosmeticsInitializer;
    private final ServerListSettings serverListSettings;
    private final AuthManager authManager;
    private final ElementRegistry elementRegistry;
    private final ModuleLoader moduleLoader;
    private final ConfigurationManager configurationManager;
    private final DraggableHudElement draggableHudElement;
    private final NametagsModule nametagsModule;
    private final ResourceManager resourceManager;
    @Inject
    FeatherCore(@FeatherPathModule.AssetVersion String version, TaskScheduler eventBus, RuntimeResourceRegistry resourceRegistry, BuildInfo buildInfo, EnabledModuleStack enabledModules, HudRenderer hudRenderer,
                CosmeticsInitializer cosmeticsInitializer, ServerListSettings serverListSettings, AuthManager authManager, ElementRegistry elementRegistry, ModuleLoader moduleLoader,
                ConfigurationManager configurationManager, DraggableHudElement draggableHudElement, NametagsModule nametagsModule, ResourceManager resourceManager) {
        this.buildInfo  = buildInfo;
        // The static instance is set during construction. The static getters dereference it, so
        // calling them before the injector builds this object throws NullPointerException.
        instance = this;
        this.resourceManager = resourceManager;
        this.version = version;
        this.eventBus = eventBus;
        this.resourceRegistry = resourceRegistry;
        this.enabledModules = enabledModules;
        this.hudRenderer = hudRenderer;
        this.serverListSettings = serverListSettings;
        this.cosmeticsInitializer = cosmeticsInitializer;
        this.authManager = authManager;
        this.elementRegistry = elementRegistry;
        this.moduleLoader = moduleLoader;
        this.configurationManager = configurationManager;
        this.draggableHudElement = draggableHudElement;
        this.nametagsModule = nametagsModule;
    }

    void start() {
        this.eventBus.register();
        this.resourceRegistry.bind();
        this.configurationManager.load();

        this.authManager.start();
        // Set after authentication starts but before modules load, so isInitialized already
        // reports true while the rest of start is still running.
        initialized = true;

        ErrorGuard.init();
        IrisCompat.initIntegration();
        OptiFineCompat.clearOptifineHooks();

        VertexBuilder.registerFormats();

        this.moduleLoader.loadAll();

        // Runs after loadAll and reads whatever elements the registry holds at that point.
        this.configurationManager.updateSections(this.elementRegistry.getAll());
        ModuleUpdater.updateAll();
        this.cosmeticsInitializer.initialize();
        this.buildInfo.verify();

        serverListSettings.start();

        LOGGER.info("Started Feather (" + this.version + ")");

        // run everything queued before startup finished
        Runnable runnable;
        // Polling empties the queue in insertion order. A task that calls runLater during this
        // loop is also run before start returns.
        while ((runnable = startupTasks.poll()) != null) {
            runnable.run();
        }
    }

    public static String[] injectDebugArgs(String[] minecraftArgs) {
        String[] strings;
        // Example: three arguments in debug mode on a system other than macOS become five, with
        // the two render debug flags appended; otherwise the same array is returned.
        if (FeatherFlags.isDebugMode() && !Platform2.isMacOS()) {
            strings = new String[minecraftArgs.length + 2];
            System.arraycopy(minecraftArgs, 0, strings, 0, minecraftArgs.length);
            strings[minecraftArgs.length] = "--renderDebugLabels";
            strings[minecraftArgs.length + 1] = "--checkGlErrors";
            return strings;
        } else {
            return minecraftArgs;
        }
    }

    public static TaskScheduler getConfigManager() {
        return instance.eventBus;
    }

    @Deprecated
    public static ResourceManager getRenderer() {
        return instance.resourceManager;
    }

    public static void runLater(@NotNull Runnable runnable) {
        // Tasks added before start are run at the end of start, in the order they were added.
        startupTasks.add(runnable);
    }

    public static boolean isInGame() {
        // Any exception from the client call is mapped to false.
        try {
            return class_310.method_1551().method_18854();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Path getDataDirectory() {
        if (Platform2.isWindows()) {
            // Windows uses LOCALAPPDATA. Linux uses XDG_DATA_HOME, falling back to
            // HOME/.local/share. macOS uses HOME/Library/Application Support. Any other OS throws
            // IllegalStateException.
            return Paths.get(System.getenv("LOCALAPPDATA"));
        } else {
            String home = System.getenv("HOME");

            if (Platform2.isLinux()) {
                String dataDir = System.getenv("XDG_DATA_HOME");
                return dataDir != null ? Paths.get(dataDir) : Paths.get(home, ".local", "share");
            } else if (Platform2.isMacOS()) {
                return Paths.get(home, "Library", "Application Support");
            } else {
                throw new IllegalStateException("Unsupported OS: " + System.getProperty("os.name"));
            }
        }
    }


}
