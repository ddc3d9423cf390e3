// Stand-in for the game class net.minecraft.class_1703 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_1703 {
    public int field_7763;
    public class_1799 method_34255() { return null; }
    public int method_37421() { return 0; }
    public List<class_1799> method_7602() { return null; }
    public void method_7610(int a0, List<class_1799> a1, class_1799 a2) {}
    public class_1735 method_7611(int a) { return null; }
}
