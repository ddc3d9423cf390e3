// Stand-in for the game class net.minecraft.class_490 (intermediary name), the inventory screen: a plain stand-in written
// from the client's uses of it; a container screen over the player's own screen handler and inventory, with the
// player's status effects beside it; no game logic.
package net.minecraft;

public class class_490 extends class_465 {
    public class_490() {}
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
    }
    // Its title in the foreground.
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
    }
    // The player's status effects beside it.
    private final class_485 field_54476 = new class_485();
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_54476.method_2477(context, mouseX, mouseY);
    }
}
