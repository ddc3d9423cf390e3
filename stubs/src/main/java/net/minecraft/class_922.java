// Stand-in for the game class net.minecraft.class_922 (intermediary name), a living entity's renderer: a plain stand-in
// written from the client's uses of it. It fills a living entity's render state (whether it is hurt), and renders it:
// its model submitted with its overlay (the white flash's progress, red while hurt) and tint, then each of its layers,
// then what any entity's render does (its name tag); no game logic beyond that.
package net.minecraft;

public class class_922<T, U, V> extends class_897<class_1309, class_10042> implements class_3883<U, V> {
    protected class_583<class_10042> field_4737 = new class_583<>();
    protected final java.util.List<class_3887<U, V>> field_4738 = new java.util.ArrayList<>();
    public class_922() {}
    public class_922(class_5617.class_5618 a0, class_591 a1, float a2) {}
    @SuppressWarnings("unchecked")
    public void method_4046(Object a) { field_4738.add((class_3887<U, V>) a); }
    @Override
    public class_583<class_10042> method_4038() { return field_4737; }
    protected float method_55831(class_10017 a) { return 0.0F; }
    public float method_55832(class_10042 a) { return 0.0F; }
    @Override
    public class_10042 method_55269() { return new class_10042(); }
    @Override
    public void method_62354(class_1309 entity, class_10042 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.hurt = entity.field_6235 > 0 || entity.field_6213 > 0;
        if (state instanceof class_10034 biped) {
            biped.chestStack = entity.method_6118(class_1304.field_6174);
            biped.flying = entity.method_6128();
        }
    }
    @Override
    public void method_3936(class_10042 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_4054(state, matrices, queue, camera);
    }
    @SuppressWarnings("unchecked")
    public void method_4054(class_10042 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        int overlay = method_23622(state, method_23185(state));
        int tint = class_9848.method_61322(-1, -1); // white, times the entity's own colour (white)
        queue.submitModel(field_4737, state, matrices, state.field_61820, overlay, tint);
        for (class_3887<U, V> feature : field_4738) {
            feature.method_4199(matrices, queue, state.field_61820, (U) state, 0.0F, 0.0F);
        }
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }
    // The overlay's coordinates: the white flash's progress, and red while hurt.
    public static int method_23622(class_10042 state, float whiteOverlayProgress) {
        return class_4608.method_23625(class_4608.method_23210(whiteOverlayProgress), class_4608.method_23212(state.hurt));
    }
    // The white flash's progress (none but a creeper's).
    protected float method_23185(class_10042 state) { return 0.0F; }
    // Whether a living entity's name is shown above it, the living entities' own check, to which the entity renderer's
    // method_3921 hands on: any but the player's own.
    protected boolean method_4055(class_1309 entity, double squaredDistanceToCamera) {
        return entity != class_310.method_1551().field_1724;
    }
    @Override
    protected boolean method_3921(class_1309 entity, double squaredDistanceToCamera) {
        return method_4055(entity, squaredDistanceToCamera);
    }
}
