/*
 * Static factories that wrap a URI, command text, clipboard text, page number or file path in the
 * matching nested subtype of class_2558, so callers never name those subtypes directly.
 */
package net.selvotro.feather;

import java.net.URI;

import net.minecraft.class_2558;

public final class ClickEvents {

    /**
     * Private, so this holder of static factories is never instantiated.
     */
    private ClickEvents() {
    }

    public static class_2558 openUri(URI uri) {
        return new class_2558.class_10608(uri);
    }

    public static class_2558 runCommand(String command) {
        return new class_2558.class_10607(command);
    }

    public static class_2558 suggestCommand(String command) {
        return new class_2558.class_10609(command);
    }

    public static class_2558 copyToClipboard(String text) {
        return new class_2558.class_10610(text);
    }

    public static class_2558 changePage(int page) {
        return new class_2558.class_10605(page);
    }

    public static class_2558 openFile(String page) {
        return new class_2558.class_10606(page);
    }

}
