// Stand-in for the game class net.minecraft.class_155 (intermediary name), the game's constants: a plain stand-in
// written from the client's uses of it; its version holder answers the game version the host runs (1.21.11).
package net.minecraft;

public class class_155 {
    // Whether the game runs as a development build: not as released.
    public static boolean field_1125;
    private static final HolderOf_comp_4025 VERSION = new HolderOf_comp_4025("1.21.11");

    public static class_155.HolderOf_comp_4025 method_16673() { return VERSION; }
    // The type the client code reaches only through method_16673(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_4025 {
        private final String name;

        HolderOf_comp_4025(String name) { this.name = name; }

        public String comp_4025() { return name; }
    }
}
