// Stand-in for the game class net.minecraft.class_2499 (intermediary name), the NBT list: here a list of compounds.
package net.minecraft;

public class class_2499 extends java.util.ArrayList<class_2487> {
}
