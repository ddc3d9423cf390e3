// Stand-in for the game class net.minecraft.class_591 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_591<T> {
    public class_630 field_27433;
    public class_630 field_3391;
    public class_630 field_3392;
    public class_630 field_3397;
    public class_630 field_3398;
    public class_630 field_3401;
    public class_591() {}
    // The player model made from its root part: the head, body, arms and legs, each a part of it.
    public class_591(class_630 a0, boolean a1) {
        field_3398 = new class_630();
        field_3391 = new class_630();
        field_27433 = new class_630();
        field_3401 = new class_630();
        field_3397 = new class_630();
        field_3392 = new class_630();
    }
    public class_1921 method_23500(class_2960 a) { return null; }
    // Poses the model from the player's render state (the game's setAngles); the stand-in's parts hold no pose.
    public void method_62110(class_10055 a) {}
}
