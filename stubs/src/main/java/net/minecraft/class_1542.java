// Stand-in for the game class net.minecraft.class_1542 (intermediary name), a dropped item: a plain stand-in written from
// the client's uses of it; it holds its stack, made as the game makes a dropped stack at a place in a world; no game logic.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(null, world);
        method_33574(new class_243(x, y, z));
        this.stack = stack;
    }
    public boolean method_5869() { return false; }
    public class_1799 method_6983() { return stack; }
    // Its age: one tick more each tick.
    private int age;
    public int method_6985() { return age; }
    @Override
    public void method_5773() { age++; }
}
