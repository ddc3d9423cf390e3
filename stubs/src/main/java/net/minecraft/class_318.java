// Stand-in for the game class net.minecraft.class_318 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.io.File;
import java.util.function.Consumer;

public class class_318 {
    public static void method_1659(File a0, class_276 a1, Consumer<Object> a2) {}
    public static void method_1663(class_276 a0, Consumer<class_1011> a1) {}
}
