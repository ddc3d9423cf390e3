// Stand-in for the game class net.minecraft.class_4174 (intermediary name), an item's food component: a plain stand-in with
// only the members the client code uses (its nutrition, saturation and whether it is always edible); no game logic.
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493) {
}
