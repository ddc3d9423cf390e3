// Stand-in for the game class net.minecraft.class_9302 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.List;

public class class_9302 {
    public static class_9302 field_49829;
    public class_9302.HolderOf_comp_2369 comp_2419() { return null; }
    public String comp_2420() { return null; }
    public boolean method_57405() { return false; }
    public List<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return null; }
    public int method_8064() { return 0; }
    // The type the client code reaches only through comp_2419(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_2369 {
        public String comp_2369() { return null; }
    }
}
