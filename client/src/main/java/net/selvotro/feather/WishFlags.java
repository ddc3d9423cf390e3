/*
 * Each toggleable getter picks between a value fixed at class load and, when the development flag
 * is on, a volatile override. Setters change the override and resetOverrides restores it; with the
 * flag off, setters throw and overrides are ignored. Some getters add further gates: Windows-only
 * checks, game-test rules read from environment variables on each call, and preset generation
 * forcing imgui off. isRenderGraphStats and setDebug query DebugConfig anew at call time instead
 * of using cached values.
 */
package net.selvotro.feather;

import java.util.Locale;

/**
 * Global boolean feature flags and debug toggles.
 * <p>
 * All values are resolved at class-load from {@code WISH_*} keys through {@link DebugConfig}
 * or from {@code wish.*} system properties.
 * <p>
 * In development mode ({@code WISH_DEVELOPMENT_MODE}), flags can be overridden at runtime via
 * the set-methods and restored with {@link #resetOverrides()}. In production mode, these methods
 * throw an {@link UnsupportedOperationException}.
 */
public final class WishFlags {

    /**
     * Decides whether overrides are consulted and whether setters are allowed. No setter changes
     * it, so setDevMode alters only what isDevMode returns.
     */
    private static final boolean devModeFlag = DebugConfig.getBoolean("WISH_DEVELOPMENT_MODE");
    private static final boolean testFlag = DebugConfig.getBoolean("WISH_TEST");
    private static final boolean debugFlag = DebugConfig.getBoolean("WISH_DEBUG");

    /**
     * Reads the same key as devModeFlag. It is the production answer of isDevMode and the value
     * resetOverrides restores.
     */
    private static final boolean devModeDefault = DebugConfig.getBoolean("WISH_DEVELOPMENT_MODE");
    private static final boolean prodMinecraftInIde = DebugConfig.getBoolean("WISH_PROD_MINECRAFT_IN_IDE");
    private static final boolean rendererDebug = DebugConfig.getBoolean("WISH_RENDERER_DEBUG");
    private static final boolean imguiEnabled = DebugConfig.getBoolean("WISH_ENABLE_IMGUI");
    private static final boolean crashOnFallibleRendering = DebugConfig.getBoolean("WISH_ENABLE_CRASH_ON_FALLIBLE_RENDERING");
    private static final boolean debugMessageOnFallibleRendering = DebugConfig.getBoolean("WISH_ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING");
    private static final boolean profileVramUsage = DebugConfig.getBoolean("WISH_PROFILE_VRAM_USAGE");

