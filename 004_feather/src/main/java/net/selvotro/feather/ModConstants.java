/*
 * Holds the MODS_KEY constant. The private constructor throws AssertionError, so no instance can
 * be created, even reflectively.
 */
package net.selvotro.feather;

public final class ModConstants  {

    public static final String MODS_KEY = "MODS";

    private ModConstants() {
        throw new AssertionError();
    }

}
