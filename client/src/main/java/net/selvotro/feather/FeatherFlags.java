package net.selvotro.feather;

/**
 * Configuration flags for testing, debugging and rendering diagnostics.
 *
 * <p>Each flag is read once through {@link DebugConfig} when the class is initialized.
 *
 * <ul>
 *   <li><b>Development Mode</b> ({@code FEATHER_DEVELOPMENT_MODE} enabled): the getters return
 *       mutable overrides that can be changed through the setters and restored with
 *       {@link #resetOverrides()}</li>
 *   <li><b>Production Mode</b> (default): the getters return the initial values and every setter
 *       throws {@link UnsupportedOperationException}</li>
 * </ul>
 *
 * @see DebugConfig
 */
public final class FeatherFlags {

    /**
     * Master switch: whether flags may be overridden at runtime.
     *
     * <p>Read from {@code FEATHER_DEVELOPMENT_MODE}.
     */
    private static final boolean developmentMode = DebugConfig.getBoolean("FEATHER_DEVELOPMENT_MODE");

    /**
     * Initial value of test mode, read from {@code FEATHER_TEST}.
     */
    private static final boolean testMode = DebugConfig.getBoolean("FEATHER_TEST");

    /**
     * Initial value of debug mode, read from {@code FEATHER_DEBUG}.
     */
    private static final boolean debugMode = DebugConfig.getBoolean("FEATHER_DEBUG");

    /**
     * Initial value of the development mode override, read from {@code FEATHER_DEVELOPMENT_MODE}.
     */
    private static final boolean developmentModeDefault = DebugConfig.getBoolean("FEATHER_DEVELOPMENT_MODE");

    /**
     * Whether renderer debug logging should be enabled.
     *
     * <p>Read from {@code FEATHER_RENDERER_DEBUG}.
     */
    private static final boolean rendererDebug = DebugConfig.getBoolean("FEATHER_RENDERER_DEBUG");

    /**
     * Whether ImGui should be enabled for in-game debugging UI.
     *
     * <p>Read from {@code FEATHER_ENABLE_IMGUI}.
     */
    private static final boolean imguiEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_IMGUI");

    /**
     * Whether fallible rendering operations should crash the game.
     *
     * <p>Read from {@code FEATHER_ENABLE_CRASH_ON_FALLIBLE_RENDERING}.
     */
    private static final boolean crashOnFallibleRendering = DebugConfig.getBoolean("FEATHER_ENABLE_CRASH_ON_FALLIBLE_RENDERING");

    /**
     * Whether fallible rendering operations should show a debug message.
     *
     * <p>Read from {@code FEATHER_ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING}.
     */
    private static final boolean debugMessageOnFallibleRendering = DebugConfig.getBoolean("FEATHER_ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING");

    /**
     * Whether to profile VRAM usage.
     *
     * <p>Read from {@code FEATHER_PROFILE_VRAM_USAGE}.
     */
    private static final boolean profileVramUsage = DebugConfig.getBoolean("FEATHER_PROFILE_VRAM_USAGE");

    /**
     * Whether RenderDoc frame capture should be enabled.
     *
     * <p>Read from {@code FEATHER_ENABLE_RENDERDOC}.
     */
    private static final boolean renderDocEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_RENDERDOC");

    /**
     * Whether NVIDIA Nsight profiling should be enabled.
     *
     * <p>Read from {@code FEATHER_ENABLE_NSIGHT}.
     */
    private static final boolean nsightEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_NSIGHT");

    /**
     * Whether API trace logging should be enabled.
     *
     * <p>Read from {@code FEATHER_ENABLE_APITRACE}.
     */
    private static final boolean apiTraceEnabled = DebugConfig.getBoolean("FEATHER_ENABLE_APITRACE");

    /**
     * Whether to trace matrices.
     *
     * <p>Read from {@code FEATHER_TRACE_MATRICES}.
     */
    private static final boolean traceMatrices = DebugConfig.getBoolean("FEATHER_TRACE_MATRICES");

