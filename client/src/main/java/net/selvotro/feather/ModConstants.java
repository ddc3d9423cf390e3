/*
 * Holds the MODS_ID constant; the constructor throws, blocking instantiation, even by reflection.
 */
package net.selvotro.feather;

public final class ModConstants {

    public static final String MODS_ID = "MODS";


    private ModConstants() {
        throw new AssertionError();
    }

}
