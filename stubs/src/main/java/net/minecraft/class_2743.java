// Stand-in for the game class net.minecraft.class_2743 (intermediary name), the server's entity velocity packet: a plain stand-in written
// from the client's uses of it; it holds the entity's id and velocity; no game logic.
package net.minecraft;

public class class_2743 extends class_2596<Object> {
    private int id;
    private class_243 velocity;
    public class_2743() {}
    public class_2743(class_1297 a) {
        id = a.method_5628();
        velocity = a.method_18798();
    }
    public int method_11818() { return id; }
    public class_243 method_73085() { return velocity; }
}
