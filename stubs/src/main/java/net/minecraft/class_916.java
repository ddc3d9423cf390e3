// Stand-in for the game class net.minecraft.class_916 (intermediary name), the dropped items' renderer: its render
// states are item states, each filled with its item's render state by the item model manager; its render (method_3996)
// submits the item's render state where the state is; no game logic beyond that.
package net.minecraft;

public class class_916 extends class_897<class_1542, class_10039> {
    private final class_5819 field_4725 = new class_5819();
    public class_10039 method_55269() { return new class_10039(); }
    @Override
    public void method_62354(class_1542 entity, class_10039 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        class_310.method_1551().method_65386().method_65598(state.field_55310, entity.method_6983(), class_811.field_4318, entity.field_6002, null, entity.method_5628());
    }
    public void method_3936(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_3996(state, matrices, queue, camera);
    }
    public void method_3996(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        state.rendered = true;
        matrices.method_22903();
        state.field_55310.method_65604(matrices, queue, state.field_61820, class_4608.field_21444, state.field_61821);
        matrices.method_22909();
    }
}
