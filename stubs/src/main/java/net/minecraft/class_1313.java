// Stand-in for the game class net.minecraft.class_1313 (intermediary name): a plain placeholder with only the members the stand-ins use; no game logic.
package net.minecraft;

// What moves an entity (itself, a piston, ...).
public class class_1313 {
}
