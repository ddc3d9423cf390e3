// Stand-in for the game class net.minecraft.class_34 (intermediary name), a save's summary: a plain stand-in written from
// the client's uses of it; its folder's name (also its name shown), when it was last played, its icon's path; a
// survival world; no game logic.
package net.minecraft;

import java.nio.file.Path;

public class class_34 {
    private final String name;
    private final long lastPlayed;
    private final Path icon;
    public class_34() { this(null, 0L, null); }
    public class_34(String name, long lastPlayed, Path icon) {
        this.name = name;
        this.lastPlayed = lastPlayed;
        this.icon = icon;
    }
    public class_1934 method_247() { return class_1934.field_9215; }
    public String method_248() { return name; }
    public long method_249() { return lastPlayed; }
    public String method_252() { return name; }
    public boolean method_257() { return false; }
    public boolean method_259() { return false; }
    public Path method_27020() { return icon; }
    // The list's order of two worlds (the game's compareTo): the last played first, then by name.
    public int method_251(class_34 a) {
        int order = Long.compare(a.method_249(), method_249());
        return order != 0 ? order : String.valueOf(method_248()).compareTo(String.valueOf(a.method_248()));
    }
    public class_34.HolderOf_method_29025 method_29586() { return null; }
    public class_2561 method_54551() { return null; }
    // The type the client code reaches only through method_29586(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_29025 {
        public String method_29025() { return null; }
    }
}
