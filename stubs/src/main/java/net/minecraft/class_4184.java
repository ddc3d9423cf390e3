// Stand-in for the game class net.minecraft.class_4184 (intermediary name), the camera: a plain stand-in written from
// the client's uses of it. Its update, each world frame, puts it at its entity's eyes with the entity's yaw and pitch
// (turned round for the front view) and, in a third-person view, moves it back by the distance it clips to; no game
// logic beyond that (nothing clips it: the host's world has no blocks).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_1922 field_18710;
    private class_1297 field_18711;
    private class_243 field_18712 = new class_243();
    private final Vector3f field_18715 = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f field_18716 = new Vector3f(0.0F, 0.0F, -1.0F);
    private float field_18717;
    private float field_18718;
    private boolean field_18719;
    // How far back the last update moved the camera.
    private float distance;
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.field_18710 = area;
        this.field_18711 = focusedEntity;
        this.field_18719 = thirdPerson;
        this.distance = 0.0F;
        if (focusedEntity == null) {
            return;
        }
        this.method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        class_243 eyes = focusedEntity.method_5836(tickDelta);
        this.field_18712 = eyes != null ? eyes : new class_243();
        if (thirdPerson) {
            if (inverseView) {
                this.method_19325(this.field_18718 + 180.0F, -this.field_18717);
            }
            this.method_19324(-this.method_19318(4.0F), 0.0F, 0.0F);
        }
    }
    // The camera's tick (its eye height follows the entity's; nothing here).
    public void method_19317() {}
    // The distance the camera may go back: all of it, as nothing is in the way.
    public float method_19318(float desiredDistance) { return desiredDistance; }
    public void method_19324(float x, float y, float z) { this.distance -= x; }
    public void method_19325(float yaw, float pitch) {
        this.field_18718 = yaw;
        this.field_18717 = pitch;
    }
    public float method_19329() { return field_18717; }
    public float method_19330() { return field_18718; }
    public class_1297 method_19331() { return field_18711; }
    public class_243 method_19326() { return field_18712; }
    public boolean method_19333() { return field_18719; }
    public float distance() { return distance; }
    public class_4184.HolderOf_method_19334 method_19334() { return HolderOf_method_19334.field_27888; }
    // The camera's rotation, from its yaw and pitch.
    public Quaternionf method_23767() { return new Quaternionf().rotationYXZ((float) Math.PI - field_18718 * ((float) Math.PI / 180F), -field_18717 * ((float) Math.PI / 180F), 0F); }
    public class_243 method_71156() { return method_19326(); }
    // The type the client code reaches only through method_19334(), never by name: a stand-in with what it uses.
    public enum HolderOf_method_19334 {
        field_27885, field_27886, field_27887, field_27888;
    }
}
