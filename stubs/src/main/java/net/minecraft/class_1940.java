// Stand-in for the game class net.minecraft.class_1940 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1940 {
    public class_1940() {}
    public class_1940(String a0, class_1934 a1, boolean a2, class_1267 a3, boolean a4, class_1928 a5, class_7712 a6) {}
}