    private static final boolean renderdocEnabled = DebugConfig.getBoolean("WISH_ENABLE_RENDERDOC");
    private static final boolean renderdocApiValidation = DebugConfig.getBoolean("WISH_ENABLE_RENDERDOC_API_VALIDATION");
    private static final boolean renderdocOverlayEnabled = DebugConfig.getBoolean("WISH_RENDERDOC_OVERLAY_ENABLED");
    /**
     * Defaults to true when unset, but the getter still requires Windows.
     */
    private static final boolean renderdocCaptureCallstacks = DebugConfig.getBoolean("WISH_RENDERDOC_CAPTURE_CALLSTACKS", true);
    private static final boolean renderdocCallstacksOnlyDraws = DebugConfig.getBoolean("WISH_RENDERDOC_CALLSTACKS_ONLY_DRAWS");
    private static final boolean renderdocRefAllResources = DebugConfig.getBoolean("WISH_RENDERDOC_REF_ALL_RESOURCES");
    private static final boolean renderdocVerifyBufferAccess = DebugConfig.getBoolean("WISH_RENDERDOC_VERIFY_BUFFER_ACCESS");
    private static final boolean renderdocDebugOutputMute = DebugConfig.getBoolean("WISH_RENDERDOC_DEBUG_OUTPUT_MUTE");
    private static final String renderdocCapturePath = DebugConfig.getString("WISH_RENDERDOC_CAPTURE_PATH", "captures/feather");
    private static final int renderdocSoftMemoryLimitMb = DebugConfig.getInt("WISH_RENDERDOC_SOFT_MEMORY_LIMIT_MB", 0);
    private static final int renderdocDelayForDebugger = DebugConfig.getInt("WISH_RENDERDOC_DELAY_FOR_DEBUGGER", 0);
    private static final boolean nsightEnabled = DebugConfig.getBoolean("WISH_ENABLE_NSIGHT");
    private static final boolean apitraceEnabled = DebugConfig.getBoolean("WISH_ENABLE_APITRACE");
    private static final boolean traceMatrices = DebugConfig.getBoolean("WISH_TRACE_MATRICES");
    private static final boolean channelDisabled = DebugConfig.getBoolean("FE_CHANNEL_DISABLED");
    private static final boolean shadowOpenGlState = DebugConfig.getBoolean("WISH_SHADOW_OPENGL_STATE", true);
    /**
     * Validation can only be on when shadowing is on; when shadowing is off, the short-circuit
     * skips reading the validate key.
     */
    private static final boolean validateOpenGlStateShadow = shadowOpenGlState
        && DebugConfig.getBoolean("WISH_VALIDATE_OPENGL_STATE_SHADOW");
    private static final boolean renderThreadPriority = DebugConfig.getBoolean("WISH_RENDER_THREAD_PRIORITY", true);
    private static final boolean bufferedRawMouse = DebugConfig.getBoolean("WISH_BUFFERED_RAW_MOUSE", true);
    private static final boolean disableAssertThrows = DebugConfig.getBoolean("WISH_DISABLE_ASSERT_THROWS");
    private static final boolean sentryInIde = DebugConfig.getBoolean("WISH_ENABLE_SENTRY_IN_IDE");
    private static final boolean forceOpenGl = DebugConfig.getBoolean("WISH_FORCE_OPENGL", true);
    private static final boolean forceStripShaderBindings = DebugConfig.getBoolean("WISH_FORCE_STRIP_SHADER_BINDINGS");
    private static final boolean autoprofilerDebug = DebugConfig.getBoolean("WISH_AUTOPROFILER_DEBUG");
    private static final boolean profiling = DebugConfig.getBoolean("WISH_PROFILING");

    /**
     * Fixed at load. setDebug computes its override counterpart from a fresh read of the
     * channel-disabled key.
     */
    private static final boolean debugActive = debugFlag && !channelDisabled;

    /**
     * Detects the IDE by the presence of idea_rt.jar on the class path. A missing property becomes
     * an empty path and yields false.
     */
    private static final boolean ideRuntime = System.getProperty("java.class.path", "").contains("idea_rt.jar");

    private static final boolean gameTest = readSystemFlag("wish.fabric.client.gametest");
    private static final boolean benchmark = readSystemFlag("wish.benchmark");
    /**
     * The DebugConfig key takes precedence; the system property is only its fallback default, read
     * at load either way.
     */
    private static final String extraResourcePacks = DebugConfig.getString("WISH_EXTRA_RESOURCE_PACKS", System.getProperty("wish.extraResourcePacks", ""));
    private static final boolean generatePresets = readSystemFlag("wish.generateModulePresets");

    /**
     * Each override starts at its base value, so with dev mode on and no setter called, the
     * getters answer exactly as in production.
     */
    private static volatile boolean testOverride = testFlag;
    private static volatile boolean debugOverride = debugFlag;
    private static volatile boolean devModeOverride = devModeDefault;
    private static volatile boolean prodIdeOverride = prodMinecraftInIde;
    private static volatile boolean rendererDebugOverride = rendererDebug;
    private static volatile boolean imguiOverride = imguiEnabled;
    private static volatile boolean crashOverride = crashOnFallibleRendering;
    private static volatile boolean debugMessageOverride = debugMessageOnFallibleRendering;
    private static volatile boolean profileVramOverride = profileVramUsage;
    private static volatile boolean renderdocOverride = renderdocEnabled;
    private static volatile boolean nsightOverride = nsightEnabled;
    private static volatile boolean apitraceOverride = apitraceEnabled;
    private static volatile boolean traceMatricesOverride = traceMatrices;
    private static volatile boolean debugActiveOverride = debugActive;
    private static volatile boolean ideRuntimeOverride = ideRuntime;
    private static volatile boolean disableAssertOverride = disableAssertThrows;

    private WishFlags() {
    }

    public static boolean isTest() {
        // Same pattern as the getters below: the override applies only when the development flag
        // was set at load.
        return devModeFlag ? testOverride : testFlag;
    }

    public static boolean isDebug() {
        return devModeFlag ? debugOverride : debugFlag;
    }

    public static boolean isDevMode() {
        return devModeFlag ? devModeOverride : devModeDefault;
    }

