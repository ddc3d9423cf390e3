// Stand-in for the game class net.minecraft.class_6394 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6394 {
    public boolean method_37098(class_6368 a0) { return false; }
    public boolean method_37099(class_639 a0) { return false; }
}
