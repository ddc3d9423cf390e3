// Stand-in for the game class net.minecraft.class_702 (intermediary name), the particle manager: a plain stand-in written
// from the client's uses of it; it counts the emitters it is given (it makes no particles); no game logic.
package net.minecraft;

public class class_702 {
    public int emitters;
    public void method_3051(class_1297 entity, class_2394 particle, int maxAge) { emitters++; }
    public String method_3052() { return "P: " + emitters; }
}