    /**
     * Whether the channel is disabled.
     *
     * <p>Read from {@code FE_CHANNEL_DISABLED}.
     */
    private static final boolean channelDisabled = DebugConfig.getBoolean("FE_CHANNEL_DISABLED");

    /**
     * Whether assert methods should log without throwing exceptions.
     *
     * <p>Read from {@code FEATHER_DISABLE_ASSERT_THROWS}.
     */
    private static final boolean disableAssertThrows = DebugConfig.getBoolean("FEATHER_DISABLE_ASSERT_THROWS");

    /**
     * Initial value for debugAllowed (computed from debugMode + channelDisabled at init).
     */
    private static final boolean debugAllowed = debugMode && !channelDisabled;

    /**
     * Whether the JVM is running inside IntelliJ IDEA.
     * Detected via {@code idea_rt.jar} in the class path.
     */
    private static final boolean ideaRuntime = System.getProperty("java.class.path", "").contains("idea_rt.jar");

    /**
     * Whether Sentry reporting is enabled inside the IDE.
     *
     * <p>Read from {@code FEATHER_ENABLE_SENTRY_IN_IDE}.
     */
    private static final boolean sentryInIde = DebugConfig.getBoolean("FEATHER_ENABLE_SENTRY_IN_IDE");

    // Mutable overrides (development mode only)
    private static volatile boolean testModeOverride = testMode;
    /**
     * Overrides start as the initial values and are volatile, so a write from a setter is visible
     * to other threads. They are read only while developmentMode is true.
     */
    private static volatile boolean debugModeOverride = debugMode;
    /**
     * This override changes only what isDevelopmentModeEnabled reports. Whether setters work is
     * always decided by the developmentMode constant.
     */
    private static volatile boolean developmentModeOverride = developmentModeDefault;
    private static volatile boolean rendererDebugOverride = rendererDebug;
    private static volatile boolean imguiEnabledOverride = imguiEnabled;
    private static volatile boolean crashOnFallibleRenderingOverride = crashOnFallibleRendering;
    private static volatile boolean debugMessageOverride = debugMessageOnFallibleRendering;
    private static volatile boolean profileVramUsageOverride = profileVramUsage;
    private static volatile boolean renderDocOverride = renderDocEnabled;
    private static volatile boolean nsightOverride = nsightEnabled;
    private static volatile boolean apiTraceOverride = apiTraceEnabled;
    private static volatile boolean traceMatricesOverride = traceMatrices;
    /**
     * Nothing sets this directly. Only setDebugMode and resetOverrides write it, so it stays in
     * step with debugModeOverride.
     */
    private static volatile boolean debugAllowedOverride = debugAllowed;
    /**
     * Starts from the class-path check, but a setter can replace it, for example to act as if
     * running outside the IDE.
     */
    private static volatile boolean ideaRuntimeOverride = ideaRuntime;
    private static volatile boolean disableAssertThrowsOverride = disableAssertThrows;
    // sentryInIde has no mutable override

    private FeatherFlags() {
    }

    /**
     * Reads FE_CHANNEL_DISABLED through DebugConfig on every call instead of using the
     * channelDisabled constant from class initialization.
     */
    private static boolean isChannelDisabledSetting() {
        return DebugConfig.getBoolean("FE_CHANNEL_DISABLED");
    }

    /**
     * Returns whether the test mode is active.
     */
    public static boolean isTestMode() {
        // In production mode the override fields are never read, so only the value from
        // initialization matters.
        return developmentMode ? testModeOverride : testMode;
    }

    /**
     * Returns whether the debug mode is active.
     */
    public static boolean isDebugMode() {
        return developmentMode ? debugModeOverride : debugMode;
    }

    /**
     * Returns whether the development mode override is active.
     */
    public static boolean isDevelopmentModeEnabled() {
        // This is independent of isDevelopmentMode: setting the override to false leaves the
        // setters usable.
        return developmentMode ? developmentModeOverride : developmentModeDefault;
    }

    /**
     * Returns whether the renderer debug mode is active.
     */
    public static boolean isRendererDebug() {
        return developmentMode ? rendererDebugOverride : rendererDebug;
    }

