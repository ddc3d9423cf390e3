// Stand-in for the game class net.minecraft.class_2487 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2487 {
    public boolean method_10545(String a) { return false; }
    public java.util.Optional<String> method_10558(String a) { return null; }
    public boolean method_33133() { return false; }
}
