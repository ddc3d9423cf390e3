// Stand-in for the game class net.minecraft.class_10039 (intermediary name), a dropped item's render state: a plain
// placeholder with only the members the client code uses (its item's render state); no game logic.
package net.minecraft;

public class class_10039 extends class_10017 {
    public final class_11540 field_55310 = new class_11540();
}
