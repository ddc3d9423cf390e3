// Stand-in for the game class net.minecraft.class_8143 (intermediary name), the damage event packet: the id of the entity
// damaged, the damage's type (class_8110, none where the server gives none) and the id of the entity that caused it (-1 for
// none), of which it makes the damage source.
package net.minecraft;

public class class_8143 {
    private final int entityId;
    private final int causeId;
    private final class_6880<class_8110> sourceType;
    public class_8143(int entityId) { this(entityId, -1); }
    public class_8143(int entityId, int causeId) { this(entityId, null, causeId); }
    public class_8143(int entityId, class_6880<class_8110> sourceType, int causeId) {
        this.entityId = entityId;
        this.sourceType = sourceType;
        this.causeId = causeId;
    }
    public int comp_1267() { return entityId; }
    public class_1282 method_49071(class_1937 a) { return new class_1282(sourceType, causeId < 0 ? null : a.method_8469(causeId)); }
}
