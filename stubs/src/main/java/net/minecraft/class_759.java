// Stand-in for the game class net.minecraft.class_759 (intermediary name), the first-person item renderer: a plain
// stand-in written from the client's uses of it. Its render (method_22976, which the game renderer calls after the
// world in a first-person view) renders each hand's item (method_3228): an empty main hand is the arm holding nothing
// (method_3219, which draws nothing here), an item is submitted through its render state (method_3233), which keeps the
// pose for the host's state line; the items are fully raised (the host's player switches no item); no game logic beyond
// that.
package net.minecraft;

public class class_759 {
    // How far the main hand's item is raised, the last tick and now.
    private float field_4053 = 1.0F;
    private float field_4043 = 1.0F;
    // The render state of the item held in a hand, made at the first item's render.
    public class_10444 heldItem;
    public void method_22976(float tickDelta, class_4587 matrices, class_11659 queue, class_746 player, int light) {
        if (heldItem != null) {
            heldItem.method_65605();
        }
        float swing = player.method_6055(tickDelta);
        float equip = 1.0F - class_3532.method_16439(tickDelta, field_4053, field_4043);
        method_3228(player, tickDelta, player.method_36455(), class_1268.field_5808, swing, player.method_6047(), equip, matrices, queue, light);
        method_3228(player, tickDelta, player.method_36455(), class_1268.field_5810, 0.0F, player.method_6079(), equip, matrices, queue, light);
    }
    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item,
                             float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        boolean main = hand == class_1268.field_5808;
        class_1306 arm = main == (player.method_6068() == class_1306.field_6183) ? class_1306.field_6183 : class_1306.field_6182;
        matrices.method_22903();
        if (item.method_7960()) {
            if (main && !player.method_5767()) {
                method_3219(matrices, queue, light, equipProgress, swingProgress, arm);
            }
        } else {
            method_3233(player, item, main ? class_811.field_4322 : class_811.field_4321, matrices, queue, light);
        }
        matrices.method_22909();
    }
    private void method_3219(class_4587 matrices, class_11659 queue, int light, float equipProgress, float swingProgress, class_1306 arm) {}
    public void method_3233(class_1309 entity, class_1799 stack, class_811 context, class_4587 matrices, class_11659 queue, int light) {
        if (!stack.method_7960()) {
            heldItem = heldItem == null ? new class_10444() : heldItem;
            class_310.method_1551().method_65386().method_65598(heldItem, stack, context, entity.field_6002, entity, entity.method_5628());
            heldItem.method_65604(matrices, queue, light, class_4608.field_21444, 0);
        }
    }
}
