/*
 * Reads the code integrity policy value VerifiedAndReputablePolicyState from HKEY_LOCAL_MACHINE
 * and formats Win32 error codes through JNA, returning null or "unknown" off Windows or on any
 * failure.
 */
package net.selvotro.feather;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

final class WindowsCodeIntegrity {
    /**
     * A missing os.name becomes an empty string, which counts as not Windows.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    private static final String POLICY_KEY_PATH = "SYSTEM\\CurrentControlSet\\Control\\CI\\Policy";
    private static final String POLICY_VALUE_NAME = "VerifiedAndReputablePolicyState";

    private WindowsCodeIntegrity() {
    }

    @Nullable
    static String formatWinError(int code) {
        if (!IS_WINDOWS) {
            return null;
        }

        // Throwable is caught, so errors as well as exceptions, such as native library load
        // failures, end in null.
        try {
            return Kernel32Util.formatMessage(code);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static String getPolicyState() {
        if (!IS_WINDOWS) {
            return "unknown";
        }

        try {
            if (!Advapi32Util.registryValueExists(
                    WinReg.HKEY_LOCAL_MACHINE,
                    POLICY_KEY_PATH,
                    POLICY_VALUE_NAME
            )) {
                return "unknown";
            }

            // Only 0, 1 and 2 are mapped; any other value, such as 3, gives "unknown", as does a
            // missing value or a failed read.
            return switch (Advapi32Util.registryGetIntValue(
                    WinReg.HKEY_LOCAL_MACHINE,
                    POLICY_KEY_PATH,
                    POLICY_VALUE_NAME
            )) {
                case 0 -> "off";
                case 1 -> "on";
                case 2 -> "evaluation";
                default -> "unknown";
            };
        } catch (Throwable ignored) {
            return "unknown";
        }
    }
}
