/*
 * Attaches the RenderDoc capture library to the running process and exposes static helpers that
 * trigger, bracket and view frame captures. tryLoad must run first: it does nothing when RenderDoc
 * already launched the process through its environment variables, otherwise it loads the native
 * library from RENDERDOC_HOME, the Windows Program Files folders or the library path. It then asks
 * RenderDocLibrary for the 1.6.0 function table, wraps that table in RenderDoc_API_1_6_0 and
 * applies overlay, hotkey and capture options from WishFlags. The volatile flag and the
 * renderDocAPI reference are the only shared state; the helpers return quietly while renderDocAPI
 * is null, and removeHooks clears both.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Memory;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.selvotro.feather.Platform2;
import net.selvotro.feather.WishFlags;
import net.selvotro.feather.LoggerFactory2;

import org.apache.logging.log4j.Logger;

/**
 * RenderDoc helper.
 *
 * <p>The library is looked up in {@code RENDERDOC_HOME} first, then on <b>Windows</b> in
 * {@code %ProgramFiles%\RenderDoc}. If not found we fall back to
 * {@code System.loadLibrary("renderdoc")}.
 */
public class RenderDoc {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RenderDoc");
    /**
     * Set to true as soon as a native library loads, and set again after GetAPI succeeds; cleared
     * when loading or GetAPI fails and by removeHooks. It can therefore be true briefly before
     * renderDocAPI is assigned, which is why the helpers test renderDocAPI itself.
     */
    private static volatile boolean renderDocAPIAvailable = false;

    /* -------------------------------------------------------------------------
     *  API version constant – mirrors the one in renderdoc_app.h
     * ---------------------------------------------------------------------- */
    private static final int RENDERDOC_API_VERSION_1_6_0 = 10600;

    /* -------------------------------------------------------------------------
     *  Internal state
     * ---------------------------------------------------------------------- */
    private static volatile RenderDoc_API_1_6_0 renderDocAPI;

    /**
     * RenderDocCaptureScope.tryCapture checks this before any capture work and hands back its
     * no-op handle when it is false.
     */
    public static boolean isRenderDocAPIAvailable() {
        return renderDocAPIAvailable;
    }

    /**
     * Returns at once when the flag is already set, so repeated calls after a successful load do
     * nothing.
     */
    public static void tryLoad() {
        if (renderDocAPIAvailable) {
            return;
        }

        // When RENDERDOC_CAPOPTS or RENDERDOC_CAPFILE is set, no library is loaded or configured
        // here and the flag stays false.
        if (isExternallyCaptured()) {
            LOGGER.info("External RenderDoc capture detected; skipping in-app attach.");
            return;
        }

        // Only loads the binary and sets the flag; the function table is fetched afterwards
        // through RenderDocLibrary.
        loadRenderDocLibrary();
        if (!renderDocAPIAvailable) {
            return;
        }

        /* 1. Get API ------------------------------------------------------- */
        PointerByReference p = new PointerByReference();
        // The version goes in as an integer code, 10600 for 1.6.0; a zero result or a null table
        // address counts as failure.
        int ok = RenderDocLibrary.INSTANCE.RENDERDOC_GetAPI(RENDERDOC_API_VERSION_1_6_0, p);
        if (ok == 0 || p.getValue() == null) {
            LOGGER.info("GetAPI failed – running without RD");
            renderDocAPIAvailable = false;
            return;
        }
        // The table is wrapped before any option call, because every later step in this method
        // goes through renderDocAPI.
        renderDocAPI = new RenderDoc_API_1_6_0(p.getValue());
        renderDocAPIAvailable = true;

        IntByReference M = new IntByReference();
        IntByReference m = new IntByReference();
        IntByReference pch = new IntByReference();
        // Queries the version the library actually provides, with each part written through its
        // own reference; the result is used only for the log line.
        renderDocAPI.GetAPIVersion.invoke(M, m, pch);
        LOGGER.info("API initialised: " + M.getValue() + "." + m.getValue() + "." + pch.getValue());

        /* 2. Defaults ------------------------------------------------------ */
        int overlayMask = RenderDoc_API_1_6_0.Overlay_FrameRate
                | RenderDoc_API_1_6_0.Overlay_FrameNumber;
        // This toggles only the Overlay_Enabled bit from the wish flag. The next call then ORs in
        // frame rate and frame number (0x2 | 0x4 = 0x6), so those two bits are set even when the
        // overlay itself is off.
        setOverlayEnabled(WishFlags.isRenderdocOverlay());
        enableOverlayMask(overlayMask);

        // Base path for capture files; RenderDocCaptureScope replaces it with a per-scope path
        // before each of its captures.
        renderDocAPI.SetCaptureFilePathTemplate.invoke(WishFlags.getRenderdocCapturePath());

        /* 4. Hotkeys – F12 ------------------------------------------------- */
        setCaptureKeys(RenderDoc_API_1_6_0.Key_F12);

        /* 5. Extra options ------------------------------------------------- */
        renderDocAPI.SetCaptureOptionU32.invoke(
                RenderDoc_API_1_6_0.Option_APIValidation,
                WishFlags.isRenderdocApiValidation() ? 1 : 0);
        renderDocAPI.SetCaptureOptionU32.invoke(
                RenderDoc_API_1_6_0.Option_DebugOutputMute,
                WishFlags.isRenderdocDebugOutputMute() ? 1 : 0);
        // Read once because it drives both the native option and the callstack provider start
        // further down.
        boolean captureCallstacks = WishFlags.isRenderdocCaptureCallstacks();
        renderDocAPI.SetCaptureOptionU32.invoke(
                RenderDoc_API_1_6_0.Option_CaptureCallstacks, captureCallstacks ? 1 : 0);
        renderDocAPI.SetCaptureOptionU32.invoke(
                RenderDoc_API_1_6_0.Option_CaptureCallstacksOnlyDraws,
                WishFlags.isRenderdocCallstacksOnlyDraws() ? 1 : 0);
        renderDocAPI.SetCaptureOptionU32.invoke(
                RenderDoc_API_1_6_0.Option_RefAllResources,
                WishFlags.isRenderdocRefAllResources() ? 1 : 0);
        renderDocAPI.SetCaptureOptionU32.invoke(
                RenderDoc_API_1_6_0.Option_VerifyBufferAccess,
                WishFlags.isRenderdocVerifyBufferAccess() ? 1 : 0);

        // A zero or negative value leaves the library's own setting untouched; a positive value is
        // passed through unchanged.
        int softMemoryLimit = WishFlags.getRenderdocSoftMemoryLimitMb();
        if (softMemoryLimit > 0) {
            renderDocAPI.SetCaptureOptionU32.invoke(
                    RenderDoc_API_1_6_0.Option_SoftMemoryLimit, softMemoryLimit);
        }
        // Same rule as the memory limit: only a positive value is sent.
        int debuggerDelay = WishFlags.getRenderdocDelayForDebugger();
        if (debuggerDelay > 0) {
            renderDocAPI.SetCaptureOptionU32.invoke(
                    RenderDoc_API_1_6_0.Option_DelayForDebugger, debuggerDelay);
        }

        // The provider starts only when callstacks were requested; a failed start is logged, and
        // the capture setup is kept.
        if (captureCallstacks) {
            ExternalCallstackProvider provider = ExternalCallstackProvider.getInstance();
            if (provider.initialize()) {
                LOGGER.info("External callstack provider ready for RenderDoc");
            } else {
                LOGGER.warn(
                        "External callstack provider failed to initialize - Java callstacks will not be available in RenderDoc");
            }
        }
    }

