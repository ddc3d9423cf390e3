// Stand-in for the game class net.minecraft.class_2775 (intermediary name), the server's take-item packet: the entity
// taken, the entity that took it and how many of its items; a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2775 {
    private final int entityId;
    private final int collectorId;
    private final int amount;
    public class_2775(int entityId, int collectorId, int amount) {
        this.entityId = entityId;
        this.collectorId = collectorId;
        this.amount = amount;
    }
    public int method_11915() { return entityId; }
    public int method_11912() { return collectorId; }
    public int method_11913() { return amount; }
}
