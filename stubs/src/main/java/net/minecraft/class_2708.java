// Stand-in for the game class net.minecraft.class_2708 (intermediary name), the server's player position packet: where
// the player is put and where it looks; a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2708 {
    final class_243 position;
    final float yaw;
    final float pitch;
    public class_2708(class_243 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
