package net.selvotro.feather;

import net.minecraft.class_2960;

public final class ModIds {

    public static final String NAMESPACE = "mcpvp";

    /**
     * Throwing here means no instance can be created, not even through reflection.
     */
    private ModIds() {
        throw new AssertionError();
    }

    /**
     * Create an id in this namespace for a given path.
     *
     * @param path path of the id
     * @return the id
     */
    public static class_2960 forPath(String path) {
        return class_2960.method_60655(NAMESPACE, path);
    }

}
