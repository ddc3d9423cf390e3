// Stand-in for the game class net.minecraft.class_1948 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

public class class_1948 {

    public static class class_5262 {
        public int method_27823() { return 0; }
        public Object2IntMap<class_1311> method_27830() { return null; }
    }
}
