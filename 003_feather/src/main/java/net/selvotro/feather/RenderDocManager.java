/*
 * Loads the RenderDoc native library, gets its API function table and wraps selected entries as
 * static helpers for captures, overlay bits, options, capture path and keys. init must run first:
 * it probes for the library, asks RenderDocLibrary for the table, stores it in api, then applies
 * fixed defaults. The other helpers that call through api, apart from shutdown, return quietly
 * while api is null. The shared initialized flag is set by the loader and then overwritten by the
 * API lookup result.
 */
package net.selvotro.feather;

import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.file.Path;
import java.nio.file.Paths;

public class RenderDocManager {

    /**
     * Set true by whichever loader step succeeds, then reset to false if the API lookup fails, so
     * after init it means both the library and the table are available.
     */
    private static boolean initialized = false;
    /**
     * Null until GetAPI succeeds; shutdown does not clear it.
     */
    private static GlCallbackTable api;

    public static boolean isInitialized() { return initialized; }

    public static void init() {
        // Only a fully successful earlier init makes this a no-op; after a failed attempt the
        // whole probe runs again.
        if (initialized) return;

        loadRenderDocLibrary();
        if (!initialized) return;

        PointerByReference pBy  = new PointerByReference();
        // First access to INSTANCE initialises the interface, which loads the library through JNA
        // by name; a zero result or a null out-pointer counts as failure.
        int result = RenderDocLibrary.INSTANCE.RENDERDOC_GetAPI(10600, pBy);
        if (result == 0 || pBy.getValue() == null) {
            FeatherLog.FeatherLogger.info("RenderDoc", "GetAPI failed \u2013 running without RD");
            initialized = false;
            return;
        }

        // The out-pointer addresses the native function table that GlCallbackTable wraps.
        api = new GlCallbackTable(pBy.getValue());
        initialized = true;

        IntByReference major = new IntByReference();
        IntByReference minor = new IntByReference();
        IntByReference patch = new IntByReference();
        api.queryIntTriple.query(major, minor, patch);
        FeatherLog.FeatherLogger.info("RenderDoc", "API initialised: "
                + major.getValue() + "." + minor.getValue() + "." + patch.getValue());

        // Perform some basic configuration
        // Clear overlay bit 1, then set overlay bits 2 and 4.
        setOverlayEnabled(false);
        enableOptions(6);

        // Configure a relative capture directory
        api.setCapturePath.set("captures/feather");

        // Sets the hotkey for capturing.
        api.writeIntByRefB.write(new IntByReference(272), 1);

        api.computeIntPair.compute(2, 1);
        api.computeIntPair.compute(11, 0);
    }

    public static void shutdown() {
        // Assumes init succeeded, as api is used directly here; afterwards initialized is false
        // but api stays set, so the other helpers still call through it.
        getApi().runVoidA.invoke();
        FeatherLog.FeatherLogger.info("RenderDoc", "RenderDoc hooks removed");
        initialized = false;
    }

    public static GlCallbackTable getApi() { return api; }

    // Trigger a capture
    public static void triggerCapture() {
        if (api != null) api.runVoidC.invoke();
    }

    // Start an explicit frame capture
    public static boolean startFrameCapture() {
        if (api != null) {
            // Both arguments are null; true means only that a table exists, not anything the call
            // reported.
            api.pointerIntPair.call(null, null);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFrameCapturing() {
        // True only when the call returns exactly 1; any other value, or no table, gives false.
        return api != null && api.pointerPairVisitorAlt.visit(null, null) == 1;
    }

    public static void toggleOverlay() {
        if (api != null) api.namedIntCall.apply(1, null);
    }

    public static void setOverlayEnabled(boolean enabled) {
        // Uses bit 1 through the option helpers, so enabling ORs it in and disabling masks it out.
        if (enabled) enableOptions(1);
        else disableOptions(1);
    }

    /** Enable (OR in) one or more option bits. */
    public static void enableOptions(int options) {
        if (api == null) return;
        // With current bits 1, enableOptions(6) gives (1 & -1) | 6 = 7; bits already set stay set.
        api.setIntPair.update(-1, options); // and-mask=all, or-mask=options
    }

    /** Disable (AND out) one or more option bits. */
    public static void disableOptions(int options) {
        if (api == null) return;
        // With current bits 7, disableOptions(1) gives (7 & ~1) | 0 = 6; passing 0 leaves every
        // bit unchanged.
        api.setIntPair.update(~options, 0); // and-mask=~options, or-mask=0
    }

    /**
     * Set the output path for captures.
     */
    public static void setCapturePath(String absolutePath) {
        if (api != null) api.setCapturePath.set(absolutePath);
    }

    public static void setCaptureKeys(int... keys) {
        if (api == null) return;
        // Null and an empty array both clear the list with a null pointer and a count of 0.
        if (keys == null || keys.length == 0) {
            // Clear the list – no keys.
            api.writeIntByRefB.write(null, 0);
            return;
        }
        // Four bytes per key: three keys need a 12-byte native block, written in order and passed
        // by pointer together with the key count.
        com.sun.jna.Memory keysMem = new com.sun.jna.Memory(4L * keys.length);
        keysMem.write(0, keys, 0, keys.length); // one int per key
        com.sun.jna.ptr.IntByReference keysArray = new com.sun.jna.ptr.IntByReference();
        keysArray.setPointer(keysMem);
        api.writeIntByRefB.write(keysArray, keys.length);
    }

    private static void loadRenderDocLibrary() {
        // 1. If RENDERDOC_HOME is explicitly set, use that
        String home = System.getenv("RENDERDOC_HOME");
        if (home != null && !home.isBlank()) {
            Path dll = Paths.get(home, "renderdoc.dll");
            if (tryLoadLibrary(dll)) return;
        }

        // 2. On Windows: probe the standard install locations
        if (DesktopHelper.isWindows()) {
            String[] roots = {
                    System.getenv("ProgramFiles"), // C:\Program Files
                    System.getenv("ProgramFiles(x86)")  // C:\Program Files (x86)
            };
            for (String root : roots) {
                // Unset variables are skipped rather than joined into a path.
                if (root == null) continue;
                Path dll = Paths.get(root, "RenderDoc", "renderdoc.dll");
                if (tryLoadLibrary(dll)) return;
            }
        }

        // 3. Last resort: rely on the standard PATH/library search
        try {
            // Searches java.library.path for the platform-mapped name; on failure initialized ends
            // false, which makes init return early.
            System.loadLibrary("renderdoc");
            initialized = true;
        } catch (UnsatisfiedLinkError e) {
            initialized = false;
        }
    }

    /**
     * Sets initialized and returns true on success; an UnsatisfiedLinkError is logged and reported
     * as false, so the caller moves on to the next location.
     */
    private static boolean tryLoadLibrary(Path dll) {
        try {
            System.load(dll.toAbsolutePath().toString());
            initialized = true;
            FeatherLog.FeatherLogger.info("RenderDoc", "Loaded from " + dll);
            return true;
        } catch (UnsatisfiedLinkError e) {
            FeatherLog.FeatherLogger.info("RenderDoc", "Failed to load " + dll + ": " + e.getMessage());
            return false;
        }
    }
}
