// Stand-in for the game class net.minecraft.class_9288 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.List;

public class class_9288 {
    public static class_9288 field_49334;
    public boolean method_57405() { return false; }
    public java.util.stream.Stream<class_1799> method_57489() { return java.util.stream.Stream.empty(); }
    public void method_57492(class_2371 a0) {}
    public List<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return null; }
    public List<class_1799> method_59714() { return null; }
    public int method_8064() { return 0; }
}
