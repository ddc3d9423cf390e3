// Stand-in for the game class net.minecraft.class_2781 (intermediary name), the server's packet of an entity's attributes:
// a plain stand-in written from the client's uses of it; it holds the entity's id and each attribute's base value.
package net.minecraft;

import java.util.Map;

public class class_2781 {
    private final int entityId;
    public final Map<class_6880<class_1320>, Double> values;
    public class_2781(int entityId, Map<class_6880<class_1320>, Double> values) {
        this.entityId = entityId;
        this.values = values;
    }
    public int method_11937() { return entityId; }
}
