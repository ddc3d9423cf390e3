// Stand-in for the game class net.minecraft.class_11239 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11239<T> {
    // Renders a special element of its kind into the GUI render state (the stand-in draws nothing).
    public void method_70913(class_11256 a0, class_11246 a1, int a2) {}
}
