// Stand-in for the game class net.minecraft.class_2885 (intermediary name), the packet of a hand's use on a block: a plain
// placeholder with only the members the stand-ins use; no game logic.
package net.minecraft;

public class class_2885 extends class_2596<Object> {
    public class_2885(class_1268 a0, class_3965 a1, int a2) {}
}
