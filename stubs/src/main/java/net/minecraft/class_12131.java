// Stand-in for the game class net.minecraft.class_12131 (intermediary name), the moon's phase the sky is drawn with: a
// plain placeholder; no game logic.
package net.minecraft;

public class class_12131 {
}
