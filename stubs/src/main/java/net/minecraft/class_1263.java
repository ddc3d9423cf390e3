// Stand-in for the game class net.minecraft.class_1263 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_1263 {
    public class_1799 method_5438(int a) { return null; }
    public int method_5439() { return 0; }
    public void method_5447(int a0, class_1799 a1) {}
    public int method_67532() { return 0; }
    public List<class_1799> method_67533() { return null; }
    public int method_7376() { return 0; }
    public int method_7390(class_1799 a) { return 0; }
}
