package net.selvotro.feather;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

public final class Platform2 {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Platform");

    /**
     * Resolved at class initialization. An unrecognized OS makes get() throw, so Platform2 fails
     * to initialize. NULL_SINK reads os through isWindows(), so this field must stay declared
     * above it.
     */
    private static final OsType os = OsType.get();

    private Platform2() {
        // Thrown so that even a reflective instantiation fails.
        throw new AssertionError();
    }

    /** @return {@code true} if the current platform is Windows */
    public static boolean isWindows() {
        return os == OsType.WINDOWS;
    }

    /** @return {@code true} if the current platform is Linux */
    public static boolean isLinux() {
        return os == OsType.LINUX;
    }

    /** @return {@code true} if the current platform is macOS */
    public static boolean isMacOS() {
        return os == OsType.MACOS;
    }

    /**
     * Opens a URI in the default platform handler (e.g. opens a HTTP in the default browser application)
     *
     * @apiNote This is not guaranteed to succeed, nor is it guaranteed to have a visible effect
     *
     * @param uri the URI to open
     * @return {@code true} if the operation is successful
     */
    public static boolean openUri(URI uri) {
        // AWT may be unavailable at runtime; treat that like any other failed attempt
        // and fall back to the OS command
        try {
            // LinkageError covers AWT classes or natives that cannot load. Either that or a false
            // return falls through to the OS command.
            if (tryBrowse(uri))
                return true;
        } catch (LinkageError exception) {
            LOGGER.warn("AWT browsing unavailable; using the system handler", exception);
        }

        return runCommand(os.browseCommand(uri.toASCIIString()));
    }

    public static boolean openFile(File file) {
        try {
            if (tryOpenFile(file))
                return true;
        } catch (LinkageError exception) {
            LOGGER.warn("AWT file opening unavailable; using the system handler", exception);
        }

        // For example, on Linux this runs {"xdg-open", path}.
        return runCommand(os.openCommand(file.getPath()));
    }

    /**
     * Opens a file using {@link Desktop#open(File)}
     *
     * @param file the file to open
     * @return {@code true} if the operation is successful
     */
    private static boolean tryOpenFile(File file) {
        Desktop desktop = getDesktop(Desktop.Action.OPEN);
        if (desktop != null) {
            try {
                desktop.open(file);
                return true;
            } catch (IOException e) {
                // Returning false lets openFile fall back to the system command.
                return false;
            }
        }
        return false;
    }

    /**
     * Opens a URI using {@link Desktop#browse(URI)}
     *
     * @param path the URI to open
     * @return {@code true} if the operation is successful
     */
    private static boolean tryBrowse(URI path) {
        Desktop desktop = getDesktop(Desktop.Action.BROWSE);
        if (desktop != null) {
            try {
                // On failure only the URI's host and the exception type are logged.
                desktop.browse(path);
                return true;
            } catch (IOException exception) {
                // the caller falls back to the system command
                LOGGER.warn("AWT couldn't open a link to {} ({}); using the system handler", path.getHost(),
                        exception.getClass().getSimpleName());
                return false;
            }
        }
        return false;
    }

    /**
     * Obtains a {@link Desktop} as long as both the provided action and that the platform supports it
     *
     * @param action the action to use with the desktop instance
     * @return a new desktop instance with the provided action,
     *         or {@code null} if the platform does not support the action
     *         or the {@link Desktop} API entirely
     */
    private static Desktop getDesktop(Desktop.Action action) {
        // Desktop.getDesktop throws when the desktop API is unsupported, so this check must come
        // first.
        if (!Desktop.isDesktopSupported())
            return null;

        final Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(action))
            return null;

        return desktop;
    }

    /** The portable "discard this stream" sink: {@code NUL} on Windows, {@code /dev/null} elsewhere */
    private static final File NULL_SINK = new File(isWindows() ? "NUL" : "/dev/null");

    /**
     * Runs a system command with all of its streams redirected to a null sink.
     *
     * @return {@code true} if the process is still running or has exited with code 0
     */
    private static boolean runCommand(final String... command) {
        try {
            // All three streams go to the null sink, so no pipe is left unread and the child
            // cannot stall on output nobody drains.
            final Process process = new ProcessBuilder(command)
                    .redirectInput(NULL_SINK)
                    .redirectOutput(NULL_SINK)
                    .redirectError(NULL_SINK)
                    .start();

            // Checked right after start, so a handler that is still running counts as success.
            // exitValue is read only once the process has ended, where it cannot throw.
            return process.isAlive() || process.exitValue() == 0;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * @return The current clipboard text
     */
    public static String getClipboardText() {
        return class_310.method_1551().field_1774.method_1460();
    }

    /**
     * Sets the platform clipboard's contents to the provided string
     *
     * @param data the data to set as the clipboard
     */
    public static void setClipboardText(String data) {
        class_310.method_1551().field_1774.method_1455(data);
    }

    public static long nanos() {
        return System.nanoTime();
    }

    public static long millis() {
        // Monotonic milliseconds for measuring intervals, not wall-clock time since the epoch.
        return System.nanoTime() / 1000000L;
    }

    enum OsType {

        WINDOWS(new String[]{"rundll32", "url.dll,FileProtocolHandler"}, "explorer"),
        LINUX(new String[]{"xdg-open"}, "xdg-open"),
        MACOS(new String[]{"open"}, "open");

        private final String[] browseCommand;
        private final String openCommand;

        OsType(String[] browseCommand, String openCommand) {
            this.browseCommand = browseCommand;
            this.openCommand = openCommand;
        }

        /** @return the command that opens {@code url} in the default handler */
        String[] browseCommand(String url) {
            // Copies the template so the shared enum array is never modified. For example, WINDOWS
            // gives {"rundll32", "url.dll,FileProtocolHandler", url}.
            String[] command = Arrays.copyOf(this.browseCommand, this.browseCommand.length + 1);
            command[this.browseCommand.length] = url;

            return command;
        }

        /** @return the command that opens a file or folder in its default handler */
        String[] openCommand(String path) {
            return new String[] { this.openCommand, path };
        }

        // prefix matching lets the OS name carry any suffix
        static OsType get() {
            final String osName = getOsName();

            if (osName != null) {
                // Linux is matched in two spellings. Any name not matched here reaches the
                // exception below.
                if (osName.startsWith("Linux") || osName.startsWith("LINUX")) {
                    return LINUX;
                } else if (osName.startsWith("Mac")) {
                    return MACOS;
                } else if (osName.startsWith("Windows")) {
                    return WINDOWS;
                }
            }

            throw new IllegalStateException("Unable to detect OS");
        }

        private static String getOsName() {
            try {
                return System.getProperty("os.name");
            } catch (SecurityException exception) {
                // A denied property read is treated as an unknown OS and ends in the
                // IllegalStateException.
                return null;
            }
        }
    }

}
