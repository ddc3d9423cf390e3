// Stand-in for the game class net.minecraft.class_5375 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.nio.file.Path;
import java.util.function.Consumer;

public class class_5375 extends class_437 {
    public class_5375() {}
    public class_5375(class_3283 a0, Object a1) {}
    public class_5375(class_3283 a0, Consumer a1, Path a2, class_2561 a3) {}
}
