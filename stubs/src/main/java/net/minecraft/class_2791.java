// Stand-in for the game class net.minecraft.class_2791 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2791 {
    // A chunk of a world: its place, and its heightmaps (any type: the world's blocks hold none that a type leaves out).
    private final class_1937 world;
    private final class_1923 pos;
    public class_2791(class_1937 world, class_1923 pos) { this.world = world; this.pos = pos; }
    public class_1923 method_12004() { return pos; }
    public class_2902 method_12032(Object a) { return new class_2902(world, pos); }
}
