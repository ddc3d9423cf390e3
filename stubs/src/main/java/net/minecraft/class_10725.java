// Stand-in for the game class net.minecraft.class_10725 (intermediary name), the atlases' ids: a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10725 {
    public static class_2960 field_56385 = class_2960.method_60656("gui");
}
