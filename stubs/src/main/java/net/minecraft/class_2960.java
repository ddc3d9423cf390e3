// Stand-in for the game class net.minecraft.class_2960 (intermediary name), the game's namespaced identifier: a plain
// stand-in written from the client's uses of it, holding a namespace and a path ("minecraft" when none is given).
package net.minecraft;

import java.util.Objects;

public class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    // Parses "namespace:path"; null when a character may not stand in it.
    public static class_2960 method_12829(String a) {
        int colon = a.indexOf(':');
        String path = colon >= 0 ? a.substring(colon + 1) : a;
        String namespace = colon >= 0 ? a.substring(0, colon) : "minecraft";
        return namespace.chars().allMatch(c -> c != '/' && method_29184((char) c)) && path.chars().allMatch(c -> method_29184((char) c)) ? new class_2960(namespace, path) : null;
    }
    public static class_2960 method_60654(String a) {
        class_2960 id = method_12829(a);
        if (id == null) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + a);
        }
        return id;
    }
    public static class_2960 method_60655(Object a0, String a1) { return method_60654(a0 + ":" + a1); }
    public static class_2960 method_60656(String a) { return method_60655("minecraft", a); }
    public String method_12832() { return path; }
    public String method_12836() { return namespace; }
    public class_2960 method_48331(String a) { return method_60655(namespace, path + a); }
    // Whether the char may stand in an identifier's path.
    public static boolean method_29184(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.'; }
    public String method_42093(String a0) { return a0 + "." + method_12836() + "." + method_12832(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
