// Stand-in for the game class net.minecraft.class_2812 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2812 {
    public class_2812() {}
    public class_2812(class_3218 a0, class_1923 a1, class_6880<class_1959> a2) {}
}
