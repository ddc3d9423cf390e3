// Stand-in for the game class net.minecraft.class_3611 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3611 {
    // No fluid, which no tag holds; water and lava, each in its fluid tag (class_3486).
    static final class_3611 EMPTY = new class_3611(null);
    static final class_3611 WATER = new class_3611(class_3486.field_15517);
    static final class_3611 LAVA = new class_3611(class_3486.field_15518);
    private final Object tag;
    private class_3611(Object tag) { this.tag = tag; }
    public boolean method_15791(Object tag) { return tag != null && tag == this.tag; }
}
