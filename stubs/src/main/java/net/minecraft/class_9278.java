// Stand-in for the game class net.minecraft.class_9278 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.List;

public class class_9278 {
    public static class_9278 field_49298 = new class_9278();
    public boolean method_57405() { return false; }
    public List<class_1799> method_57437() { return null; }
    public static class_9278 method_57441(List a0) { return null; }
    public boolean method_57442() { return false; }
    public List<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return null; }
    public void method_62862(class_1799 a0, class_746 a1) {}
    public int method_8064() { return 0; }
}
