// Stand-in for the game class net.minecraft.class_481 (intermediary name), the creative inventory screen: a plain
// stand-in written from the client's uses of it and the program's mixins on it; a container screen whose own click,
// and tooltip lines are the container screen's, its foreground its title; no game logic.
package net.minecraft;

import java.util.List;

public class class_481 extends class_465 {
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) { super.method_2383(slot, slotId, button, actionType); }
    protected void method_2388(class_332 context, int mouseX, int mouseY) { context.method_51439(field_22793, field_22785, 8, 6, 0xFF404040, false); }
    protected List<class_2561> method_51454(class_1799 stack) { return super.method_51454(stack); }
}
