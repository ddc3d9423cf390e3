/*
 * Singleton that brings up the client's subsystems in a fixed order and exposes a few of them
 * statically. The injector builds it with every dependency, and the constructor records it in
 * INSTANCE. start registers the tick listener, loads resources and module settings, and
 * initializes rendering support and vertex formats. It then loads and saves all modules, starts
 * the launcher link, build info and cosmetics, and finally runs the tasks that runWhenReady queued
 * in the meantime. The static helpers cover RxJava error handling, debug launch arguments,
 * render-thread checks and the per-OS data folder.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;

import net.selvotro.feather.platform.RenderThreadTuning;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;
import net.minecraft.class_9927;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

@Singleton
public class WishMod {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("Wish");

    /**
     * Filled by runWhenReady and drained only at the end of start.
     */
    private static final LinkedList<Runnable> PENDING_TASKS = new LinkedList<>();

    /**
     * Set partway through start, after module settings and layouts have loaded, so isInitialized
     * reads true while the remaining startup steps still run.
     */
    private static boolean initialized;

    private static WishMod INSTANCE;

    private final String gitHash;
    private final TaskScheduler scheduler;
    private final RuntimeResourceManager runtimeResources;
    private final BuildInfo buildInfo;
    private final EnabledHudModuleStack enabledHUDModuleStack;
    private final HudRenderer hudModuleRenderer;
    private final CosmeticsInitializer cosmetics;
    private final ServerListManager serverlist;
    private final LayoutHost eventInitializer;
    private final ModuleRegistry2 moduleHolder;
    private final ModuleLoader moduleLoader;
    private final Configuration2 modules;
    private final CosmeticPreview cosmeticPreviewRenderer;
    private final NametagsModule nametagStateView;
    private final ValueHandler lifetimeManager;
    private final Path assetFolder;
    private final Provider<ModulePresetStorage> presetStorage;

    @Inject
    WishMod(@FeatherPathModule.AssetVersion String gitHash, TaskScheduler scheduler, RuntimeResourceManager runtimeResources, BuildInfo buildInfo, EnabledHudModuleStack enabledHUDModuleStack, HudRenderer hudModuleRenderer, ServerListManager serverlist, CosmeticsInitializer cosmetics, LayoutHost eventInitializer, ModuleRegistry2 moduleHolder, ModuleLoader moduleLoader, Configuration2 modules, CosmeticPreview cosmeticPreviewRenderer, NametagsModule nametagStateView, ValueHandler lifetimeManager, @FeatherPathModule.AssetDir Path assetFolder, Provider<ModulePresetStorage> presetStorage) {
        this.buildInfo = buildInfo;
        INSTANCE = this;
        this.assetFolder = assetFolder;
        this.lifetimeManager = lifetimeManager;
        this.gitHash = gitHash;
        this.scheduler = scheduler;
        this.runtimeResources = runtimeResources;
        this.enabledHUDModuleStack = enabledHUDModuleStack;
        this.hudModuleRenderer = hudModuleRenderer;
        this.serverlist = serverlist;
        this.cosmetics = cosmetics;
        this.eventInitializer = eventInitializer;
        this.moduleHolder = moduleHolder;
        this.moduleLoader = moduleLoader;
        this.modules = modules;
        this.cosmeticPreviewRenderer = cosmeticPreviewRenderer;
        this.nametagStateView = nametagStateView;
        this.presetStorage = presetStorage;
    }

    void start() {
        // The optional, flag-driven priority change for the render thread happens before any other
        // startup step.
        if (WishFlags.isRenderThreadPriority()) {
            RenderThreadTuning.pinHighestPriority();
        }

        scheduler.registerTickListener();
        runtimeResources.init();
        // Settings load here, before layouts and modules load, and are written back after
        // moduleLoader.loadAll.
        modules.load();
        eventInitializer.loadModules();

        initialized = true;

        ChatOptionsProperties.getInstance().verifyOptions();

        RenderTask.initialize();
        RenderMatrices.init();
        IrisCompat.initialize();
        OptiFineMod.initialize();
        VertexData.registerAllFormats();
        VertexBuilder.registerFormats();
        moduleLoader.loadAll();
        // Persists settings for the full set held by moduleHolder, once every module has been
        // loaded.
        modules.saveModules(moduleHolder.getAll());

        // The Provider defers creating ModulePresetStorage until this point in startup.
        presetStorage.get().promptForMissingPresets();

        serverlist.registerListeners();

        // The launcher's link (with -Dwish.ipc.enabled=true): its messages reach the incoming handlers.
        GuiceServices.getInstance(RustChannelClient.LauncherBridge.class).start();

        buildInfo.initialize();
        cosmetics.initialize();

        // Adjust MC options if needed
        if (WishFlags.isProfiling() || DisableFlags.isEnabled()) {
            // Runs only for profiling runs or when DisableFlags is on; otherwise the options are
            // left untouched.
            applyDefaultOptions();
        }

        LOG.info("Started Wish (" + gitHash + ")");

        // Run the tasks queued before startup finished
        Runnable task;
        // poll returns null once the queue is empty, which ends the loop; tasks queued by a
        // running task are polled in the same loop.
        while ((task = PENDING_TASKS.poll()) != null) {
            task.run();
        }
    }

    private void applyDefaultOptions() {
        // Writes fixed values into six client options, then brings the game window to the front
        // through GLFW.
        class_315 options = class_310.method_1551().field_1690;

        options.method_61970().method_41748(class_9927.field_52743);
        options.method_42433().method_41748(false);
        options.method_42524().method_41748(260);
        options.method_31043(class_5498.field_26665);
        options.method_42503().method_41748(16);
        options.method_42447().method_41748(true);

        // Focus the game window
        long window = class_310.method_1551().method_22683().method_4490();
        GLFW.glfwFocusWindow(window);
    }

    public static void installErrorHandler() {
        // RxJava routes errors it cannot deliver to a subscriber here; each is logged to the dev
        // console and reported as an assertion failure.
        RxJavaPlugins.setErrorHandler(throwable -> {
            LoggerFactory2.DevConsole.logThrowable(throwable);
            Assertions.fail("Caught an unhandled onError exception: {}", throwable);
        });
    }

    public static String[] withDebugArgs(String[] args) {
        // Arguments are returned unchanged without the renderer-debug flag, and always on macOS.
        if (!WishFlags.isRendererDebug() || Platform2.isMacOS()) {
            return args;
        }

        // Copies the arguments and appends two flags, so three incoming arguments become five.
        String[] newArgs = new String[args.length + 2];
        System.arraycopy(args, 0, newArgs, 0, args.length);
        newArgs[args.length] = "--renderDebugLabels";
        newArgs[args.length + 1] = "--checkGlErrors";
        return newArgs;
    }

    public static WishMod getInstance() {
        return INSTANCE;
    }

    /**
     * Runs when the client stops: the modules' settings are saved once more, as at the end of
     * loading in start().
     */
    void shutdown() {
        modules.saveModules(moduleHolder.getAll());
    }

    public static TaskScheduler getScheduler() {
        // Dereferences INSTANCE directly, so calling this before the constructor has run throws
        // NullPointerException; getAssetFolder falls back instead.
        return INSTANCE.scheduler;
    }

    public static Path getAssetFolder() {
        WishMod mod = INSTANCE;
        // Before construction, the path is resolved through FeatherPathModule.
        return mod != null ? mod.assetFolder : FeatherPathModule.resolveAssetPath();
    }

    @Deprecated
    public static ValueHandler getLifetimeManager() {
        return INSTANCE.lifetimeManager;
    }

    /**
     * Queues the given runnable; queued tasks run at the end of {@link #start()}.
     * @param runnable given runnable
     */
    public static void runWhenReady(@NotNull Runnable runnable) {
        // A task added after start has returned stays queued, since start is the only place that
        // runs the queue.
        PENDING_TASKS.add(runnable);
    }

    public static boolean isOnRenderThread() {
        // Any exception counts as not being on the render thread.
        try {
            return class_310.method_1551().method_18854();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Path getDataFolder() {
        // Checked in the order Windows, Linux, macOS. On Linux an unset XDG_DATA_HOME falls back
        // to HOME/.local/share, and any other system gets IllegalStateException.
        if (Platform2.isWindows()) {
            return Paths.get(System.getenv("LOCALAPPDATA"));
        }

        String home = System.getenv("HOME");
        if (Platform2.isLinux()) {
            String dataHome = System.getenv("XDG_DATA_HOME");

            return dataHome != null ? Paths.get(dataHome) : Paths.get(home, ".local", "share");
        }

        if (Platform2.isMacOS()) {
            return Paths.get(home, "Library", "Application Support");
        }

        throw new IllegalStateException("Unsupported OS: " + System.getProperty("os.name"));
    }

}
