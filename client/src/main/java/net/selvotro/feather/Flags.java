/*
 * Two static int counters and a static boolean, all mutable and process-wide.
 */
package net.selvotro.feather;

public class Flags {

    public static int debugCount;
    public static int errorCount;

    public static boolean enabled;
}
