// Stand-in for the game class net.minecraft.class_4239 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.nio.file.Path;

public class class_4239 {
    public static void method_47525(Path a0) {}
}
