package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.windows.DISPLAY_DEVICE;
import org.lwjgl.system.windows.User32;
import org.lwjgl.system.windows.WinBase;

/**
 * Detection runs once during class initialisation. Every native failure is swallowed and counts as
 * no AMD GPU.
 */
final class AmdGpuDetector {

    private static final long enumAdaptersProc;
    private static final long queryAdapterInfoProc;
    private static final long closeAdapterProc;
    private static final boolean hasD3dkmtProcs;

    public static final int kmtQueryTypeA = 8;
    public static final int kmtQueryTypeB = 15;

    private static final boolean amdPresent;

    static {
        long enumAdaptersProcLocal = 0L;
        long queryAdapterInfoProcLocal = 0L;
        long closeAdapterProcLocal = 0L;
        boolean hasD3dkmtProcsLocal = false;

        // Procedures are resolved only on Windows, loading gdi32 if it is not already in the
        // process. All three must resolve, otherwise detection falls back to display devices.
        if (DesktopHelper.isWindows()) {
            try {
                long mh = WinBase.GetModuleHandle("gdi32");
                if (mh == 0L)
                {
                    mh = WinBase.LoadLibrary("gdi32");
                }

                if (mh != 0L) {
                    enumAdaptersProcLocal = WinBase.GetProcAddress(mh, "D3DKMTEnumAdapters2");
                    queryAdapterInfoProcLocal = WinBase.GetProcAddress(mh, "D3DKMTQueryAdapterInfo");
                    closeAdapterProcLocal = WinBase.GetProcAddress(mh, "D3DKMTCloseAdapter");

                    hasD3dkmtProcsLocal =
                            enumAdaptersProcLocal != 0L && queryAdapterInfoProcLocal != 0L && closeAdapterProcLocal != 0L;
                }
            } catch (Throwable ignored) {}
        }

        // Locals are assigned first because a static final may be assigned only once, which a
        // try/catch assigning directly would not allow.
        enumAdaptersProc = enumAdaptersProcLocal;
        queryAdapterInfoProc = queryAdapterInfoProcLocal;
        closeAdapterProc = closeAdapterProcLocal;
        hasD3dkmtProcs = hasD3dkmtProcsLocal;

        // Must follow the assignments above, because detectAmd reads the resolved procedures.
        amdPresent = detectAmd();
    }

    private AmdGpuDetector() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns whether an AMD GPU is present in the system.
     *
     * <p>This is computed once when the class is initialised, so a later
     * change of GPU is not detected.
     */
    public static boolean isAmdPresent() {
        return amdPresent;
    }

    private static boolean detectAmd() {
        if (!DesktopHelper.isWindows()) {
            return false;
        }

        if (hasD3dkmtProcs) {
            return detectAmdViaD3dkmt();
        } else {
            return detectAmdViaDisplayDevices();
        }
    }

    private static boolean detectAmdViaD3dkmt() {
        boolean result = false;

        try (MemoryStack mem = MemoryStack.stackPush()) {
            EntryStruct enumArgs = EntryStruct.allocateOnStack(mem);
            // First call only learns the adapter count. The second passes an array of that many
            // entries to be filled.
            if (JNI.callPI(enumArgs.address(), enumAdaptersProc) != 0) {
                return false;
            }

            int numAdapters = enumArgs.getCount();
            if (numAdapters == 0) {
                return false;
            }

            enumArgs.setCount(numAdapters);
            enumArgs.setEntries(KmtAdapterStruct.allocArray(numAdapters, mem));

            if (JNI.callPI(enumArgs.address(), enumAdaptersProc) != 0) {
                return false;
            }

            // Only the count reported by the second call is used from here on.
            int totalAdapters = enumArgs.getCount();
            if (totalAdapters == 0 || enumArgs.getEntriesAddress() == 0L) {
                return false;
            }

            KmtAdapterStruct.KmtAdapterBuffer adapters = enumArgs.getEntry(totalAdapters);

            try {
                for (int i = 0; i < totalAdapters; ++i) {
                    String vendorName = getAdapterName(adapters.get(i).getAdapterHandle());
                    if (isAmdVendorString(vendorName)) {
                        result = true;
                        break;
                    }
                }
            } finally {
                // Every enumerated adapter is closed, even after an early match or an exception
                // during the name lookup.
                for (int i = 0; i < totalAdapters; ++i) {
                    try {
                        JNI.callPI(adapters.get(i).address(), closeAdapterProc);
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}

        return result;
    }

    /**
     * Returns null when either query fails or the flags check rejects the adapter. The same query
     * struct is reused, with only the query type and output buffer swapped.
     */
    private static String getAdapterName(int adapterHandle) {
        try (MemoryStack mem = MemoryStack.stackPush()) {
            MixedStruct queryStruct = MixedStruct.allocateOnStack(mem);
            FlagsStruct adapterFlags = FlagsStruct.allocate(mem);

            queryStruct.setFirstInt(adapterHandle);
            queryStruct.setSecondInt(kmtQueryTypeB);
            queryStruct.setPointer(adapterFlags.address());
            queryStruct.setFourthInt(FlagsStruct.SIZEOF);

            if (JNI.callPI(queryStruct.address(), queryAdapterInfoProc) != 0) {
                return null;
            }

            int flags = adapterFlags.getFlags();

            // Only adapters with bit 0 set and bits 2 and 11 clear have their name read.
            if ((
                    FlagsStruct.hasEnabled(flags) &&
                    !FlagsStruct.hasLocked(flags) &&
                    !FlagsStruct.hasHidden(flags)
            ) == false) {
                return null;
            }

            PathPanel pathPanel = PathPanel.allocateOnStack(mem);
            queryStruct.setSecondInt(kmtQueryTypeA);
            queryStruct.setPointer(pathPanel.address());
            queryStruct.setFourthInt(PathPanel.STRUCT_SIZE);
            if (JNI.callPI(queryStruct.address(), queryAdapterInfoProc) != 0) {
                return null;
            }

            return pathPanel.getName();
        }
    }

    private static boolean detectAmdViaDisplayDevices() {
        try (MemoryStack mem = MemoryStack.stackPush()) {
            DISPLAY_DEVICE displayDevice = DISPLAY_DEVICE.callocStack(mem);
            // cb must hold the struct size before EnumDisplayDevices is called, as the Win32 API
            // requires. Devices are then walked by index until the call returns false.
            displayDevice.cb(DISPLAY_DEVICE.SIZEOF);

            int i = 0;
            while (User32.EnumDisplayDevices((ByteBuffer) null, i, displayDevice, 0)) {
                String deviceString = displayDevice.DeviceStringString();
                String deviceId = displayDevice.DeviceIDString();

                if (isAmdVendorString(deviceString)) {
                    return true;
                }

                if (deviceId.contains("VEN_1002")) { // AMD vendor ID
                    return true;
                }

                i++;
            }
        } catch (Throwable ignored) {}

        return false;
    }

    /**
     * Case-insensitive substring match, so "Radeon RX" matches through "RADEON".
     */
    private static boolean isAmdVendorString(String name) {
        if (name == null) {
            return false;
        }

        String upper = name.toUpperCase();

        return upper.contains("AMD") || upper.contains("ATI") || upper.contains("RADEON");
    }
}
