// Stand-in for the game class net.minecraft.class_2678 (intermediary name), the login (game join) packet: a plain placeholder.
package net.minecraft;

public class class_2678 {
}