    /**
     * Returns whether the ImGui system is enabled for in-game debugging UI.
     */
    public static boolean isImguiEnabled() {
        return developmentMode ? imguiEnabledOverride : imguiEnabled;
    }

    /**
     * Returns whether fallible rendering operations should crash the game.
     */
    public static boolean isCrashOnFallibleRendering() {
        return developmentMode ? crashOnFallibleRenderingOverride : crashOnFallibleRendering;
    }

    /**
     * Returns whether fallible rendering operations should show a debug message.
     */
    public static boolean isDebugMessageOnFallibleRendering() {
        return developmentMode ? debugMessageOverride : debugMessageOnFallibleRendering;
    }

    /**
     * Returns whether VRAM usage profiling is enabled.
     */
    public static boolean isProfileVramUsage() {
        return developmentMode ? profileVramUsageOverride : profileVramUsage;
    }

    /**
     * Returns whether RenderDoc frame capture is enabled.
     */
    public static boolean isRenderDocEnabled() {
        return developmentMode ? renderDocOverride : renderDocEnabled;
    }

    /**
     * Returns whether NVIDIA Nsight profiling is enabled and supported.
     */
    public static boolean isNsightEnabled() {
        // The flag alone is not enough. If Platform2.isWindows() is false, this returns false even
        // with the override set to true.
        boolean enabled = developmentMode ? nsightOverride : nsightEnabled;
        return enabled && Platform2.isWindows();
    }

    /**
     * Returns whether API trace logging is enabled and supported.
     */
    public static boolean isApiTraceEnabled() {
        // The same Platform2.isWindows() gate applies here as for Nsight.
        boolean enabled = developmentMode ? apiTraceOverride : apiTraceEnabled;
        return enabled && Platform2.isWindows();
    }

    /**
     * Returns whether matrices are traced.
     */
    public static boolean isTraceMatrices() {
        return developmentMode ? traceMatricesOverride : traceMatrices;
    }

    /**
     * Returns whether debug logging and exceptions are allowed.
     *
     * <p>This is true only when debug mode is enabled and {@code FE_CHANNEL_DISABLED} is not set.
     */
    public static boolean isDebugAllowed() {
        // This is derived as debugMode && !channelDisabled. For example, FEATHER_DEBUG set with
        // FE_CHANNEL_DISABLED also set gives false.
        return developmentMode ? debugAllowedOverride : debugAllowed;
    }

    /**
     * Returns whether the JVM is running inside IntelliJ IDEA.
     *
     * <p>Detected via {@code idea_rt.jar} in the class path.
     */
    public static boolean isIdeaRuntime() {
        // The check is a substring match on java.class.path. A missing property falls back to "",
        // which gives false.
        return developmentMode ? ideaRuntimeOverride : ideaRuntime;
    }

    /**
     * Returns whether assert methods should log without throwing.
     */
    public static boolean isDisableAssertThrows() {
        return developmentMode ? disableAssertThrowsOverride : disableAssertThrows;
    }

    /**
     * Returns whether development mode is enabled.
     *
     * <p>This is a static constant read at initialization from {@code FEATHER_DEVELOPMENT_MODE}.
     */
    public static boolean isDevelopmentMode() {
        // Always returns the constant from initialization. setDevelopmentModeOverride does not
        // affect it.
        return developmentMode;
    }

    /**
     * Returns the value of {@code FEATHER_ENABLE_SENTRY_IN_IDE}.
     */
    public static boolean isSentryInIde() {
        // There is no override field for this flag, so it reads the same in both modes.
        return sentryInIde;
    }

    // ===== Setters (Development Mode Only) =====

