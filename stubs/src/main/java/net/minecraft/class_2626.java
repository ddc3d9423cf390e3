// Stand-in for the game class net.minecraft.class_2626 (intermediary name), the server's block update packet: a plain
// stand-in written from the client's uses of it; it holds the block's place and state; no game logic.
package net.minecraft;

public class class_2626 extends class_2596<Object> {
    private final class_2338 pos;
    private final class_2680 state;
    public class_2626(class_2338 a0, class_2680 a1) { pos = a0; state = a1; }
    public class_2680 method_11308() { return state; }
    public class_2338 method_11309() { return pos; }
}
