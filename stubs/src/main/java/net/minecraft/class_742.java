// Stand-in for the game class net.minecraft.class_742 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 implements class_11901 {
    public float field_5971;
    public float field_5989;
    public float field_6038;
    public Object field_6266;
    public class_742() {}
    public class_742(class_638 a0, GameProfile a1) { super(a0, a1); }
    public class_4050 method_18376() { return class_4050.field_18076; }
    public boolean method_20232() { return false; }
    // Its skin's textures: the default skin's, of the wide model.
    public class_8685 method_52814() { return new class_8685("wide"); }
    public float method_6055(float a) { return 0.0F; }
    // The FOV multiplier (no speed or item effect here), eased in by the FOV effect's scale.
    public float method_3118(boolean firstPerson, float fovEffectScale) {
        float multiplier = 1.0F;
        return class_3532.method_16439(fovEffectScale, 1.0F, multiplier);
    }
    // Its main arm: the right.
    public class_1306 method_6068() { return class_1306.field_6183; }
    // Its state: where its cape hangs, its bob and the distance it moved.
    private final class_11902 field_62645 = new class_11902();
    @Override
    public class_11902 method_74192() { return field_62645; }
}
