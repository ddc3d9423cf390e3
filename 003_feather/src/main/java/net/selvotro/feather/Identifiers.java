/*
 * Static factories for class_2960 identifiers. of pairs a namespace with a path, minecraft and
 * feather fix the namespace, withPath parses a single string, and empty returns one shared
 * instance.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public class Identifiers {

    private static final String MINECRAFT_NAMESPACE = "minecraft";
    public static final String FEATHER_NAMESPACE = "feather";

    /**
     * Built once when the class loads, so every empty() call returns this same object.
     */
    private static final class_2960 EMPTY_ID = withPath("");

    private Identifiers() {}

    public static class_2960 withPath(String id) {
        return class_2960.method_60654(id);
    }

    public static class_2960 of(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }

    public static class_2960 minecraft(String path) {
        return of(MINECRAFT_NAMESPACE, path);
    }

    public static class_2960 feather(String path) {
        return of(FEATHER_NAMESPACE, path);
    }

    public static class_2960 empty() {
        return EMPTY_ID;
    }
}
