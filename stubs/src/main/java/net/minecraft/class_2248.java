// Stand-in for the game class net.minecraft.class_2248 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2248 {
    // Its one state, its blast resistance, and the fluid its state holds (water's and lava's blocks; none for the others).
    private final class_2680 defaultState = new class_2680(this);
    private final float blastResistance;
    final class_3610 fluidState;
    public class_2248() { this(0.0F); }
    public class_2248(float blastResistance) { this(blastResistance, class_3610.EMPTY); }
    class_2248(float blastResistance, class_3610 fluidState) { this.blastResistance = blastResistance; this.fluidState = fluidState; }
    // The raw id of a state, and the state of a raw id: each block has its one state, so a state's raw id is its block's in
    // the block registry (0, air's, for one not there), and an unknown id gives air's state, as the game answers.
    public static int method_9507(class_2680 a) { return a == null ? 0 : Math.max(0, class_7923.field_41175.method_10206(a.method_26204())); }
    public static class_2680 method_9531(int a) { return class_7923.field_41175.method_40265(a).map(entry -> entry.comp_349().method_9564()).orElse(class_2246.field_10124.method_9564()); }
    public float method_23349() { return 1.0F; } // its velocity multiplier: the blocks' default
    // Its translation key comes from its id in the block registry; its item is the item of that id (none for most here).
    public String method_63499() { class_2960 id = class_7923.field_41175.method_10221(this); return id == null ? "block.unregistered" : id.method_42093("block"); }
    public class_1792 method_8389() { class_2960 id = class_7923.field_41175.method_10221(this); return id == null ? null : class_7923.field_41178.method_63535(id); }
    public float method_9499() { return 0.6F; } // its slipperiness: the blocks' default
    public float method_9520() { return blastResistance; }
    public class_265 method_9530(Object a0, Object a1, Object a2, Object a3) { return null; }
    public class_2680 method_9564() { return defaultState; }
    // Its display tick (the client world's, for blocks around the player): none for most.
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {}
}
