// Stand-in for the game class net.minecraft.class_3965 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3965 extends class_239 {
    public class_3965() {}
    // Where it hit, the side of the block it hit and that block.
    private class_2350 side;
    private class_2338 blockPos;
    public class_3965(class_243 a0, class_2350 a1, class_2338 a2, boolean a3) { this.field_1329 = a0; this.side = a1; this.blockPos = a2; }
    // A block hit, or where a ray that hit no block ended (a miss).
    private boolean missed;
    public static class_3965 method_17778(class_243 a0, class_2350 a1, class_2338 a2) {
        class_3965 miss = new class_3965(a0, a1, a2, false);
        miss.missed = true;
        return miss;
    }
    public class_239.class_240 method_17783() { return missed ? class_239.class_240.field_1333 : class_239.class_240.field_1332; }
    public class_2338 method_10062() { return null; }
    public class_2338 method_17777() { return blockPos; }
    public class_2350 method_17780() { return side; }
}
