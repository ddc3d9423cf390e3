// Stand-in for the game class net.minecraft.class_9066 (intermediary name), an entity's attachment points: a plain
// stand-in with only the members the client code uses; its points come from the size it is made of; no game logic.
package net.minecraft;

public class class_9066 {
    private final float height;
    private class_9066(float height) { this.height = height; }
    // The points of a size: the name tag's one at its height.
    public static class_9066 method_55844(float width, float height) { return new class_9066(height); }
    // A type's point of that index turned by the yaw about the vertical, as the game's: the name tag's (0, height, 0),
    // which the turn leaves where it is.
    public class_243 method_55678(class_9064 type, int index, float yaw) { return new class_243(0.0, height, 0.0); }
}
