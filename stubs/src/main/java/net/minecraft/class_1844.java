// Stand-in for the game class net.minecraft.class_1844 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.List;

public class class_1844 {
    public static Object field_49274;
    public class_1844() {}
    public class_1844(Object a) {}
    public Object comp_2378() { return null; }
    public List<class_1293> method_57397() { return null; }
    public boolean method_57405() { return false; }
    public List<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return null; }
    public Object method_8064() { return null; }
}
