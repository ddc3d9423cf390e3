// Stand-in for the game class net.minecraft.class_1043 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 {
    public class_1043() {}
    public class_1043(Supplier<String> a0, class_1011 a1) {}
}
