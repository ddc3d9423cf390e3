// Stand-in for the game class net.minecraft.class_2718 (intermediary name), the server's packet of an effect removed from
// an entity: it holds the entity's id and the effect.
package net.minecraft;

public class class_2718 extends class_2596<Object> {
    final int entityId;
    final class_6880<class_1291> effect;
    public class_2718(int entityId, class_6880<class_1291> effect) {
        this.entityId = entityId;
        this.effect = effect;
    }
}
