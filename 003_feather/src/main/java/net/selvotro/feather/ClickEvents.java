/*
 * Static factories that each wrap one argument in a different nested subtype of class_2558 and
 * return it as the base type, so callers never name the nested classes. The private constructor
 * keeps the class from being instantiated.
 */
package net.selvotro.feather;

import java.net.URI;

import net.minecraft.class_2558;

public final class ClickEvents {
    private ClickEvents() {
    }

    public static class_2558 openUrl(URI uri) {
        return new class_2558.class_10608(uri);
    }

    public static class_2558 runCommand(String command) {
        return new class_2558.class_10607(command);
    }

    public static class_2558 suggestCommand(String command) {
        return new class_2558.class_10609(command);
    }

    public static class_2558 copyToClipboard(String content) {
        return new class_2558.class_10610(content);
    }

    public static class_2558 changePage(int page) {
        return new class_2558.class_10605(page);
    }

    public static class_2558 openFile(String file) {
        return new class_2558.class_10606(file);
    }
}
