// Stand-in for the game class net.minecraft.class_2604 (intermediary name), the server's entity spawn packet: a plain
// stand-in written from the client's uses of it; it holds the entity's id, UUID, type and place.
package net.minecraft;

import java.util.UUID;

public class class_2604 {
    private final int id;
    private final UUID uuid;
    private final class_1299<?> type;
    private final class_243 pos;
    public class_2604(int id, UUID uuid, class_1299<?> type, class_243 pos) {
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        this.pos = pos;
    }
    public UUID method_11164() { return uuid; }
    public int method_11167() { return id; }
    public class_1299<?> method_11169() { return type; }
    public double method_11175() { return pos.field_1352; }
    public double method_11174() { return pos.field_1351; }
    public double method_11176() { return pos.field_1350; }
}
