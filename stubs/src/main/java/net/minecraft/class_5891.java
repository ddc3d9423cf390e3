// Stand-in for the game class net.minecraft.class_5891 (intermediary name), the server's packet of the player's combat's
// start: it carries nothing.
package net.minecraft;

public class class_5891 extends class_2596<Object> {
}
