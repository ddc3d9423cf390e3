// Stand-in for the game class net.minecraft.class_1496 (intermediary name), a horse's kind: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1496 extends class_1429 {
    public class_1496() {}
    public class_1496(class_1299<? extends class_1496> a0, class_1937 a1) { super(a0, a1); }
    public int method_6702() { return 0; }
    // Whether it is tame: the host's horses are not.
    public boolean method_6727() { return false; }
    // A player's interaction with it puts the player on its back (its items' uses are not held here).
    public class_1269 method_5992(class_1657 a0, class_1268 a1) {
        method_6726(a0);
        return class_1269.field_5812;
    }
    // The server mounts the player (its passengers packet tells the client).
    protected void method_6726(class_1657 a) {}
}
