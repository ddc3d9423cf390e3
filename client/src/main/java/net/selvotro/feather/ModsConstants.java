/*
 * Holds the string constant MODS; the private constructor throws, so the class cannot be
 * instantiated.
 */
package net.selvotro.feather;

public final class ModsConstants {

    private ModsConstants() {
        throw new AssertionError();
    }

    public static final String MODS = "MODS";
}
