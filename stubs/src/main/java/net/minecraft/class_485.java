// Stand-in for the game class net.minecraft.class_485 (intermediary name), the status effects shown beside the inventory:
// a plain stand-in written from the client's uses of it and the program's mixins on it; it draws a background for each
// effect the player has; no game logic.
package net.minecraft;

public class class_485 extends class_437 {
    private static final class_2960 field_45312 = class_2960.method_60656("container/inventory/effect_background");
    public void method_2477(class_332 context, int mouseX, int mouseY) {
        class_310 client = class_310.method_1551();
        java.util.Collection<class_1293> effects = client.field_1724 == null ? null : client.field_1724.method_6026();
        if (effects == null) {
            return;
        }
        int y = 0;
        for (class_1293 effect : effects) {
            context.method_52706(null, field_45312, 0, y, 120, 32);
            y += 33;
        }
    }
}
