// Stand-in for the game class net.minecraft.class_4597 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import java.util.Map;

public interface class_4597 {
    // An immediate consumer provider over the buffer given (and fixed buffers for the render types given).
    static class_4597.class_4598 method_22991(class_9799 a0) { return new class_4597.class_4598(); }
    static class_4597.class_4598 method_22992(Object2ObjectLinkedOpenHashMap a0, class_9799 a1) { return new class_4597.class_4598(); }
    default class_4588 method_73477(class_1921 a0) { return null; }
    public static class class_4598 implements class_4597 {
        public Map<class_1921, ?> field_20953 = Map.of(); // its fixed buffers: none
        public void method_22993() {}
        public void method_37104() {}
    }
}
