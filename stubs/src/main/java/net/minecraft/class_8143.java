// Stand-in for the game class net.minecraft.class_8143 (intermediary name), the damage event packet: the id of the entity
// damaged and of the entity that caused it (-1 for none); the damage source it makes has no type.
package net.minecraft;

public class class_8143 {
    private final int entityId;
    private final int causeId;
    public class_8143(int entityId) { this(entityId, -1); }
    public class_8143(int entityId, int causeId) {
        this.entityId = entityId;
        this.causeId = causeId;
    }
    public int comp_1267() { return entityId; }
    public class_1282 method_49071(class_1937 a) { return new class_1282(null, causeId < 0 ? null : a.method_8469(causeId)); }
}
