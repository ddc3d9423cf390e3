/*
 * Static factories, each passing its one argument to the constructor of one nested class of
 * class_2558 and returning the result typed as class_2558, so callers never name those nested
 * classes.
 */
package net.selvotro.feather;

import java.net.URI;

import net.minecraft.class_2558;

public final class ClickEvents {
    /**
     * Private so the class is used only through its static methods.
     */
    private ClickEvents() {
    }

    public static class_2558 openUrl(URI url) {
        return new class_2558.class_10608(url);
    }

    public static class_2558 openFile(String path) {
        return new class_2558.class_10607(path);
    }

    public static class_2558 runCommand(String command) {
        return new class_2558.class_10609(command);
    }

    public static class_2558 suggestCommand(String command) {
        return new class_2558.class_10610(command);
    }

    public static class_2558 changePage(int page) {
        return new class_2558.class_10605(page);
    }

    public static class_2558 copyText(String content) {
        return new class_2558.class_10606(content);
    }
}
