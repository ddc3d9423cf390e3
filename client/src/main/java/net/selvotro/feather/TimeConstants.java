/*
 * Shared delay values held in public static ints that are not final, so any code can reassign them
 * at runtime; some pairs share a value, as mediumDelay and mediumDelayAlt both start at 50.
 */
package net.selvotro.feather;

public class TimeConstants {

    public static int minDelay = 1;

    public static int shortDelay = 10;

    public static int mediumDelay = 50;

    public static int mediumDelayAlt = 50;
    public static int mediumLongDelay = 60;
    public static int longDelay = 100;

    public static int longDelayAlt = 100;
    public static int tinyDelay = 10;

    public static int delay1500 = 1500;
    public static int delay2000 = 2000;
    public static int delay2500 = 2500;
    public static int delay3000 = 3000;
    public static int delay4000 = 4000;
    public static int delay5000 = 5000;
}
