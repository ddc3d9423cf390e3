/*
 * Detects Windows by checking os.name for "win", ignoring case.
 */
package net.selvotro.feather;

public class OperatingSystem2 {
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().contains("win");
    }
}
