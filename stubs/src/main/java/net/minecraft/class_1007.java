// Stand-in for the game class net.minecraft.class_1007 (intermediary name), the player's renderer: a plain stand-in
// written from the client's uses of it. Its states are players' and its layers include the armor's and the elytra's; no game logic.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    @SuppressWarnings("unchecked")
    public class_1007() {
        // Its model: the player model's head, body, arms and legs.
        class_591<?> player = new class_591<>(null, false);
        field_4737.field_3398 = player.field_3398;
        field_4737.field_3391 = player.field_3391;
        field_4737.field_27433 = player.field_27433;
        field_4737.field_3401 = player.field_3401;
        field_4737.field_3397 = player.field_3397;
        field_4737.field_3392 = player.field_3392;
        method_4046(new class_970<class_10055, class_583<class_10055>>((class_3883) this));
        method_4046(new class_979<class_10055, class_583<class_10055>>((class_3883) this));
    }
    public static boolean method_74936(Object a) { return false; }
    @Override
    public class_10055 method_55269() { return new class_10055(); }
    // A player's state holds what it wears (the empty stack where nothing).
    @Override
    public void method_62354(class_1309 entity, class_10042 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        class_10055 player = (class_10055) state;
        player.field_55309 = entity.method_6118(class_1304.field_6169);
        player.field_53418 = entity.method_6118(class_1304.field_6174);
        player.field_53419 = entity.method_6118(class_1304.field_6172);
        player.field_53420 = entity.method_6118(class_1304.field_6166);
    }
}