    /**
     * Stops the callstack provider first, then detaches. It also works when nothing was loaded,
     * because a null API just skips the native call.
     */
    public static void removeHooks() {
        ExternalCallstackProvider provider = ExternalCallstackProvider.getInstance();
        if (provider.isRunning()) {
            provider.shutdown();
        }

        // The shared reference is cleared before the native RemoveHooks call, so helpers on other
        // threads see null and stop calling into the table; the local copy still allows the final
        // call.
        RenderDoc_API_1_6_0 api = renderDocAPI;
        renderDocAPI = null;
        renderDocAPIAvailable = false;
        if (api != null) {
            api.RemoveHooks.invoke();
        }
        LOGGER.info("RenderDoc hooks removed");
    }

    /* -------------------------------------------------------------------------
     *  Capture helpers
     * ---------------------------------------------------------------------- */
    public static RenderDoc_API_1_6_0 getRenderDocAPI() {
        // Null until tryLoad succeeds, and again after removeHooks.
        return renderDocAPI;
    }

    public static void captureNextFrame() {
        if (renderDocAPI != null) {
            renderDocAPI.TriggerCapture.invoke();
        }
    }

    public static boolean startCapture() {
        if (renderDocAPI != null) {
            renderDocAPI.StartFrameCapture.invoke(null, null);
            return true;
        }
        return false;
    }

    public static boolean endCapture() {
        // True only when EndFrameCapture reports 1; false without an API or on any other result.
        return renderDocAPI != null
                && renderDocAPI.EndFrameCapture.invoke(null, null) == 1;
    }

    public static void showReplay() {
        if (renderDocAPI != null) {
            // Passes 1 as connectTargetControl and no extra command line.
            renderDocAPI.LaunchReplayUI.invoke(1, null);
        }
    }

    /* -------------------------------------------------------------------------
     *  Overlay helpers
     * ---------------------------------------------------------------------- */

    public static void setOverlayEnabled(boolean enabled) {
        if (enabled) {
            enableOverlayMask(RenderDoc_API_1_6_0.Overlay_Enabled);
        } else {
            disableOverlayMask(RenderDoc_API_1_6_0.Overlay_Enabled);
        }
    }

    public static void enableOverlayMask(int mask) {
        if (renderDocAPI == null) {
            return;
        }
        // An AND mask of -1 keeps every current bit, and the OR mask then sets the requested ones.
        renderDocAPI.MaskOverlayBits.invoke(-1, mask);
    }

