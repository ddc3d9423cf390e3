package net.selvotro.feather;

import java.util.Locale;
import java.util.function.IntFunction;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies a native library load failure from its throwable message.
 *
 * <p>{@link #fromMessage(String, IntFunction)} takes the error-code-to-message lookup as a
 * parameter, so the matching does not depend on a particular lookup.
 */
public final class NativeLoadError {

    public enum FailureCause {
        /** An Application Control policy blocked the DLL from loading. */
        APP_CONTROL("appcontrol"),
        /** The DLL is held open by another process. */
        FILE_IN_USE("file_in_use"),
        /** A dependent DLL is missing. */
        MISSING_DEPENDENCIES("missing_dependencies"),
        /** The file is not a valid Win32 image. */
        BAD_IMAGE("bad_image"),
        /** No recognisable signal. */
        OTHER("other");

        private final String tag;

        FailureCause(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * These codes are checked in array order before any other code, and the first match is the one
     * reported. Only 4551 and 4553 have English fallbacks, so 4556 and 4559 match only through the
     * system text.
     */
    static final int[] APP_CONTROL_CODES = {4556, 4559, 4553, 4551};
    /**
     * This policy code is also classed as APP_CONTROL.
     */
    static final int ACCESS_DISABLED_BY_POLICY = 1260;
    static final int SHARING_VIOLATION = 32;
    static final int MOD_NOT_FOUND = 126;
    static final int BAD_EXE_FORMAT = 193;

    /**
     * Each entry pairs a decimal code with a text searched as a substring. This lets English
     * messages match whatever the system language.
     */
    private static final String[][] ENGLISH_MESSAGES = {
        {"4551", "An Application Control policy has blocked this file"},
        {"4553", "The Application Control policy is either not signed or is signed by a non-trusted signer"},
        {"1260", "This program is blocked by group policy"},
        {"32",   "The process cannot access the file because it is being used by another process"},
        {"126",  "The specified module could not be found"},
        {"193",  "is not a valid Win32 application"}
    };

    private final FailureCause cause;
    private final int win32Error;

    private NativeLoadError(FailureCause cause, int win32Error) {
        this.cause = cause;
        this.win32Error = win32Error;
    }

    public FailureCause getCause() {
        return cause;
    }

    /** The matched Windows error code, or 0 when no code matched. */
    public int getWin32Error() {
        return win32Error;
    }

    public static NativeLoadError fromThrowable(Throwable throwable) {
        return fromMessage(throwable.getMessage(), WindowsCodeIntegrity::formatWinError);
    }

    /**
     * @param systemErrorText resolves a Windows error code to the local system message;
     *     may return null when unavailable
     */
    static NativeLoadError fromMessage(@Nullable String message, IntFunction<String> systemErrorText) {
        // A null or empty message gives OTHER with code 0.
        if (message == null || message.isEmpty()) {
            return new NativeLoadError(FailureCause.OTHER, 0);
        }
        for (int code : APP_CONTROL_CODES) {
            if (matchesCode(message, code, systemErrorText)) {
                return new NativeLoadError(FailureCause.APP_CONTROL, code);
            }
        }

        // Order decides which cause wins when a message carries several signals. Code 126 is
        // checked last, after the JVM texts.
        if (matchesCode(message, ACCESS_DISABLED_BY_POLICY, systemErrorText)) {
            return new NativeLoadError(FailureCause.APP_CONTROL, ACCESS_DISABLED_BY_POLICY);
        }
        if (matchesCode(message, SHARING_VIOLATION, systemErrorText)) {
            return new NativeLoadError(FailureCause.FILE_IN_USE, SHARING_VIOLATION);
        }
        if (matchesCode(message, BAD_EXE_FORMAT, systemErrorText)) {
            return new NativeLoadError(FailureCause.BAD_IMAGE, BAD_EXE_FORMAT);
        }

        // Fallbacks on the JVM's own English load-failure texts.
        if (message.contains("Can't find dependent libraries")) {
            // Reported as 126 even though the match came from the JVM text.
            return new NativeLoadError(FailureCause.MISSING_DEPENDENCIES, MOD_NOT_FOUND);
        }
        if (message.contains("Can't load this .dll")
            || message.contains("Can't load IA 32-bit .dll")
            || message.contains("Can't load AMD 64-bit .dll")
            || message.contains("Can't load ARM")) {
            return new NativeLoadError(FailureCause.BAD_IMAGE, BAD_EXE_FORMAT);
        }

        if (matchesCode(message, MOD_NOT_FOUND, systemErrorText)) {
            return new NativeLoadError(FailureCause.MISSING_DEPENDENCIES, MOD_NOT_FOUND);
        }
        return new NativeLoadError(FailureCause.OTHER, 0);
    }

    private static boolean matchesCode(String message, int code, IntFunction<String> systemErrorText) {
        // A null lookup result, or a text shorter than 8 characters after trimming, skips the
        // local match.
        String local = trimTrailingPunctuation(systemErrorText.apply(code));
        if (local != null && message.contains(local)) {
            return true;
        }
        for (String[] english : ENGLISH_MESSAGES) {
            if (english[0].equals(Integer.toString(code)) && message.contains(english[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips trailing periods, line breaks and spaces; returns null when fewer than
     * 8 characters remain, so very short texts do not match by accident.
     */
    @Nullable
    static String trimTrailingPunctuation(@Nullable String text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0) {
            char last = text.charAt(end - 1);
            if (last == '.' || last == '\r' || last == '\n' || last == ' ' || last == '\u3002') {
                end--;
            } else {
                break;
            }
        }
        return end < 8 ? null : text.substring(0, end);
    }

    public static String getSystemLanguage() {
        return WindowsCodeIntegrity.getPolicyState();
    }

    /**
     * Only the major part of os.version counts. For example, "6.1" gives true and "10.0" gives
     * false. Non-Windows systems and unparseable versions give false.
     */
    public static boolean isWindowsBelow10() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (!name.startsWith("windows")) {
            return false;
        }
        String version = System.getProperty("os.version", "");
        int dot = version.indexOf('.');
        try {
            return Integer.parseInt(dot < 0 ? version : version.substring(0, dot)) < 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
