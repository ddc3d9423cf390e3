package net.selvotro.feather;

/**
 * Plain mutable statics with no synchronization, so writers on different threads must coordinate
 * themselves.
 */
public class RenderStats {

    public static int frameCounter = 0;
    public static int drawCounter = 0;
    public static boolean dirty = false;

    /** Whether scenes render through the capture pass, which records and reuses node geometry. */
    public static boolean enabled = true;
    /** Nodes rendered and subtrees replayed from cache in the last capture pass. */
    public static int renderedNodes = 0;
    public static int cachedNodes = 0;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void record(int rendered, int cached) {
        renderedNodes = rendered;
        cachedNodes = cached;
    }
}