    public static void disableOverlayMask(int mask) {
        if (renderDocAPI == null) {
            return;
        }
        // The AND mask ~mask clears just the requested bits, for example Overlay_Enabled 0x1 gives
        // 0xFFFFFFFE, and an OR mask of 0 adds nothing.
        renderDocAPI.MaskOverlayBits.invoke(~mask, 0);
    }

    /* -------------------------------------------------------------------------
     *  Misc helpers
     * ---------------------------------------------------------------------- */
    public static void setCaptureTemplate(String utf8PathTemplate) {
        // RenderDocCaptureScope calls this just before startCapture with paths such as
        // captures/Widget.Render_1.
        if (renderDocAPI != null) {
            renderDocAPI.SetCaptureFilePathTemplate.invoke(utf8PathTemplate);
        }
    }

    /**
     * Binds custom keys that trigger a capture instead of the default F12. Passing null/empty
     * unbinds all capture keys.
     *
     * @param renderdocKeys any of {@link net.selvotro.feather.renderer.debug.renderdoc.RenderDoc_API_1_6_0 Key_*}
     */
    public static void setCaptureKeys(int... renderdocKeys) {
        // The volatile field is read once so that a concurrent removeHooks cannot null it between
        // the check and the native calls.
        RenderDoc_API_1_6_0 api = renderDocAPI;
        if (api == null) {
            return;
        }

        if (renderdocKeys == null || renderdocKeys.length == 0) {
            // A null pointer with a count of 0 leaves no capture key bound.
            api.SetCaptureKeys.invoke(null, 0);
            return;
        }

        // Builds a native int array of four bytes per key: {Key_F12, Key_PrtScrn} needs 8 bytes,
        // with the second key written at offset 4.
        Memory keyBuffer = new Memory(renderdocKeys.length * 4L);
        for (int i = 0; i < renderdocKeys.length; i++) {
            keyBuffer.setInt(i * 4L, renderdocKeys[i]);
        }
        api.SetCaptureKeys.invoke(keyBuffer, renderdocKeys.length);
    }

    /* =====================================================================
     *  Internal helpers
     * =================================================================== */

    private static boolean isExternallyCaptured() {
        // The presence of either variable is enough; their values are never read.
        return System.getenv("RENDERDOC_CAPOPTS") != null
                || System.getenv("RENDERDOC_CAPFILE") != null;
    }

    /* ---------------------------------------------------------------------
     *  Robust RenderDoc loading
     * ------------------------------------------------------------------- */

    /**
     * Triple-safe loader.
     *
     * <ol>
     *   <li>Respect an explicit {@code RENDERDOC_HOME} environment variable if set.</li>
     *   <li>On Windows, look for any installed RenderDoc in the usual Program Files folders.</li>
     *   <li>Finally, rely on {@code System.loadLibrary("renderdoc")} (<b>required on Linux</b>).</li>
     * </ol>
     */
    private static void loadRenderDocLibrary() {
        // 1. Explicit override -----------------------------------------------------------------
        String rdHome = System.getenv("RENDERDOC_HOME");
        // A blank value is treated the same as an unset one.
        if (rdHome != null && !rdHome.isBlank()) {
            Path full = null;
            // Windows expects the DLL directly in the home folder and Linux expects it under lib;
            // on any other platform full stays null and this step is skipped.
            if (Platform2.isWindows()) {
                full = Paths.get(rdHome, "renderdoc.dll");
            } else if (Platform2.isLinux()) {
                full = Paths.get(rdHome, "lib", "librenderdoc.so");
            }
            if (full != null && tryLoad(full)) return;
        }

        // 2. Stock install locations (Windows only) --------------------------------------------
        if (Platform2.isWindows()) {
            // ProgramFiles is tried before ProgramFiles(x86), and a missing variable skips that
            // root.
            String pf = System.getenv("ProgramFiles");
            if (pf != null) {
                Path dll = Paths.get(pf, "RenderDoc", "renderdoc.dll");
                if (tryLoad(dll)) return;
            }
            String pf86 = System.getenv("ProgramFiles(x86)");
            if (pf86 != null) {
                Path dll86 = Paths.get(pf86, "RenderDoc", "renderdoc.dll");
                if (tryLoad(dll86)) return;
            }
        }

        // 3. Fall back to the regular loader ---------------------------------------------------
        try {
            // Searches java.library.path for the platform-mapped name, such as renderdoc.dll on
            // Windows or librenderdoc.so on Linux.
            System.loadLibrary("renderdoc");
            renderDocAPIAvailable = true;
        } catch (UnsatisfiedLinkError ignored) {
            renderDocAPIAvailable = false;
        }
    }

    private static boolean tryLoad(Path dllPath) {
        try {
            // System.load needs an absolute path, hence toAbsolutePath. A missing or unloadable
            // file throws UnsatisfiedLinkError, which is logged and turned into false so the
            // caller moves on to the next location.
            System.load(dllPath.toAbsolutePath().toString());
            renderDocAPIAvailable = true;
            LOGGER.info("Loaded from " + dllPath);
            return true;
        } catch (UnsatisfiedLinkError e) {
            LOGGER.info("Failed to load " + dllPath + ": " + e.getMessage());
            return false;
        }
    }
}
