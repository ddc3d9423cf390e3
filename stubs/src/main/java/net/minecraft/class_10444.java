// Stand-in for the game class net.minecraft.class_10444 (intermediary name), an item's render state: a plain stand-in
// written from the client's uses of it. The item model manager fills its layers (each with its model's transform) and
// whether its model is lit from the side; its render submits its layers with the pose given, which it keeps for the host's
// state line; no game logic beyond that (it draws nothing).
package net.minecraft;

public class class_10444 {
    class_811 field_55337;
    private int field_55339;
    private class_10446[] field_55340 = new class_10446[]{new class_10446()};
    // Whether its model is lit from the side (a block's), and the pose and the count of its last frame's submissions.
    boolean sideLit;
    public org.joml.Matrix4f submittedPose;
    public int submitted;
    public class_10446 method_65601() {
        if (field_55339 == field_55340.length) {
            field_55340 = java.util.Arrays.copyOf(field_55340, field_55339 + 1);
            field_55340[field_55339] = new class_10446();
        }
        return field_55340[field_55339++];
    }
    public void method_65605() {
        field_55339 = 0;
        sideLit = false;
        submitted = 0;
    }
    public boolean method_65606() { return field_55339 == 0; }
    // A part of its model's key: kept only by a keyed state (class_11540).
    public void method_70946(Object a) {}
    public boolean method_65608() { return sideLit; }
    public void method_65604(class_4587 a0, class_11659 a1, int a2, int a3, int a4) {
        if (field_55339 > 0) {
            submittedPose = new org.joml.Matrix4f(a0.method_23760().method_23761());
            submitted++;
        }
    }
    public class class_10446 implements class_4597 {
        class_804 field_56967;
    }
}
