// Stand-in for the game class net.minecraft.class_2724 (intermediary name), the respawn packet: a plain placeholder.
package net.minecraft;

public class class_2724 {
}
