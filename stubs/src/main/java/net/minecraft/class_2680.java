// Stand-in for the game class net.minecraft.class_2680 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2680 {
    // The block it is a state of, and the fluid in it (its block's).
    private final class_2248 block;
    class_2680(class_2248 block) { this.block = block; }
    public <T> T method_11654(class_2769<T> property) { return null; }
    public java.util.Map<class_2769<?>, Comparable<?>> method_11656() { return null; }
    // Whether it is in the tag: the fires' tag (class_3481.field_21952) holds fire and soul fire; no other tag holds one here.
    public boolean method_26164(Object a) { return a == class_3481.field_21952 && (block == class_2246.field_10036 || block == class_2246.field_22089); }
    // Its outline: a block's the unit cube, air's and a fluid's none.
    public class_265 method_26172(class_1937 a0, class_2338 a1, Object a2) { return new class_265(method_26215() || method_51176() ? java.util.List.of() : java.util.List.of(new class_238(0, 0, 0, 1, 1, 1))); }
    public boolean method_26184(class_638 a0, class_2338 a1) { return false; }
    public Object method_26196(class_1937 a0, class_2338 a1) { return null; }
    // Its occlusion shape: its outline's (a block's the unit cube, air's none).
    public class_265 method_26201() { return method_26172(null, null, null); }
    public class_2248 method_26204() { return block; }
    public int method_26213() { return 0; }
    // Whether it is air.
    public boolean method_26215() { return block == class_2246.field_10124; }
    // Whether it is an opaque full cube, and whether it blocks movement: any but air and the fluids (the blocks here are
    // full cubes).
    public boolean method_26216() { return method_51366(); }
    public class_265 method_26218(class_1937 a0, class_2338 a1) { return null; }
    public class_3610 method_26227() { return block.fluidState; }
    // Whether it is a solid block: any but air and the fluids.
    public boolean method_26234(class_1937 a0, class_2338 a1) { return method_51366(); }
    // Whether it is a state of that block.
    public boolean method_27852(Object a) { return block == a; }
    public boolean method_28498(class_2769<?> a) { return false; }
    public Object method_40144() { return null; }
    public boolean method_51176() { return !block.fluidState.method_15769(); } // whether it is a fluid's
    public boolean method_51366() { return !method_26215() && !method_51176(); }
    public boolean method_51367() { return false; }
}
