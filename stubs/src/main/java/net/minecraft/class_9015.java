// Stand-in for the game class net.minecraft.class_9015 (intermediary name), a score holder: a plain stand-in written
// from the client's uses of it; it holds its name.
package net.minecraft;

public class class_9015 {
    private final String name;
    private class_9015(String name) { this.name = name; }
    public static class_9015 method_55422(String a0) { return new class_9015(a0); }
    String name() { return name; }
}
