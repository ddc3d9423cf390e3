// Stand-in for the game class net.minecraft.class_9919 (intermediary name), the game's frame rate limiter: it holds the
// maximum frame rate that the options set (260, the game's unlimited, until one is set) and answers it as the frame's
// limit (at most 60 in the menus), which the host's frames keep to; no game logic beyond that.
package net.minecraft;

public class class_9919 {
    private int field_52732 = 260;
    // Out of a world (the menus) the limit is at most 60, the default limit.
    public int method_61937() { return class_310.method_1551().field_1687 == null ? Math.min(field_52732, 60) : field_52732; }
    public void method_61938(int a) { field_52732 = a; }
}
