// Stand-in for the game class net.minecraft.class_897 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_897<T, U> {
    public class_897() {}
    public class_897(class_5617.class_5618 a) {}
    public void method_3936(class_10039 a0, class_4587 a1, class_11659 a2, class_12075 a3) {}
    public class_10017 method_62425(class_1297 a0, float a1) { return null; }
    // Fills the entity's render state for the frame (the game's updateRenderState); the stand-in's state holds no more.
    public void method_62354(class_1297 a0, class_10017 a1, float a2) {}
}
