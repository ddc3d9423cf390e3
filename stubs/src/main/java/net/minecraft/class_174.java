// Stand-in for the game class net.minecraft.class_174 (intermediary name), the advancements' criteria: the one the server
// player's effects trigger.
package net.minecraft;

public class class_174 {
    public static final class_2027 field_1193 = new class_2027(); // the effects changed
}
