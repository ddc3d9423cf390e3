// Stand-in for the game class net.minecraft.class_8824 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8824 {
    public static class_9139<class_9129, class_2561> field_49666;
}
