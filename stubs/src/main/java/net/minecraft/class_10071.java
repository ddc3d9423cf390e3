// Stand-in for the game class net.minecraft.class_10071 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10071 {
    public class_8113.class_8123.class_8230 field_53588;
    public class_8113.class_8123.class_8125 field_53589;
}
