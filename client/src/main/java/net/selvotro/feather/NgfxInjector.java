/*
 * Injects the Nsight Graphics injection library into the running process on Windows. inject finds
 * NGFX_Injection.dll under Program Files, loads it through JNA as DriverLibrary, enumerates
 * installations and then activities with count-then-fill calls, picks one activity and asks the
 * library to inject. The library, the chosen installation and the activity stay in static fields
 * for logging and shutdown. After a success the injected flag makes inject return true at once
 * until markNotInjected clears it.
 */
package net.selvotro.feather;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

public final class NgfxInjector {

    private static final String DLL_NAME = "NGFX_Injection.dll";
    /**
     * Changed only by the injection result and by markNotInjected.
     */
    private static boolean injected;
    private static DriverLibrary library;
    private static DriverLibrary.DriverInfo installInfo;
    private static DriverLibrary.DriverErrorInfo activity;

    public static boolean inject() {
        // An earlier success returns without touching the library again.
        if (injected) return true;
        if (!DesktopHelper.isWindows()) return false;

        // Locate NGFX_Injection.dll inside the Nsight Graphics SDK tree
        // Returns null if Nsight is not installed.
        Path dllPath = findInjectionDll();
        // No SDK found: returns false before anything is loaded.
        if (dllPath == null) return false;

        // Load the NGFX_Injection.dll library
        library = Native.load(dllPath.toString(), DriverLibrary.class);

        IntByReference deviceCount = new IntByReference();
        // Count pass: with a null buffer only deviceCount is written, and zero installations ends
        // here.
        library.enumerateInstallations(deviceCount, null);
        if (deviceCount.getValue() == 0) {
            return false;
        }

        installInfo = new DriverLibrary.DriverInfo();
        // Fill pass: deviceCount still holds the count, and one DriverInfo receives the
        // installation data used in every later call.
        library.enumerateInstallations(deviceCount, installInfo);

        IntByReference activityCount = new IntByReference();
        // Count pass for the activities of that installation.
        library.enumerateActivities(installInfo, activityCount, null);

        DriverLibrary.DriverErrorInfo errorInfo = new DriverLibrary.DriverErrorInfo();
        // toArray builds activityCount structures over one contiguous native block, so passing
        // ea[0] below hands the native side the start of the whole array.
        DriverLibrary.DriverErrorInfo[] ea = (DriverLibrary.DriverErrorInfo[]) errorInfo.toArray(activityCount.getValue());

        library.enumerateActivities(installInfo, activityCount, ea[0]);

        // Find the injection activity
        activity = Arrays.stream(ea)
                .filter(a -> a.type == 1)
                .findFirst()
                .orElse(null);

        // Holds the first entry whose type field is 1; with no such entry, injection is not
        // attempted.
        if (activity == null) {
            return false;
        }

        // Inject!
        int result = library.injectToProcess(installInfo, activity);
        // A return code of 0 counts as success; any other value leaves injected false and is only
        // logged.
        injected = result == 0;

        if (injected) {
            FeatherLog.FeatherLogger.info("Nsight", "Injection successful");
            FeatherLog.FeatherLogger.infoFormatted("Nsight", "Installation: {}.{}.{}, {}", installInfo.versionMajor, installInfo.versionMinor, installInfo.versionPatch, installInfo.installationPath);
            if (activity != null) {
                FeatherLog.FeatherLogger.info("Nsight", "Activity: " + activity.description);
                FeatherLog.FeatherLogger.info("Nsight", "Activity type: " + activity.type);
            }
        } else {
            FeatherLog.FeatherLogger.info("Nsight", "Injection failed");
        }

        return injected;
    }

    public static void shutdown() {
        if (injected) {
            // Calls the library's initialize entry; injected stays true, so a later inject still
            // returns at once.
            library.initialize();
        }
    }

    public static boolean isInjected() {
        return injected;
    }

    public static void markNotInjected() {
        // Clears only the flag, so the next inject repeats the search, load and enumeration.
        injected = false;
    }

    /**
     * Searches {@code C:\Program Files\NVIDIA Corporation\Nsight Graphics *} for an NsightGraphicsSDK version
     * subdirectory and returns the NGFX_Injection.dll path for the host architecture, falling back to a
     * recursive search of the SDK directory, {@code null} otherwise.
     */
    private static Path findInjectionDll() {
        // Only the ProgramFiles root is searched; without an NVIDIA Corporation directory the
        // result is null.
        Path nvidiaRoot = Paths.get(System.getenv("ProgramFiles"), "NVIDIA Corporation");
        if (!Files.isDirectory(nvidiaRoot)) return null;

        // Any os.arch containing 64, such as amd64, selects x64; anything else selects x86.
        boolean is64Bit = System.getProperty("os.arch").toLowerCase(Locale.ROOT).contains("64");
        String arch = is64Bit ? "x64" : "x86";

        try (DirectoryStream<Path> nsightDirs = Files.newDirectoryStream(nvidiaRoot, "Nsight Graphics*")) {
            for (Path nsightDir : nsightDirs) {
                Path sdksDir = nsightDir.resolve("SDKs");
                if (!Files.isDirectory(sdksDir)) continue;

                // Iterate every NsightGraphicsSDK*
                try (DirectoryStream<Path> sdkDirs = Files.newDirectoryStream(sdksDir, "NsightGraphicsSDK*")) {
                    for (Path sdkDir : sdkDirs) {
                        // Collect subdirs and sort by version descending

                        List<Path> subdirs = new ArrayList<>();
                        try (DirectoryStream<Path> additionalSubdirs = Files.newDirectoryStream(sdkDir)) {
                            for (Path s : additionalSubdirs) if (Files.isDirectory(s)) subdirs.add(s);
                        }

                        // Compares dot-separated parts as numbers, newest first: 2024.1 sorts
                        // before 2023.3.0 because 2024 > 2023, and 1.2 ties with 1.2.0 because
                        // missing parts count as 0.
                        subdirs.sort((a, b) -> {
                            String[] pa = a.getFileName().toString().split("\\.");
                            String[] pb = b.getFileName().toString().split("\\.");
                            int len = Math.max(pa.length, pb.length);
                            for (int i = 0; i < len; i++) {
                                int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
                                int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
                                if (va != vb) return Integer.compare(vb, va); // descending
                            }
                            return 0;
                        });

                        // Probe each subdir for lib/<arch>/NGFX_Injection.dll
                        for (Path sub : subdirs) {
                            Path dll = sub.resolve("lib").resolve(arch).resolve(DLL_NAME);
                            // The first hit in sorted order wins, so the newest version that has
                            // this architecture is used.
                            if (Files.isRegularFile(dll)) return dll;
                        }

                        // Used when no versioned subdirectory has the expected layout: the first
                        // file named NGFX_Injection.dll, ignoring case, at any depth and for any
                        // architecture, in walk order.
                        try (Stream<Path> walk = Files.walk(sdkDir)) {
                            Optional<Path> simulatedResult = walk.filter(
                                    p -> p.getFileName().toString().equalsIgnoreCase(DLL_NAME)).findFirst();
                            if (simulatedResult.isPresent()) {
                                return simulatedResult.get();
                            }
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        }

        // Also reached when an IOException stops the scan, because one catch covers the whole
        // search.
        return null;
    }

    private static int parseVersionPart(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Non-numeric parts such as beta count as 0, so they rank like missing parts.
            return 0;
        }
    }
}