    public static boolean isProdIde() {
        return devModeFlag ? prodIdeOverride : prodMinecraftInIde;
    }

    public static boolean isRendererDebug() {
        return devModeFlag ? rendererDebugOverride : rendererDebug;
    }

    public static boolean isImguiEnabled() {
        // Preset generation takes priority over the game-test rule and the flag itself.
        if (isGeneratePresets()) {
            return false;
        }
        // In game-tests imgui is off unless explicitly opted in via WISH_E2E_IMGUI=1.
        if (isGameTest()) {
            // Only the exact string "1" enables it; "true" leaves imgui off. The variable is read
            // on every call.
            return "1".equals(System.getenv("WISH_E2E_IMGUI"));
        }
        return devModeFlag ? imguiOverride : imguiEnabled;
    }

    public static boolean isCrashOnFallible() {
        return devModeFlag ? crashOverride : crashOnFallibleRendering;
    }

    public static boolean isDebugMessage() {
        return devModeFlag ? debugMessageOverride : debugMessageOnFallibleRendering;
    }

    public static boolean isProfileVram() {
        return devModeFlag ? profileVramOverride : profileVramUsage;
    }

    public static boolean isRenderdocEnabled() {
        // In game-tests RenderDoc is off unless explicitly opted in via WISH_E2E_RENDERDOC=1.
        if (isGameTest() && !"1".equals(System.getenv("WISH_E2E_RENDERDOC"))) {
            return false;
        }
        return devModeFlag ? renderdocOverride : renderdocEnabled;
    }

    public static boolean isRenderdocApiValidation() {
        return renderdocApiValidation;
    }

    public static boolean isRenderdocOverlay() {
        return renderdocOverlayEnabled;
    }

    public static boolean isRenderdocCaptureCallstacks() {
        // Off on any platform but Windows, even though the key defaults to true.
        return Platform2.isWindows() && renderdocCaptureCallstacks;
    }

    public static boolean isRenderdocCallstacksOnlyDraws() {
        return renderdocCallstacksOnlyDraws;
    }

    public static boolean isRenderdocRefAllResources() {
        return renderdocRefAllResources;
    }

    public static boolean isRenderdocVerifyBufferAccess() {
        return renderdocVerifyBufferAccess;
    }

    public static boolean isRenderdocDebugOutputMute() {
        return renderdocDebugOutputMute;
    }

    public static String getRenderdocCapturePath() {
        return renderdocCapturePath;
    }

    public static int getRenderdocSoftMemoryLimitMb() {
        return renderdocSoftMemoryLimitMb;
    }

    public static int getRenderdocDelayForDebugger() {
        return renderdocDelayForDebugger;
    }

    public static boolean isNsightEnabled() {
        // The override or base value is still gated by Windows, so setNsight(true) has no effect
        // elsewhere.
        boolean v = devModeFlag ? nsightOverride : nsightEnabled;
        return v && Platform2.isWindows();
    }

    public static boolean isApitraceEnabled() {
        boolean v = devModeFlag ? apitraceOverride : apitraceEnabled;
        return v && Platform2.isWindows();
    }

    public static boolean isTraceMatrices() {
        return devModeFlag ? traceMatricesOverride : traceMatrices;
    }

    public static boolean isDebugActive() {
        return devModeFlag ? debugActiveOverride : debugActive;
    }

    public static boolean isShadowOpenGlState() {
        return shadowOpenGlState;
    }

    public static boolean isValidateOpenGlStateShadow() {
        return validateOpenGlStateShadow;
    }

    public static boolean isRenderThreadPriority() {
        return Platform2.isWindows() && renderThreadPriority;
    }

    public static boolean isBufferedRawMouse() {
        return Platform2.isWindows() && bufferedRawMouse;
    }

    /**
     * Reads {@code WISH_RENDER_GRAPH_STATS}, defaulting to {@link #isDevMode()}.
     */
    public static boolean isRenderGraphStats() {
        // Not cached: each call queries DebugConfig. The default follows isDevMode, so after
        // setDevMode(false) in development an unset key yields false.
        return DebugConfig.getBoolean("WISH_RENDER_GRAPH_STATS", isDevMode());
    }

    public static boolean isIdeRuntime() {
        return devModeFlag ? ideRuntimeOverride : ideRuntime;
    }

