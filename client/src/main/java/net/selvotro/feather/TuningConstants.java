/*
 * Holds shared numeric tuning values as public static fields that are not final, so any code can
 * reassign them at runtime.
 */
package net.selvotro.feather;

public class TuningConstants {
    public static int MIN_SIZE = 1;
    public static int SMALL_SIZE = 10;
    public static int MEDIUM_SIZE = 50;
    /**
     * It has the same value as MEDIUM_SIZE.
     */
    public static int LARGE_SIZE = 50;
    public static int MAX_SIZE = 100;

    public static int COUNT_LIMIT = 10;
    public static int TIMEOUT_SECONDS = 60;

    public static int SHORT_DELAY_MS = 1500;
    public static int MEDIUM_DELAY_MS = 2000;
    public static int LONG_DELAY_MS = 3000;
    public static int VERY_LONG_DELAY_MS = 5000;
}
