package gg.telvavio.lwjgl;

import java.util.Locale;

public final class Os {
    /**
     * Read once from the os.name property; macOS reports names starting with "Mac".
     */
    private static final boolean MAC_OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    private Os() {}
    public static boolean isMacOS() { return MAC_OS; }
}
