// Stand-in for the game class net.minecraft.class_9064 (intermediary name), an entity's attachment type: a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_9064 {
    // The name tag's: one point at the entity's height.
    field_47745;
}
