package net.selvotro.feather;

import java.util.function.Supplier;

/**
 * Temporarily blanks the process command line returned by
 * {@code GetCommandLineA} while a native call runs, on Windows systems with
 * an AMD GPU, and restores it afterwards.
 */
public final class NativeCallGuard {

    private NativeCallGuard() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns whether the guard applies: an AMD GPU was detected and the
     * {@code GetCommandLine} procedures are available.
     */
    public static boolean isNativeCallSafe() {
        return AmdGpuDetector.isAmdPresent()
                && CommandLineBuffer.isSupported();
    }

    /**
     * Runs the supplier with the command line blanked and restores it on
     * exit. If the guard does not apply, the supplier is run directly.
     */
    public static <T> T runGuarded(Supplier<T> runnable) {
        // When the guard does not apply, no native memory is touched.
        if (!isNativeCallSafe()) {
            return runnable.get();
        } else {
            // The result is ignored. If no copy was made, blank and restore do nothing and the
            // supplier still runs.
            CommandLineBuffer.copyCommandLine();

            try {
                CommandLineBuffer.blankCommandLine();
                return runnable.get();
            } finally {
                // Runs even when the supplier throws. Restoring also frees the copy, so each
                // guarded call copies afresh.
                CommandLineBuffer.restoreCommandLine();
            }
        }
    }

}
