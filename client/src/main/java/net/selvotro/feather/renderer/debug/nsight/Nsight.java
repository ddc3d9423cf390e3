/*
 * Loads the Nsight Graphics injection DLL through JNA on Windows, picks the first installation and
 * its frame debugger activity, and injects it into the running process. The static available flag
 * is set only by a successful tryLoad. That flag gates captureNextFrame, and removeHooks only
 * clears it. findDll searches Program Files for the newest SDK version's DLL that matches the JVM
 * architecture.
 */
package net.selvotro.feather.renderer.debug.nsight;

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

import net.selvotro.feather.Platform2;
import net.selvotro.feather.DevLog;
import net.selvotro.feather.renderer.debug.nsight.NGFX.Activity;
import net.selvotro.feather.renderer.debug.nsight.NGFX.Installation;

import org.apache.logging.log4j.Logger;

public final class Nsight {
    private static final Logger LOGGER = DevLog.getLogger("Nsight");

    private static final String DLL_NAME = "NGFX_Injection.dll";

    private static boolean available;
    private static NGFX lib;
    private static Installation install;
    private static Activity selectedActivity;

    public static boolean tryLoad() {
        // Once injection has succeeded, later calls return early, so injection runs at most once
        // until removeHooks clears the flag.
        if (available) return true;

        if (!Platform2.isWindows()) {
            return false;
        }

        Path dllPath = findDll();
        if (dllPath == null) return false;

        lib = Native.load(dllPath.toString(), NGFX.class);

        // The first call passes null, so the library fills in only the count. That count sizes the
        // JNA array before the second call fills the entries.
        IntByReference count = new IntByReference();
        lib.NGFX_Injection_EnumerateInstallations(count, null);
        if (count.getValue() == 0) return false;

        // toArray lays out count structures in one contiguous native block. The first element's
        // address is what the native call receives, and only that first installation is used
        // afterwards.
        install = ((Installation[]) new Installation().toArray(count.getValue()))[0];
        lib.NGFX_Injection_EnumerateInstallations(count, install);

        IntByReference activityCount = new IntByReference();
        lib.NGFX_Injection_EnumerateActivities(install, activityCount, null);
        Activity[] activities = (Activity[]) new Activity().toArray(activityCount.getValue());
        // The activity query uses the same two-step pattern. Passing activities[0] hands over the
        // start of the contiguous block, so every entry is filled before the stream filters them.
        lib.NGFX_Injection_EnumerateActivities(install, activityCount, activities[0]);

        selectedActivity = Arrays.stream(activities)
                .filter(a -> a.type == NGFX.NGFX_INJECTION_ACTIVITY_FRAME_DEBUGGER)
                .findFirst()
                .orElse(null);
        // An installation without a frame debugger activity makes tryLoad return false without
        // injecting.
        if (selectedActivity == null) return false;

        // Any result code other than OK leaves available false, so captureNextFrame stays a no-op.
        available = lib.NGFX_Injection_InjectToProcess(install, selectedActivity) == NGFX.NGFX_INJECTION_RESULT_OK;

        if (available) {
            LOGGER.info("Injection successful");
            LOGGER.info("Installation: {}.{}.{}, {}",
                    install.versionMajor,
                    install.versionMinor,
                    install.versionPatch,
                    install.installationPath);
            if (selectedActivity != null) {
                LOGGER.info("Activity: " + selectedActivity.description);
                LOGGER.info("Activity type: " + selectedActivity.type);
            }
        } else {
            LOGGER.info("Injection failed");
        }

        return available;
    }

    public static void captureNextFrame() {
        if (available) {
            lib.NGFX_Injection_ExecuteActivityCommand();
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Only the flag is cleared, so a later tryLoad runs the whole load and injection again.
     */
    public static void removeHooks() {
        available = false;
    }

    private static Path findDll() {
        Path root = Paths.get(System.getenv("ProgramFiles"), "NVIDIA Corporation");
        if (!Files.isDirectory(root)) return null;

        // An os.arch value containing 64, such as amd64, selects the x64 folder; any other value
        // selects x86.
        String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT).contains("64") ? "x64" : "x86";

        try (DirectoryStream<Path> nsightDirs = Files.newDirectoryStream(root, "Nsight Graphics*")) {
            for (Path nsightDir : nsightDirs) {
                Path sdks = nsightDir.resolve("SDKs");
                if (!Files.isDirectory(sdks)) continue;
                try (DirectoryStream<Path> sdkDirs = Files.newDirectoryStream(sdks, "NsightGraphicsSDK*")) {
                    for (Path sdkDir : sdkDirs) {
                        List<Path> versions = new ArrayList<>();
                        try (DirectoryStream<Path> versionStream = Files.newDirectoryStream(sdkDir)) {
                            for (Path v : versionStream) {
                                if (Files.isDirectory(v)) versions.add(v);
                            }
                        }
                        // newest version first
                        versions.sort((a, b) -> {
                            // Version folder names are compared numerically part by part, with
                            // missing parts treated as zero. For example, 2023.3.1 sorts before
                            // 2023.2 because 3 is greater than 2 in the second part.
                            String[] pa = a.getFileName().toString().split("\\.");
                            String[] pb = b.getFileName().toString().split("\\.");
                            for (int i = 0, n = Math.max(pa.length, pb.length); i < n; i++) {
                                int va = i < pa.length ? parseInt(pa[i]) : 0;
                                int vb = i < pb.length ? parseInt(pb[i]) : 0;
                                if (va != vb) return Integer.compare(vb, va);
                            }
                            return 0;
                        });
                        // The first version folder holding lib/<arch>/DLL wins, so the newest
                        // matching version is preferred.
                        for (Path v : versions) {
                            Path dll = v.resolve("lib").resolve(arch).resolve(DLL_NAME);
                            if (Files.isRegularFile(dll)) return dll;
                        }
                        // As a fallback, this SDK folder is walked for any file with the DLL's
                        // name, ignoring case and architecture.
                        try (Stream<Path> walk = Files.walk(sdkDir)) {
                            Optional<Path> only = walk.filter(p -> p.getFileName().toString().equalsIgnoreCase(DLL_NAME)).findFirst();
                            if (only.isPresent()) return only.get();
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // An I/O failure anywhere in the search ends it with null, the same as finding nothing.
        return null;
    }

    /**
     * Non-numeric version parts count as zero, so those folders sort as oldest.
     */
    private static int parseInt(final String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
