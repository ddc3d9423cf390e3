package net.selvotro.feather;

/**
 * Plain mutable statics with no synchronization, so writers on different threads must coordinate
 * themselves.
 */
public class RenderStats {

    public static int frameCounter = 0;
    public static int drawCounter = 0;
    public static boolean dirty = false;
}
