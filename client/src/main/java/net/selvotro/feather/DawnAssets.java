package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * Shared asset location helpers for bundled Dawn resources.
 */
public final class DawnAssets {
    /** Resource pack namespace for Dawn's bundled assets. */
    public static final String NAMESPACE = "dawn_bs";

    /**
     * Throwing also blocks reflective instantiation.
     */
    private DawnAssets() {
        throw new AssertionError();
    }

    /**
     * Creates an identifier under Dawn's bundled-asset namespace.
     */
    public static class_2960 id(String path) {
        // Example: "textures/x.png" gives an identifier in namespace dawn_bs with that path.
        return Identifiers.of(NAMESPACE, path);
    }
}
