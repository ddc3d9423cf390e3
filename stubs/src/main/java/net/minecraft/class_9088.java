// Stand-in for the game class net.minecraft.class_9088 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9088 {
    private class_2960 key;
    public class_2960 comp_2194() { return key; }
}
