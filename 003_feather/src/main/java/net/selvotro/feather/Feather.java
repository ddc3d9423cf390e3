package net.selvotro.feather;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

@Singleton
public class Feather {

    // Debug
    private static final boolean testEnabled = DebugConfig.getBoolean("FEATHER_TEST");
    private static final boolean developmentMode = DebugConfig.getBoolean("FEATHER_DEVELOPMENT_MODE");
    private static final boolean imGuiEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_IMGUI");
    private static final boolean crashOnFallibleRendering = DebugConfig.getBoolean("FEATHER_ENABLE_CRASH_ON_FALLIBLE_RENDERING");
    private static final boolean debugMessageOnFallibleRendering = DebugConfig.getBoolean("FEATHER_ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING");
    private static final boolean profileVramUsage = DebugConfig.getBoolean("FEATHER_PROFILE_VRAM_USAGE");
    private static final boolean debugEnabled = DebugConfig.getBoolean("FEATHER_DEBUG");
    private static final boolean renderDocEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_RENDERDOC");
    private static final boolean nsightEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_NSIGHT");
    private static final boolean apiTraceEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_APITRACE");
    /**
     * The channel needs debug mode and is off when FE_CHANNEL_DISABLED is set.
     */
    private static final boolean channelEnabled = debugEnabled && !DebugConfig.getBoolean("FE_CHANNEL_DISABLED");
    /**
     * True when the class path contains idea_rt.jar. It is read once when the class loads.
     */
    private static boolean ideaRuntime = System.getProperty("java.class.path").contains("idea_rt.jar");

    private final String version;
    private final RuntimeResourceManager accountManager;
    private final NetworkManager networkManager;
    private final FeatureManager modManager;
    private final HudRenderer hudManager;
    private final ServerListManager renderManager;
    private final GeckoLibCosmetics windowManager;
    private final ModuleInitializer soundManager;
    private final ModuleRegistry2 versionProvider;
    private final ModuleLoader assetManager;
    private final ConfigManager gameHooks;
    private final TaskScheduler settings;
    private final ActionService trackerManager;
    private final NametagModule keybindManager;
    private final ResourceManager moduleRegistry;

    /**
     * Filled by enqueueTask and drained in FIFO order at the end of start.
     */
    private static final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private static boolean started = false;
    private static Feather instance;

    @Inject
    Feather(@FeatherModule3.VersionHashQualifier String version, TaskScheduler settings, RuntimeResourceManager accountManager, NetworkManager networkManager, FeatureManager modManager, HudRenderer hudManager, ServerListManager renderManager, GeckoLibCosmetics windowManager, ModuleInitializer soundManager, ModuleRegistry2 versionProvider, ModuleLoader assetManager, ConfigManager gameHooks, ActionService trackerManager, NametagModule keybindManager, ResourceManager moduleRegistry) {
        this.networkManager = networkManager;
        // Set during injection, so the static getters need this constructor to have run first.
        // Before that, they fail with a NullPointerException.
        instance = this;
        this.moduleRegistry = moduleRegistry;
        this.version = version;
        this.settings = settings;
        this.accountManager = accountManager;
        this.modManager = modManager;
        this.hudManager = hudManager;
        this.renderManager = renderManager;
        this.windowManager = windowManager;
        this.soundManager = soundManager;
        this.versionProvider = versionProvider;
        this.assetManager = assetManager;
        this.gameHooks = gameHooks;
        this.trackerManager = trackerManager;
        this.keybindManager = keybindManager;
    }

