/*
 * Loads the RenderDoc library into the process and obtains its 1.6.0 function table, which is kept
 * in a static field. Every public capture method checks that field for null before calling through
 * it. tryLoad also sets the overlay, capture path, keys and options, then starts the
 * ExternalCallstackProvider. removeHooks stops the provider and drops the table.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.selvotro.feather.Platform2;
import net.selvotro.feather.DevLog;

import org.apache.logging.log4j.Logger;

public class RenderDoc {

    private static final Logger LOGGER = DevLog.getLogger("RenderDoc");
    /**
     * Volatile, so a write made on one thread is seen by the others.
     */
    private static volatile boolean renderDocAPIAvailable = false;
    private static volatile RenderDoc_API_1_6_0 renderDocAPI;

    public static boolean isRenderDocAPIAvailable() {
        return renderDocAPIAvailable;
    }

    public static void tryLoad() {
        // Returns early once the API is available. A failed attempt leaves the flag false, so
        // calling again retries the whole load.
        if (renderDocAPIAvailable) return;

        int bits = Native.POINTER_SIZE; // 8 on x64
        // Sets renderDocAPIAvailable only according to whether the DLL loaded; the function table
        // is requested next.
        loadRenderDocLibrary();
        if (!renderDocAPIAvailable) return;

        PointerByReference outApi = new PointerByReference();
        // A zero return and a null table pointer both count as failure, and the flag is set back
        // to false.
        if (RenderDocLibrary.INSTANCE.RENDERDOC_GetAPI(10600 /*1.6.0*/, outApi) == 0 || outApi.getValue() == null) {
            LOGGER.info("GetAPI failed – running without RD");
            renderDocAPIAvailable = false;
            return;
        }
        renderDocAPI = new RenderDoc_API_1_6_0(outApi.getValue());
        renderDocAPIAvailable = true;

        IntByReference major = new IntByReference();
        IntByReference minor = new IntByReference();
        IntByReference patch = new IntByReference();
        renderDocAPI.GetAPIVersion.invoke(major, minor, patch);
        LOGGER.info("API initialised: " + major.getValue() + "." + minor.getValue() + "." + patch.getValue());

        // Clears the overlay bit with value 1, then sets the bits with values 2 and 4 (mask 6 = 2
        // + 4).
        setOverlayEnabled(false);
        enableOverlayMask(6);

        renderDocAPI.SetCaptureFilePathTemplate.invoke("captures/feather");
        setCaptureKeys(272);
        renderDocAPI.SetCaptureOptionU32.invoke(2, 1);
        renderDocAPI.SetCaptureOptionU32.invoke(11, 0);
        renderDocAPI.SetCaptureOptionU32.invoke(3, 1);
        renderDocAPI.SetCaptureOptionU32.invoke(4, 0);

        // Initialize external callstack provider for RenderDoc integration
        if (ExternalCallstackProvider.getInstance().initialize()) {
            LOGGER.info("External callstack provider ready for RenderDoc");
        } else {
            LOGGER.warn("External callstack provider failed to initialize - Java callstacks will not be available in RenderDoc");
        }
    }

    /**
     * Stops the callstack provider first, then clears both static fields before calling
     * RemoveHooks. Capture methods called afterwards see null and do nothing.
     */
    public static void removeHooks() {
        ExternalCallstackProvider provider = ExternalCallstackProvider.getInstance();
        if (provider.isRunning()) {
            provider.shutdown();
        }

        RenderDoc_API_1_6_0 temp = renderDocAPI;
        renderDocAPI = null;
        renderDocAPIAvailable = false;
        if (temp != null) {
            temp.RemoveHooks.invoke();
        }
        LOGGER.info("RenderDoc hooks removed");
    }

    public static RenderDoc_API_1_6_0 getRenderDocAPI() {
        return renderDocAPI;
    }

    public static void captureNextFrame() {
        if (renderDocAPI != null) renderDocAPI.TriggerCapture.invoke();
    }

    /**
     * Returns true whenever the API is present, without reporting whether a capture began.
     * endCapture returns true only when EndFrameCapture returns 1.
     */
    public static boolean startCapture() {
        if (renderDocAPI != null) {
            renderDocAPI.StartFrameCapture.invoke(null, null);
            return true;
        }
        return false;
    }

    public static boolean endCapture() {
        return renderDocAPI != null && renderDocAPI.EndFrameCapture.invoke(null, null) == 1;
    }

    public static void showReplay() {
        if (renderDocAPI != null) renderDocAPI.LaunchReplayUI.invoke(1, null);
    }

    public static void setOverlayEnabled(boolean enabled) {
        if (enabled) enableOverlayMask(1);
        else disableOverlayMask(1);
    }

    /**
     * MaskOverlayBits takes an AND mask, then an OR mask. AND with all ones keeps every bit, and
     * OR adds the given ones; mask 6 sets the bits with values 2 and 4.
     */
    public static void enableOverlayMask(int mask) {
        if (renderDocAPI == null) return;
        renderDocAPI.MaskOverlayBits.invoke(0xffffffff, mask);
    }

    /**
     * AND with ~mask clears the given bits and OR 0 adds none, so mask 1 clears only the lowest
     * bit.
     */
    public static void disableOverlayMask(int mask) {
        if (renderDocAPI == null) return;
        renderDocAPI.MaskOverlayBits.invoke(~mask, 0);
    }

    public static void setCaptureTemplate(String template) {
        if (renderDocAPI != null) renderDocAPI.SetCaptureFilePathTemplate.invoke(template);
    }

    /**
     * Copies the key codes into native memory at four bytes each; three keys take 12 bytes, at
     * offsets 0, 4 and 8. A null or empty array passes a null pointer and a count of 0.
     */
    public static void setCaptureKeys(int... keys) {
        // Read once into a local, so a concurrent removeHooks cannot null the field between the
        // check and the calls.
        RenderDoc_API_1_6_0 api = renderDocAPI;
        if (api == null) return;

        if (keys == null || keys.length == 0) {
            api.SetCaptureKeys.invoke(null, 0);
            return;
        }

        Memory mem = new Memory(keys.length * 4L);
        for (int i = 0; i < keys.length; i++) {
            mem.setInt(i * 4L, keys[i]);
        }
        api.SetCaptureKeys.invoke(mem, keys.length);
    }

    /**
     * Search order: RENDERDOC_HOME (blank ignored), then Program Files and Program Files (x86)
     * when Platform2.isWindows(), then the JVM library path. The first successful load wins.
     */
    private static void loadRenderDocLibrary() {
        String renderDocHome = System.getenv("RENDERDOC_HOME");
        if (renderDocHome != null && !renderDocHome.isBlank()) {
            if (tryLoad(Paths.get(renderDocHome, "renderdoc.dll"))) return;
        }

        if (Platform2.isWindows()) {
            String pf = System.getenv("ProgramFiles");
            if (pf != null && tryLoad(Paths.get(pf, "RenderDoc", "renderdoc.dll"))) return;
            String pf86 = System.getenv("ProgramFiles(x86)");
            if (pf86 != null && tryLoad(Paths.get(pf86, "RenderDoc", "renderdoc.dll"))) return;
        }

        try {
            // Last resort: the JVM searches its library path for the platform's file name for
            // renderdoc, such as renderdoc.dll on Windows.
            System.loadLibrary("renderdoc");
            renderDocAPIAvailable = true;
        } catch (UnsatisfiedLinkError ignored) {
            renderDocAPIAvailable = false;
        }
    }

    /**
     * System.load needs an absolute path, hence toAbsolutePath. A missing or unloadable file
     * raises UnsatisfiedLinkError, which is logged, and false sends the caller on to the next
     * location.
     */
    private static boolean tryLoad(Path dllPath) {
        try {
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
