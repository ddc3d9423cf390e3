// Stand-in for the game class net.minecraft.class_9088 (intermediary name), the server's cookie request: the cookie's key.
package net.minecraft;

public class class_9088 {
    private final class_2960 key;
    public class_9088(class_2960 key) { this.key = key; }
    public class_2960 comp_2194() { return key; }
}
