// Stand-in for the game class net.minecraft.class_490 (intermediary name), the inventory screen: a plain stand-in written
// from the client's uses of it; a container screen over the player's own screen handler and inventory; no game logic.
package net.minecraft;

public class class_490 extends class_465 {
    public class_490() {}
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
    }
}
