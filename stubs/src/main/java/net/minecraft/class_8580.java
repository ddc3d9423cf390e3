// Stand-in for the game class net.minecraft.class_8580 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8580 {
    public class_8580() {}
    public class_8580(java.nio.file.PathMatcher a0) {}
}
