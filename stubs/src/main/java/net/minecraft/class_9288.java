// Stand-in for the game class net.minecraft.class_9288 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_9288 implements class_9302 {
    public static Object field_49334;
    public boolean method_57442() { return false; }
    public List<?> method_57489() { return null; }
    public void method_57492(class_2371 a0) {}
    public List<class_1799> method_59714() { return null; }
    public void method_62862(class_1799 a0, class_746 a1) {}
}
