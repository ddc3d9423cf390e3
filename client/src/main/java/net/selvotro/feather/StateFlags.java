/*
 * Global mutable static values that any class can read or overwrite without synchronization.
 */
package net.selvotro.feather;

public class StateFlags {
    public static int frameCount = 0;

    public static int shaderHandle = 0;

    public static boolean bufferGenerated = false;
}
