// Stand-in for the game class net.minecraft.class_327 (intermediary name): a plain placeholder; created bare by the
// helper of the class_NNN >= 3000 range because a stand-in there names it; its owner fills it.
package net.minecraft;

public class class_327 {
}
