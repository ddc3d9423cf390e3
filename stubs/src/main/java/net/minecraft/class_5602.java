// Stand-in for the game class net.minecraft.class_5602 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5602 {
    public static class_5601 field_27577;
    public static class_5601 field_27581;
}
