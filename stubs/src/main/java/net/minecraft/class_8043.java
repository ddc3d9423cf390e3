// Stand-in for the game class net.minecraft.class_8043 (intermediary name), the server's packet of a damage's tilt: it
// holds the entity's id and the yaw, from its look, that the damage came from.
package net.minecraft;

public class class_8043 extends class_2596<Object> {
    final int entityId;
    final float yaw;
    public class_8043(int entityId, float yaw) {
        this.entityId = entityId;
        this.yaw = yaw;
    }
}
