// Stand-in for the game class net.minecraft.class_1735 (intermediary name), a slot of a screen handler: a plain stand-in
// written from the client's uses of it; it shows one stack of an inventory (its index there) at its place in the
// screen, has its id in its handler, and gives up items taken from it; no game logic.
package net.minecraft;

public class class_1735 {
    public final int field_7872;
    public final int field_7873;
    private final int field_7875;
    public final class_1263 field_7871;
    public int field_7874;
    public class_1735() { this(null, 0, 0, 0); }
    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.field_7875 = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }
    public class_1799 method_7677() { return field_7871 == null ? class_1799.field_8037 : field_7871.method_5438(field_7875); }
    public boolean method_7681() { return !method_7677().method_7960(); }
    public void method_7673(class_1799 stack) { field_7871.method_5447(field_7875, stack); }
    // Takes up to the amount from the slot's stack: what was taken.
    public class_1799 method_7671(int amount) {
        class_1799 stack = method_7677();
        int taken = Math.min(amount, stack.method_7947());
        class_1799 result = stack.method_46651(taken);
        if (taken == stack.method_7947()) {
            field_7871.method_5447(field_7875, class_1799.field_8037);
        } else {
            stack.method_7934(taken);
        }
        return result;
    }
}
