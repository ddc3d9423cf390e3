// Stand-in for the game class net.minecraft.class_2371 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.ArrayList;

public class class_2371<T> extends ArrayList<T> {
    public static class_2371<class_1799> method_10213(int a0, Object a1) { return null; }
}
