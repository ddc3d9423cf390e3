// Stand-in for the game class net.minecraft.class_639 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_639 {
    public static class_639 method_2950(String a) { return null; }
    public String method_2952() { return null; }
    public Object method_2954() { return null; }
}
