/*
 * Works out once, when the class is first loaded, whether an AMD graphics adapter is present, and
 * keeps that answer for isAmdGpuPresent. On Windows the static initializer looks up three D3DKMT
 * functions in gdi32. If all three are found, it lists the adapters and asks each one first for
 * its type flags and then for its registry string. Otherwise it walks the User32 display devices
 * and checks each device string and device ID. Both paths match through isAmdDeviceString, and
 * every native failure or thrown error ends in false instead of propagating.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.windows.DISPLAY_DEVICE;
import org.lwjgl.system.windows.User32;
import org.lwjgl.system.windows.WinBase;

final class GpuVendorDetector {

    // D3DKMTQueryAdapterInfo query types.
    public static final int REGISTRY_QUERY_TYPE = 8;         // Query driver registry info
    public static final int ADAPTER_TYPE_QUERY_TYPE = 15;    // Query adapter type/flags

    /**
     * Native function pointers looked up in gdi32; each one stays 0 when it isn't found or the
     * platform isn't Windows.
     */
    private static final long enumAdaptersProc;

    private static final long queryAdapterInfoProc;

    private static final long closeAdapterProc;

    /**
     * True only when all three pointers were found; this is what picks the adapter path in
     * detectAmdGpu.
     */
    private static final boolean adapterApiAvailable;

    /**
     * Set once at the end of the static initializer, so a hardware change after class loading is
     * never seen.
     */
    private static final boolean amdGpuPresent;

    private GpuVendorDetector() {
        // Throwing here means the class can't be instantiated, even through reflection on this
        // constructor.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true if an AMD GPU is present on the system.
     */
    public static boolean isAmdGpuPresent() {
        return amdGpuPresent;
    }

    private static boolean detectAmdGpu() {
        if (!Platform2.isWindows()) {
            return false;
        }
        if (adapterApiAvailable) {
            return detectAmdViaAdapters();
        }
        return detectAmdViaDisplayDevices();
    }

    private static boolean detectAmdViaAdapters() {
        boolean foundAMD = false;
        try {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                BufferInfoStruct enumAdapters = BufferInfoStruct.malloc(stack);

                // The first call is used only to read back an adapter count, and a nonzero status
                // gives up with false.
                int status = JNI.callPI(enumAdapters.address(), enumAdaptersProc);
                if (status != 0) {
                    return false;
                }

                int numAdapters = enumAdapters.getCount();
                if (numAdapters == 0) {
                    return false;
                }

                enumAdapters.setCount(numAdapters);
                // A zeroed array sized to that count is attached and the call is repeated; the
                // count is then read again, and only that many entries are read.
                enumAdapters.setBuffer(LayoutStruct.callocStack(numAdapters, stack));

                status = JNI.callPI(enumAdapters.address(), enumAdaptersProc);
                if (status != 0) {
                    return false;
                }

                numAdapters = enumAdapters.getCount();
                if (numAdapters == 0 || enumAdapters.getBufferAddress() == 0) {
                    return false;
                }

                LayoutStruct.LayoutStructBuffer adapters = enumAdapters.getBuffer(numAdapters);

                try {
                    for (int iii = 0; iii < numAdapters; iii++) {
                        LayoutStruct adapterInfo = adapters.get(iii);
                        String adapterString = readAdapterString(adapterInfo.getField0());

                        if (isAmdDeviceString(adapterString)) {
                            foundAMD = true;
                            break;
                        }
                    }
                } finally {
                    // This runs even after the search loop breaks at the first AMD match, so every
                    // listed adapter gets a close call. Each close failure is swallowed so the
                    // remaining adapters are still closed.
                    for (int iii = 0; iii < numAdapters; iii++) {
                        try {
                            JNI.callPI(adapters.get(iii).address(), closeAdapterProc);
                        } catch (Throwable ignored) {}
                    }
                }
            }

            return foundAMD;
        } catch (Throwable ignored) {
        }

        // Reached only when a Throwable escapes; it returns whatever foundAMD held at that moment.
        return foundAMD;
    }

    private static String readAdapterString(int adapterHandle) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            NativeLayoutStruct queryAdapterInfo = NativeLayoutStruct.allocate(stack);
            FlagsStruct adapterType = FlagsStruct.allocate(stack);

            // One query struct serves both queries: the adapter handle stays, while the query
            // type, output pointer and output size are swapped.
            queryAdapterInfo.withFirst(adapterHandle);
            queryAdapterInfo.withSecond(ADAPTER_TYPE_QUERY_TYPE);
            queryAdapterInfo.withPointer(adapterType.address());
            queryAdapterInfo.withFourth(FlagsStruct.SIZEOF);

            int status = JNI.callPI(queryAdapterInfo.address(), queryAdapterInfoProc);
            if (status != 0) {
                return null;
            }

            int value = adapterType.getFlags();
            // An adapter that fails this flag test yields null, which isAmdDeviceString treats as
            // not AMD, so it is never counted.
            boolean isRenderingGpu = FlagsStruct.hasEnabled(value)
                    && !FlagsStruct.hasLocked(value)
                    && !FlagsStruct.hasHidden(value);

            if (!isRenderingGpu) return null;

            WideStringStruct registryInfo = WideStringStruct.allocate(stack);
            queryAdapterInfo.withSecond(REGISTRY_QUERY_TYPE);
            queryAdapterInfo.withPointer(registryInfo.address());
            queryAdapterInfo.withFourth(WideStringStruct.SIZE);

            status = JNI.callPI(queryAdapterInfo.address(), queryAdapterInfoProc);
            if (status != 0) {
                return null;
            }

            return registryInfo.readString();
        }
    }

    private static boolean detectAmdViaDisplayDevices() {
        try {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                DISPLAY_DEVICE displayDevice = DISPLAY_DEVICE.calloc(stack);
                // EnumDisplayDevices needs cb set to the struct size before it will fill the
                // struct.
                displayDevice.cb(DISPLAY_DEVICE.SIZEOF);

                // Indices start at 0 with a null device name, and the loop stops at the first
                // index for which EnumDisplayDevices returns false.
                for (int iii = 0; User32.EnumDisplayDevices((ByteBuffer) null, iii, displayDevice, 0); iii++) {
                    String deviceString = displayDevice.DeviceStringString();
                    String deviceId = displayDevice.DeviceIDString();

                    if (isAmdDeviceString(deviceString)) {
                        return true;
                    }

                    // If the description doesn't match, the device ID is checked for the vendor
                    // token VEN_1002.
                    if (deviceId.contains("VEN_1002")) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    // Validate if a string represents an AMD device
    private static boolean isAmdDeviceString(String deviceString) {
        if (deviceString == null) return false;
        // Upper-cases with the default locale and then matches substrings, for example "Radeon RX"
        // becomes "RADEON RX" and matches RADEON.
        String upper = deviceString.toUpperCase();
        return upper.contains("AMD")
                || upper.contains("ATI")
                || upper.contains("RADEON");
    }

    static {
        long enumAdapters = 0;
        long queryAdapterInfo = 0;
        long closeAdapter = 0;
        boolean isAvailable = false;

        if (Platform2.isWindows()) {
            try {
                // Uses gdi32 if it is already loaded, and loads it otherwise.
                long gdi32 = WinBase.GetModuleHandle("gdi32");
                if (gdi32 == 0) {
                    gdi32 = WinBase.LoadLibrary("gdi32");
                }

                if (gdi32 != 0) {
                    enumAdapters = WinBase.GetProcAddress(gdi32, "D3DKMTEnumAdapters2");
                    queryAdapterInfo = WinBase.GetProcAddress(gdi32, "D3DKMTQueryAdapterInfo");
                    closeAdapter = WinBase.GetProcAddress(gdi32, "D3DKMTCloseAdapter");

                    isAvailable = enumAdapters != 0 && queryAdapterInfo != 0 && closeAdapter != 0;
                }
            } catch (Throwable ignored) {
            }
        }

        enumAdaptersProc = enumAdapters;
        queryAdapterInfoProc = queryAdapterInfo;
        closeAdapterProc = closeAdapter;
        adapterApiAvailable = isAvailable;

        // This must stay after the four assignments above, because detectAmdGpu reads
        // adapterApiAvailable and the proc pointers, which would still be false and 0 if it ran
        // earlier.
        amdGpuPresent = detectAmdGpu();
    }
}
