// Stand-in for the game class net.minecraft.class_11658 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11658 {
    // The camera's state and the outline of the block aimed at (none while no block is).
    public class_12075 field_63082 = new class_12075();
    // The render states of the entities the frame draws.
    public java.util.List<class_10017> field_61735 = new java.util.ArrayList<>();
    public class_12074 field_63083;
}