    /**
     * Sets test mode for the current development session.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setTestMode(boolean enabled) {
        // The check runs before the assignment, so in production mode the call throws without
        // changing any state.
        checkDevelopmentMode();
        testModeOverride = enabled;
    }

    /**
     * Sets debug mode for the current development session.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setDebugMode(boolean enabled) {
        // Besides debug mode, this also recomputes debugAllowedOverride from the current channel
        // setting. Any earlier debugAllowed state is replaced.
        checkDevelopmentMode();
        debugModeOverride = enabled;
        // Recompute debugAllowed (which depends on debugModeOverride)
        debugAllowedOverride = enabled && !isChannelDisabledSetting();
    }

    /**
     * Sets development mode override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setDevelopmentModeOverride(boolean enabled) {
        checkDevelopmentMode();
        developmentModeOverride = enabled;
    }

    /**
     * Sets renderer debug override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setRendererDebug(boolean enabled) {
        checkDevelopmentMode();
        rendererDebugOverride = enabled;
    }

    /**
     * Sets ImGui enabled override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setImguiEnabled(boolean enabled) {
        checkDevelopmentMode();
        imguiEnabledOverride = enabled;
    }

    /**
     * Sets crash on fallible rendering override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setCrashOnFallibleRendering(boolean enabled) {
        checkDevelopmentMode();
        crashOnFallibleRenderingOverride = enabled;
    }

    /**
     * Sets debug message on fallible rendering override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setDebugMessageOnFallibleRendering(boolean enabled) {
        checkDevelopmentMode();
        debugMessageOverride = enabled;
    }

    /**
     * Sets VRAM usage profiling override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setProfileVramUsage(boolean enabled) {
        checkDevelopmentMode();
        profileVramUsageOverride = enabled;
    }

    /**
     * Sets RenderDoc override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setRenderDocEnabled(boolean enabled) {
        checkDevelopmentMode();
        renderDocOverride = enabled;
    }

    /**
     * Sets NVIDIA Nsight override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setNsightEnabled(boolean enabled) {
        checkDevelopmentMode();
        nsightOverride = enabled;
    }

    /**
     * Sets API trace logging override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setApiTraceEnabled(boolean enabled) {
        checkDevelopmentMode();
        apiTraceOverride = enabled;
    }

    /**
     * Sets whether to trace matrices.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setTraceMatrices(boolean enabled) {
        checkDevelopmentMode();
        traceMatricesOverride = enabled;
    }

    /**
     * Sets whether the JVM is treated as running inside IntelliJ IDEA.
     *
     * @param enabled true to mark the runtime as running inside IDEA
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setIdeaRuntime(boolean enabled) {
        checkDevelopmentMode();
        ideaRuntimeOverride = enabled;
    }

    /**
     * Sets assert-throws override.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void setDisableAssertThrows(boolean enabled) {
        checkDevelopmentMode();
        disableAssertThrowsOverride = enabled;
    }

    /**
     * Resets all mutable overrides to their constant initial values.
     *
     * @throws UnsupportedOperationException if in production mode
     */
    public static void resetOverrides() {
        // Restores every override, including debugAllowedOverride, to the values from class
        // initialization. The channel setting is not re-read.
        checkDevelopmentMode();
        testModeOverride = testMode;
        debugModeOverride = debugMode;
        developmentModeOverride = developmentModeDefault;
        rendererDebugOverride = rendererDebug;
        imguiEnabledOverride = imguiEnabled;
        crashOnFallibleRenderingOverride = crashOnFallibleRendering;
        debugMessageOverride = debugMessageOnFallibleRendering;
        profileVramUsageOverride = profileVramUsage;
        renderDocOverride = renderDocEnabled;
        nsightOverride = nsightEnabled;
        apiTraceOverride = apiTraceEnabled;
        traceMatricesOverride = traceMatrices;
        debugAllowedOverride = debugAllowed;
        ideaRuntimeOverride = ideaRuntime;
        disableAssertThrowsOverride = disableAssertThrows;
    }

    /**
     * Tests the developmentMode constant, not developmentModeOverride. This way no setter can turn
     * off its own guard.
     */
    private static void checkDevelopmentMode() {
        if (!developmentMode) {
            throw new UnsupportedOperationException(
                    "Cannot modify constants in production mode. " +
                    "Constants are only mutable when FEATHER_DEVELOPMENT_MODE is enabled.");
        }
    }
}
