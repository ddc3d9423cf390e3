// Stand-in for the game class net.minecraft.class_5498 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5498 {
    public static class_5498 field_26664 = new class_5498();
    public static class_5498 field_26665 = new class_5498();
    public static class_5498 field_26666 = new class_5498();
    public boolean method_31034() { return false; }
}
