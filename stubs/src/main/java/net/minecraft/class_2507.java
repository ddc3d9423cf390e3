// Stand-in for the game class net.minecraft.class_2507 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.nio.file.Path;

public class class_2507 {
    public static void method_10630(class_2487 a0, Path a1) {}
}
