// Stand-in for the game class net.minecraft.class_10039 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10039 extends class_10017 {
    public class_11540 field_55310;
}