    void start() {
        // Initialize managers
        this.settings.init();
        this.accountManager.init();
        this.gameHooks.loadSidebarState();
        this.soundManager.initializeAll();
        // The flag is set after the first four init steps but before the rest of start. isStarted
        // is therefore already true while the later steps run.
        Feather.started = true;

        RenderMatrices.init();

        IrisSupport.validateIris();
        OptifineCompat.initHooks();
        VertexBuilder.registerFormats();

        // Assets reload before the modules are registered with the game hooks.
        this.assetManager.loadAll();
        // register modules
        this.gameHooks.registerModules(this.versionProvider.getAll());

        StartupTasks.runAll();

        this.modManager.init();
        this.hudManager.register();
        this.renderManager.register();
        this.networkManager.start();
        windowManager.initializeGeckoLib();
        Loggers.LOGGER.info("Started Feather (" + this.version + ")");

        Runnable task;
        // poll returns null once the queue is empty. A task that enqueues another task during this
        // loop still has it run here.
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    public static String[] appendDebugArguments(String[] args) {
        // Returns the same array unchanged when debug is off or on macOS.
        if (!isDebugEnabled() || DesktopHelper.isMacOs()) {
            return args;
        }

        // Copies the arguments and adds two flags, so ["a"] becomes ["a", "--renderDebugLabels",
        // "--checkGlErrors"].
        String[] newArgs = new String[args.length + 2];
        System.arraycopy(args, 0, newArgs, 0, args.length);

        newArgs[args.length] = "--renderDebugLabels";
        newArgs[args.length + 1] = "--checkGlErrors";

        return newArgs;
    }

    public static TaskScheduler getSettings() {
        return Feather.instance.settings;
    }

    @Deprecated
    public static ResourceManager getModuleRegistry() {
        return Feather.instance.moduleRegistry;
    }

    public static void enqueueTask(@NotNull Runnable runnable) {
        Feather.pendingTasks.add(runnable);
    }

    public static boolean isWorldLoaded() {
        try {
            // Any exception from the client counts as no world loaded.
            return class_310.method_1551().method_18854();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isStarted() {
        return started;
    }

    public static boolean isTestMode() {
        return Feather.testEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDevelopmentMode() {
        return developmentMode;
    }

    public static boolean isImGuiEnabled() {
        return imGuiEnabled;
    }

    public static boolean isCrashOnFallibleRendering() {
        return crashOnFallibleRendering;
    }

    public static boolean isDebugMessageOnFallibleRendering() {
        return debugMessageOnFallibleRendering;
    }

    public static boolean isProfileVramUsage() {
        return profileVramUsage;
    }

    public static boolean isRenderDocEnabled() {
        return renderDocEnabled;
    }

    public static boolean isNsightEnabled() {
        // Always false except on Windows, whatever the flag says.
        return nsightEnabled && DesktopHelper.isWindows();
    }

    public static boolean isApiTraceEnabled() { return apiTraceEnabled && DesktopHelper.isWindows(); }

    /**
     * Whether the debug channel is enabled (debug mode on and FE_CHANNEL_DISABLED not set).
     */
    public static boolean isChannelEnabled() {
        return channelEnabled;
    }

    public static boolean isIdeaRuntime() {
        return ideaRuntime;
    }

    /**
     * Null means no override. That happens when user.dir is unset, the file is missing, the key is
     * absent, or reading or parsing throws.
     */
    private static Boolean readDebugOverride(String key) {
        if (System.getProperty("user.dir") == null) {
            return null;
        }

        // The override file sits at feather/debug_env_feather_config.json under the config
        // directory.
        String configPath = Feather.getConfigDirectory().resolve("feather/debug_env_feather_config.json").toString();
        if (!new File(configPath).exists()) {
            return null;
        }

        try {
            JsonObject jsonObject = new JsonParser().parse(new FileReader(configPath)).getAsJsonObject();
            if (!jsonObject.has(key)) {
                return null;
            }

            return jsonObject.get(key).getAsBoolean();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * A boolean in the JSON override wins over the environment. Otherwise only "true", "1" or
     * "on", in any case, give true, and an unset variable gives false.
     */
    private static boolean parseEnvFlag(String name) {
        var jsonOverride = readDebugOverride(name);
        if (jsonOverride != null) {
            return jsonOverride;
        }

        String value = System.getenv(name);

        if (value == null) {
            return false;
        }

        return switch (value.toLowerCase(Locale.ROOT)) {
            case "true", "1", "on" -> true;
            default -> false;
        };
    }

    /**
     * Windows uses LOCALAPPDATA. Linux uses XDG_DATA_HOME, or HOME/.local/share when that is
     * unset. macOS uses HOME/Library/Application Support. Any other OS throws
     * IllegalStateException.
     */
    public static Path getConfigDirectory() {
        if (DesktopHelper.isWindows()) {
            return Paths.get(System.getenv("LOCALAPPDATA"));
        } else {
            String home = System.getenv("HOME");
            if (DesktopHelper.isLinux()) {
                String xdgDataHome = System.getenv("XDG_DATA_HOME");
                return xdgDataHome != null ? Paths.get(xdgDataHome) : Paths.get(home, ".local", "share");
            } else if (DesktopHelper.isMacOs()) {
                return Paths.get(home, "Library", "Application Support");
            }
            throw new IllegalStateException("Unsupported OS: " + System.getProperty("os.name"));
        }
    }

}
