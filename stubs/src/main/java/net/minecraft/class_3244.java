// Stand-in for the game class net.minecraft.class_3244 (intermediary name), a server player's network handler: a plain placeholder with only the
// members the client code uses; no game logic.
package net.minecraft;

public class class_3244 {
    public void method_14364(class_2596<?> a) {} // a packet sent to its player's client
}