    public static boolean isDisableAssertThrows() {
        // Game tests force true, ignoring both the key and any override.
        if (isGameTest()) {
            return true;
        }
        return devModeFlag ? disableAssertOverride : disableAssertThrows;
    }

    public static boolean isGameTest() {
        return gameTest;
    }

    public static boolean isBenchmark() {
        return benchmark;
    }

    public static boolean isProfiling() {
        return profiling;
    }

    public static boolean isDevelopmentMode() {
        return devModeFlag;
    }

    public static boolean isSentryInIde() {
        return sentryInIde;
    }

    public static boolean isForceOpenGl() {
        return forceOpenGl;
    }

    public static boolean isForceStripShaderBindings() {
        return forceStripShaderBindings;
    }

    public static boolean isAutoprofilerDebug() {
        return autoprofilerDebug;
    }

    public static String getExtraResourcePacks() {
        return extraResourcePacks;
    }

    public static boolean isGeneratePresets() {
        return generatePresets;
    }

    public static boolean isRunningNormally() {
        // True unless the game-test or preset-generation property was set at load.
        return !isGameTest() && !isGeneratePresets();
    }

    public static void setTest(boolean value) {
        checkMutable();
        testOverride = value;
    }

    public static void setDebug(boolean value) {
        checkMutable();
        debugOverride = value;
        // Example: setDebug(true) while the channel-disabled key reads true leaves isDebug true
        // but isDebugActive false.
        debugActiveOverride = value && !readChannelDisabled();
    }

    public static void setDevMode(boolean value) {
        checkMutable();
        // Only isDevMode sees this; the gating flag itself stays as loaded.
        devModeOverride = value;
    }

    public static void setRendererDebug(boolean value) {
        checkMutable();
        rendererDebugOverride = value;
    }

    public static void setImgui(boolean value) {
        checkMutable();
        imguiOverride = value;
    }

    public static void setCrashOnFallible(boolean value) {
        checkMutable();
        crashOverride = value;
    }

    public static void setDebugMessage(boolean value) {
        checkMutable();
        debugMessageOverride = value;
    }

    public static void setProfileVram(boolean value) {
        checkMutable();
        profileVramOverride = value;
    }

    public static void setRenderdoc(boolean value) {
        checkMutable();
        renderdocOverride = value;
    }

    public static void setNsight(boolean value) {
        checkMutable();
        nsightOverride = value;
    }

    public static void setApitrace(boolean value) {
        checkMutable();
        apitraceOverride = value;
    }

    public static void setTraceMatrices(boolean value) {
        checkMutable();
        traceMatricesOverride = value;
    }

    public static void setIdeRuntime(boolean value) {
        checkMutable();
        ideRuntimeOverride = value;
    }

    public static void setDisableAssert(boolean value) {
        checkMutable();
        disableAssertOverride = value;
    }

    /**
     * Restores every override to its load-time value, including the load-time combination for
     * debug-active.
     */
    public static void resetOverrides() {
        checkMutable();
        testOverride = testFlag;
        debugOverride = debugFlag;
        devModeOverride = devModeDefault;
        rendererDebugOverride = rendererDebug;
        imguiOverride = imguiEnabled;
        crashOverride = crashOnFallibleRendering;
        debugMessageOverride = debugMessageOnFallibleRendering;
        profileVramOverride = profileVramUsage;
        renderdocOverride = renderdocEnabled;
        nsightOverride = nsightEnabled;
        apitraceOverride = apitraceEnabled;
        traceMatricesOverride = traceMatrices;
        debugActiveOverride = debugActive;
        ideRuntimeOverride = ideRuntime;
        disableAssertOverride = disableAssertThrows;
    }

    private static void checkMutable() {
        // Every setter and resetOverrides call this check before writing.
        if (!devModeFlag) {
            throw new UnsupportedOperationException(
                "Cannot modify constants in production mode. Constants are only mutable when WISH_DEVELOPMENT_MODE is enabled."
            );
        }
    }

    private static boolean readChannelDisabled() {
        return DebugConfig.getBoolean("FE_CHANNEL_DISABLED");
    }

    public static boolean readSystemFlag(String name) {
        String value = System.getProperty(name);
        // Any value other than "false", ignoring case, counts as on: "0" and "yes" enable the
        // flag, "FALSE" disables it, and an absent property disables it.
        return value != null && !value.toLowerCase(Locale.ROOT).equals("false");
    }

}
