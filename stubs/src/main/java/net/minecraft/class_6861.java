// Stand-in for the game class net.minecraft.class_6861 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

// Resources of the loaded packs: one resource manager per namespace (field_36389, read through the accessor mixins).
public class class_6861 extends class_6860 {
    private final java.util.Map<String, class_3294> field_36389 = new java.util.HashMap<>();
}
