// Stand-in for the game class net.minecraft.class_1811 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_1811 {
    public static List<class_1799> method_57390(class_1799 a0, class_1799 a1, class_3222 a2) { return null; }
}
