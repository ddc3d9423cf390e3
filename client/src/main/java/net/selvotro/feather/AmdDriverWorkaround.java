package net.selvotro.feather;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;

/**
 * Runs an action with the current process' command line temporarily cleared for AMD drivers,
 * unless Sodium's own AMD driver workaround is present.
 */
public final class AmdDriverWorkaround {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("AMDDriverWorkaround");
    /**
     * Whether Sodium's AMD driver workaround is present; if so, the work is left to it to avoid a
     * command line conflict.
     */
    private static final boolean sodiumWorkaroundDetected = detectSodiumWorkaround();

    private AmdDriverWorkaround() {
        throw new UnsupportedOperationException();
    }

    /** Probes for Sodium's workaround class without initializing it. */
    private static boolean detectSodiumWorkaround() {
        if (!CpuRenderAheadLimit.isSodiumLoaded()) {
            return false;
        }
        try {
            Class.forName(
                "net.caffeinemc.mods.sodium.client.compatibility.workarounds.amd.AmdWorkarounds",
                false,
                AmdDriverWorkaround.class.getClassLoader()
            );
            logger.info(
                "Sodium AMD driver workaround detected; deferring to it to avoid a command line " +
                    "conflict");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * {@code true} when we should apply the workaround: Sodium's workaround is absent, an AMD GPU
     * is present and the native command line is available.
     */
    public static boolean isWorkaroundNeeded() {
        // The cached flag is checked first, so the GPU and native probes run only when Sodium's
        // workaround is absent.
        return !sodiumWorkaroundDetected
            && GpuVendorDetector.isAmdGpuPresent()
            && CommandLineBuffer.isSupported();
    }

    /**
     * Run {@code action} with the current process' command line cleared, then unconditionally
     * restore it. Without the workaround, {@code action} simply runs.
     *
     * @param <T> the return type of {@code action}
     * @param action the code to run with the workaround active
     * @return whatever {@code action} returns
     */
    public static <T> T runWithWorkaround(Supplier<T> action) {
        if (!isWorkaroundNeeded()) {
            return action.get();
        }

        // Capture runs before the try. If it throws, neither clear nor restore runs; once inside,
        // restore runs even when clearOriginal or the action throws.
        CommandLineBuffer.copyCommandLine();
        try {
            CommandLineBuffer.blankCommandLine();
            return action.get();
        } finally {
            CommandLineBuffer.restoreCommandLine();
        }
    }
}
