/*
 * Decides once per process whether the Skija native library can be loaded, caching the answer in a
 * three-state field. isAvailable runs detection lazily under a lock; detection honors a disable
 * property, points skija.library.path at a directory found on java.library.path, and loads the
 * natives with retries for file-in-use failures. On failure it logs, reports to Sentry and shows a
 * notice, and the negative result is kept, so loading is not tried again.
 */
package net.selvotro.feather;

import io.github.humbleui.skija.impl.Architecture;
import io.github.humbleui.skija.impl.Library;
import io.github.humbleui.skija.impl.OperatingSystem;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class SkiaBackend {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("SkiaRuntime");
    private static final String backendFlag = "wish.flow.skia";
    private static final String libraryPathProperty = "skija.library.path";
    private static final String libraryFileName = System.mapLibraryName("skija");
    private static final int MAX_LOAD_RETRIES = 3;

    private static final Object initLock = new Object();

    /**
     * 0 means not yet checked, 1 loaded, -1 failed; volatile so the lock-free read sees the stored
     * result.
     */
    private static volatile int availability;

    private SkiaBackend() {
    }

    public static boolean isAvailable() {
        int current = availability;
        // Fast path without the lock; the second check inside the lock lets only one thread run
        // detection.
        if (current != 0) {
            return current > 0;
        }
        synchronized (initLock) {
            if (availability == 0) {
                availability = detectBackend() ? 1 : -1;
            }
            return availability > 0;
        }
    }

    public static boolean isSupportedPlatform() {
        return true;
    }

    private static boolean detectBackend() {
        if (!isSupportedPlatform()) {
            return false;
        }

        // Only the exact string "false" disables the backend; any other value or no value goes on
        // to load.
        if ("false".equals(System.getProperty(backendFlag))) {
            logger.info("Skia backend disabled by -D{}=false", backendFlag);
            return false;
        }

        try {
            configureLibraryPath();
            loadNativesWithRetry();
            logger.info("Skia backend available");
            return true;
        } catch (Throwable throwable) {
            NativeLoadError failure = NativeLoadError.fromThrowable(throwable);
            logger.error("Skia natives failed to load ({}), flow stays on the legacy renderer",
                    failure.getCause().getTag(), throwable);
            reportLoadFailure(throwable, failure);
            // Kept in its own try so a failing notice cannot change the outcome or hide the
            // original failure.
            try {
                NativeUiFailureNotifier.notifyFailure(failure);
            } catch (Throwable noticeFailure) {
                logger.error("Could not show the Skia natives notice", noticeFailure);
            }
            return false;
        }
    }

    private static void loadNativesWithRetry() {
        // Retries only UnsatisfiedLinkError classified as FILE_IN_USE, at most 3 times after the
        // first attempt, sleeping 250, 500 and 1000 ms.
        for (int attempt = 0; ; attempt++) {
            try {
                Library.load();
                if (attempt > 0) {
                    logger.info("Skia natives loaded on retry {}", attempt);
                    SentryReporter.addCategorizedBreadcrumb("natives", "skija.dll loaded on retry " + attempt);
                }
                return;
            } catch (UnsatisfiedLinkError error) {
                if (attempt < MAX_LOAD_RETRIES
                        && NativeLoadError.fromThrowable(error).getCause() == NativeLoadError.FailureCause.FILE_IN_USE) {
                    logger.warn("skija.dll is in use by another process, retrying ({})", error.getMessage());
                    try {
                        Thread.sleep(250L << attempt);
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag and rethrows the link error, so detection
                        // fails instead of waiting further.
                        Thread.currentThread().interrupt();
                        throw error;
                    }
                    continue;
                }
                throw error;
            }
        }
    }

    private static void reportLoadFailure(Throwable throwable, NativeLoadError failure) {
        String cause = failure.getCause().getTag();
        String smartAppControl = NativeLoadError.getSystemLanguage();
        SentryReporter.captureThrowable(throwable, scope -> {
            scope.setTag("context", "flow Skia natives");
            scope.setTag("native_blocked", libraryFileName);
            scope.setTag("native_failure", cause);
            scope.setTag("win32_error", Integer.toString(failure.getWin32Error()));
            scope.setTag("smart_app_control", smartAppControl);
            if (failure.getCause() == NativeLoadError.FailureCause.APP_CONTROL) {
                scope.setTag("policy", "appcontrol");
            }
            // The fingerprint groups reports by library file name and failure cause.
            scope.setFingerprint(Arrays.asList("native-load-failure", libraryFileName, cause));
        });
    }


    private static void configureLibraryPath() {
        // An explicitly set skija.library.path wins; when no directory is found the property stays
        // unset.
        if (System.getProperty(libraryPathProperty) != null) {
            return;
        }

        File directory = findNativeDirectory(System.getProperty("java.library.path", ""));
        if (directory == null) {
            return;
        }

        logger.info("Using Skija natives from {}", directory);
        System.setProperty(libraryPathProperty, directory.getAbsolutePath());
    }

    @Nullable
    static File findNativeDirectory(String libraryPath) {
        String platform = "io/github/humbleui/skija/"
                + OperatingSystem.CURRENT.name().toLowerCase(Locale.ROOT) + "/"
                + Architecture.CURRENT.name().toLowerCase(Locale.ROOT);
        String library = System.mapLibraryName("skija");

        for (String entry : libraryPath.split(File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            File nested = new File(entry, platform);
            if (new File(nested, library).isFile()) {
                return nested;
            }
            if (new File(entry, library).isFile()) {
                return new File(entry);
            }
        }

        return null;
    }
}
