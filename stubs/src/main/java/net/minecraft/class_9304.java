// Stand-in for the game class net.minecraft.class_9304 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.List;

public class class_9304 {
    public static class_9304 field_49385;
    public List<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return null; }
}
