// Stand-in for the game class net.minecraft.class_1429 (intermediary name), an animal: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1429 extends class_1309 {
    public class_1429() {}
    public class_1429(class_1299 a0, class_1937 a1) { super(a0, a1); }
}
