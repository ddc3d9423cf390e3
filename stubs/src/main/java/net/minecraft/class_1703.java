// Stand-in for the game class net.minecraft.class_1703 (intermediary name), a screen handler: a plain stand-in written from
// the client's uses of it; it holds its slots (each given its id when added) and the stack on the cursor; a click on a
// slot that throws (field_7795) drops one item of the slot's stack, or all of it with the button 1; no game logic beyond that.
package net.minecraft;

import java.util.List;

public class class_1703 {
    public int field_7763;
    public final class_2371<class_1735> field_7761 = new class_2371<>();
    private class_1799 cursorStack = class_1799.field_8037;
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        method_30010(slotIndex, button, actionType, player);
    }
    private void method_30010(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (actionType == class_1713.field_7795 && slotIndex >= 0 && slotIndex < field_7761.size() && field_7761.get(slotIndex).method_7681()) {
            class_1735 slot = field_7761.get(slotIndex);
            slot.method_7671(button == 0 ? 1 : slot.method_7677().method_7947());
        }
    }
    public class_1799 method_34255() { return cursorStack; }
    public int method_37421() { return 0; }
    // The stacks its slots hold, in the slots' order.
    public List<class_1799> method_7602() { return field_7761.stream().map(class_1735::method_7677).toList(); }
    public void method_7610(int a0, List<class_1799> a1, class_1799 a2) {}
    public class_1735 method_7611(int a) { return field_7761.get(a); }
}
