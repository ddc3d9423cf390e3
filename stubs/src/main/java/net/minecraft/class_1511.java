// Stand-in for the game class net.minecraft.class_1511 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.UUID;

public class class_1511 extends class_1297 {
    public class_1511() {}
    public class_1511(class_638 a0, double a1, double a2, double a3) {}
    public void method_5826(UUID a) {}
    public boolean method_6836() { return false; }
    public void method_6837(class_2338 a) {}
    public class_2338 method_6838() { return null; }
    public void method_6839(boolean a) {}
}
