// Stand-in for the game class net.minecraft.class_155 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_155 {
    public static class_155.HolderOf_comp_4025 method_16673() { return null; }
    // The type the client code reaches only through method_16673(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_4025 {
        public String comp_4025() { return null; }
    }
}
