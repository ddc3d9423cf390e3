// Stand-in for the game class net.minecraft.class_2663 (intermediary name), the server's entity status packet: a plain
// stand-in written from the client's uses of it; it names an entity by its id and a status; no game logic.
package net.minecraft;

public class class_2663 extends class_2596<Object> {
    private final int entity;
    final byte status;
    public class_2663(class_1297 entity, byte status) {
        this.entity = entity.method_5628();
        this.status = status;
    }
    public class_1297 method_11469(class_1937 a) { return a == null ? null : a.method_8469(entity); }
}
