// Stand-in for the game class net.minecraft.class_8143 (intermediary name), the damage event packet: the id of the entity
// damaged; the damage source it makes has no type.
package net.minecraft;

public class class_8143 {
    private final int entityId;
    public class_8143(int entityId) { this.entityId = entityId; }
    public int comp_1267() { return entityId; }
    public class_1282 method_49071(class_1937 a) { return new class_1282(); }
}
