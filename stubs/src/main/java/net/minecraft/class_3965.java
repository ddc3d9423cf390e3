// Stand-in for the game class net.minecraft.class_3965 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3965 extends class_239 {
    public class_3965() {}
    // Where the ray ended and whether it hit nothing.
    private class_243 pos;
    private boolean field_17592;
    public class_3965(class_243 a0, class_2350 a1, class_2338 a2, boolean a3) { this.pos = a0; }
    public static class_3965 method_17778(class_243 pos, class_2350 side, class_2338 blockPos) {
        class_3965 missed = new class_3965(pos, side, blockPos, false);
        missed.field_17592 = true;
        return missed;
    }
    public class_239.class_240 method_17783() { return field_17592 ? class_239.class_240.field_1333 : class_239.class_240.field_1332; }
    public class_243 method_17784() { return pos; }
    public class_2338 method_10062() { return null; }
    public class_2338 method_17777() { return null; }
    public class_2350 method_17780() { return null; }
}
