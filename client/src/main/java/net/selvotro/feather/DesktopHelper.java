package net.selvotro.feather;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Provides methods to interact with the OS.
 */
public final class DesktopHelper {
    private DesktopHelper() {
        throw new AssertionError();
    }

    /**
     * Must stay above devNull: static fields initialize in textual order, and devNull calls
     * isWindows(), which would otherwise compare against null and choose /dev/null on Windows.
     */
    private static final OsType osType = OsType.get();

    /**
     * @return {@code true} if the OS is Windows
     */
    public static boolean isWindows() {
        return osType == OsType.WINDOWS;
    }

    /**
     * @return {@code true} if the OS is Linux
     */
    public static boolean isLinux() {
        return osType == OsType.LINUX;
    }

    /**
     * @return {@code true} if the OS is macOS
     */
    public static boolean isMacOs() {
        return osType == OsType.MACOS;
    }

    /**
     * Tries to open the provided {@code uri} in the default browser, falling back to the system's open command.
     *
     * @return {@code true} if the provided {@code uri} was opened
     */
    public static boolean openUri(final URI uri) {
        // The Desktop browse action is tried first; the OS command runs only when Desktop is
        // unsupported or browse throws.
        return tryBrowseUri(uri) || openWithSystem(uri.toString());
    }

    /**
     * Lets Java {@link Desktop} open the provided {@code file} in a standard program,
     * falling back to the system's open command.
     *
     * @return {@code true} if the provided file could be opened
     */
    public static boolean openFile(File file) {
        return tryOpenFile(file) || openWithSystem(file.getPath());
    }

    private static boolean openWithSystem(final String uri) {
        return osType.open(uri);
    }

    private static boolean tryOpenFile(final File file) {
        Desktop desktop = getSupportedDesktop(Desktop.Action.OPEN);

        if (desktop != null) {
            try {
                // An IOException is swallowed so openFile can fall back to the OS open command.
                desktop.open(file);
                return true;
            } catch (final IOException ignored) {
            }
        }

        return false;
    }

    private static boolean tryBrowseUri(final URI uri) {
        Desktop desktop = getSupportedDesktop(Desktop.Action.BROWSE);

        if (desktop != null) {
            try {
                desktop.browse(uri);
                return true;
            } catch (final IOException ignored) {
            }
        }

        return false;
    }

    private static Desktop getSupportedDesktop(final Desktop.Action action) {
        if (!Desktop.isDesktopSupported()) {
            return null;
        }

        final Desktop desktop = Desktop.getDesktop();

        if (!desktop.isSupported(action)) {
            return null;
        }

        return desktop;
    }

    enum OsType {
        WINDOWS("explorer"),
        LINUX("xdg-open"),
        MACOS("open");

        private final String command;

        OsType(final String command) {
            this.command = command;
        }

        boolean open(final String uri) {
            return runSilently(this.command, uri);
        }

        static OsType get() {
            final String name = getOsName();

            if (name != null) {
                // Detection is by prefix of os.name, so "Linux", "LINUX", "Mac OS X" and "Windows
                // 11" all match.
                if (name.startsWith("Linux") || name.startsWith("LINUX")) {
                    return LINUX;
                } else if (name.startsWith("Mac")) {
                    return MACOS;
                } else if (name.startsWith("Windows")) {
                    return WINDOWS;
                }
            }

            // Also reached when os.name is unreadable. Since get() runs from a static initializer,
            // this surfaces as ExceptionInInitializerError on first use of DesktopHelper.
            throw new IllegalStateException("Unable to detect OS");
        }

        private static String getOsName() {
            try {
                return System.getProperty("os.name");
            } catch (final SecurityException e) {
                return null;
            }
        }
    }

    private static final File devNull = new File(isWindows() ? "NUL" : "/dev/null");

    static boolean runSilently(String... command) {
        try {
            // The result is whether the process is still running right after start; its exit
            // status is never waited for.
            return new ProcessBuilder(command)
                    .redirectInput(devNull)
                    .redirectOutput(devNull)
                    .redirectError(devNull)
                    .start()
                    .isAlive();
        } catch (IOException e) {
            return false;
        }
    }

    public static String getClipboard() {
        return class_310.method_1551().field_1774.method_1460();
    }

    public static void setClipboard(String message) {
        class_310.method_1551().field_1774.method_1455(message);
    }

    public static long getTimeNanos() {
        // glfwGetTime() returns seconds as a double; 1.5 gives 1_500_000_000 here and 1500 in
        // getTimeMillis. The cast truncates fractions.
        return (long) (GLFW.glfwGetTime() * 1_000_000_000D);
    }

    public static long getTimeMillis() {
        return (long) (GLFW.glfwGetTime() * 1_000);
    }
}
