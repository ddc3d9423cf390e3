// Stand-in for the game class net.minecraft.class_1304 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1304 {
    ;
    public String method_5923() { return null; }
    public Object method_5925() { return null; }

    public static class class_1305 {
    }
}
