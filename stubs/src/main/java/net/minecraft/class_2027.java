// Stand-in for the game class net.minecraft.class_2027 (intermediary name), the criterion of a player's effects changed
// (class_174.field_1193): the server's advancements that test it, of which the stand-ins hold none.
package net.minecraft;

public class class_2027 {
    public void method_8863(class_3222 a0, class_1297 a1) {}
}
