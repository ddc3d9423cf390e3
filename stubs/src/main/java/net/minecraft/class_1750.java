// Stand-in for the game class net.minecraft.class_1750 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1750 {
    public class_1750() {}
    public class_1750(class_746 a0, class_1268 a1, class_1799 a2, class_3965 a3) {}
    public class_2338 method_8037() { return null; }
}
