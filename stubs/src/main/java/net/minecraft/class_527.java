// Stand-in for the game class net.minecraft.class_527 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_527 extends class_437 {
    public static class_527 method_27031(class_310 a0, BooleanConsumer a1, Object a2, class_32.class_5143 a3, boolean a4) { return null; }
}
