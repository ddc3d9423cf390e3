// Stand-in for the game class net.minecraft.class_11540 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_11540 extends class_10444 {
    public void method_65604(class_4587 a0, class_11659 a1, int a2, int a3, int a4) {}
    public boolean method_65606() { return false; }
    public boolean method_65608() { return false; }
    public boolean method_70948() { return false; }
    public List<Object> method_72239() { return null; }
}
