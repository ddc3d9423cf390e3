/*
 * Gives class_742 the PlayerAccessor interface, exposing the player's position, rotation, walk,
 * bob and cloak values and its equipment checks under feather$ names. Each instance carries its
 * own CloakAnimationState, created with the object and returned unchanged by its getter. Values
 * come in current/previous pairs so callers can interpolate. The walk, bob and cloak getters read
 * the object returned by method_74192, passing 1f for one end and 0f for the other. The position
 * and rotation pairs read or write the inherited fields directly.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.feather.CloakAnimationState;
import net.selvotro.feather.PlayerAccessor;
import net.minecraft.class_11901;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin extends class_1657 implements PlayerAccessor {

    /**
     * One cloak state per player instance. Because the field is final, every call to the getter
     * returns the same object, so animation state carries over from frame to frame for that
     * player.
     */
    @Unique private final CloakAnimationState feather$cloakData = new CloakAnimationState();

    /**
     * Shadowed so that feather$isSlimSkin can reach this player's skin data through the target
     * class's own method.
     */
    @Shadow public abstract class_8685 method_52814();

    public double getTick(Object o) { return 0.0; }

    public AbstractClientPlayerMixin(class_1937 world, class_2338 blockpos, float a, GameProfile gameProfile) {
        super(world, gameProfile);
    }

    @Override
    public CloakAnimationState feather$getRealisticCloakData() { return feather$cloakData; }

    @Override
    public boolean feather$isPreview() { return false; }

    /**
     * Paired with feather$walkDistO, which passes 0f instead of 1f to the same call. The bob and
     * cloak pairs below use the same pattern.
     */
    @Override
    public float feather$walkDist() { return ((class_11901)this).method_74192().method_74206(1f); }

    @Override
    public float feather$walkDistO() { return ((class_11901)this).method_74192().method_74206(0f); }

    @Override
    public float feather$bob() { return ((class_11901)this).method_74192().method_74204(1f); }

    @Override
    public float feather$oBob() { return ((class_11901)this).method_74192().method_74204(0f); }

    @Override
    public double feather$getX() { return super.method_23317(); }

    @Override
    public double feather$getY() { return super.method_23318(); }

    @Override
    public double feather$getZ() { return super.method_23321(); }

    /**
     * Previous-tick coordinates are plain reads of inherited fields, unlike feather$getX,
     * feather$getY and feather$getZ, which go through the superclass methods.
     */
    @Override
    public double feather$zo() { return field_5969; }

    @Override
    public double feather$yo() { return field_6036; }

    @Override
    public double feather$xo() { return field_6014; }

    @Override
    public double feather$zCloak() { return ((class_11901)this).method_74192().method_74202(1f); }

    @Override
    public double feather$zCloakO() { return ((class_11901)this).method_74192().method_74202(0f); }

    @Override
    public double feather$yCloak() { return ((class_11901)this).method_74192().method_74201(1f); }

    @Override
    public double feather$yCloakO() { return ((class_11901)this).method_74192().method_74201(0f); }

    @Override
    public double feather$xCloak() { return ((class_11901)this).method_74192().method_74200(1f); }

    @Override
    public double feather$xCloakO() { return ((class_11901)this).method_74192().method_74200(0f); }

    @Override
    public float feather$yBodyRot() { return field_6283; }

    @Override
    public void feather$yBodyRot(float yBodyRot) { field_6283 = yBodyRot; }

    @Override
    public float feather$yBodyRotO() { return field_6220; }

    @Override
    public void feather$yBodyRotO(float yBodyRotO) { field_6220 = yBodyRotO; }

    @Override
    public float feather$yHeadRot() { return field_6241; }

    @Override
    public void feather$yHeadRot(float yHeadRot) { field_6241 = yHeadRot; }

    @Override
    public float feather$yHeadRotO() { return field_6259; }

    @Override
    public void feather$yHeadRotO(float yHeadRotO) { field_6259 = yHeadRotO; }

    @Override
    public float feather$xRotO() { return field_6004; }

    @Override
    public void feather$xRotO(float xRotO) { field_6004 = xRotO; }

    /**
     * Current pitch and yaw go through the inherited getter and setter methods. The previous-tick
     * rotations above are direct field reads and writes.
     */
    @Override
    public float feather$xRot() { return method_36455(); }

    @Override
    public void feather$xRot(float xRot) { method_36457(xRot); }

    @Override
    public float feather$yRot() { return method_36454(); }

    @Override
    public void feather$yRot(float yRot) { method_36456(yRot); }

    @Override
    public boolean feather$isCrouching() { return super.method_18276(); }

    @Override
    public boolean feather$isInvisible() { return super.method_5767(); }

    @Override
    public boolean feather$hasElytraOn() {
        // Looks only at the stack in the field_6174 equipment slot and compares its item with
        // field_8833. Any other item gives false.
        class_1799 itemstack = method_6118(class_1304.field_6174);
        return itemstack.method_31574(class_1802.field_8833);
    }

    @Override
    public class_742 feather$getMinecraftPlayer() {
        // The cast goes through Object because the compiler sees this as the mixin type, which it
        // cannot relate to class_742. At runtime the mixin is merged into class_742, so the cast
        // holds.
        return (class_742) (Object) this;
    }

    @Override
    public boolean feather$isSlimSkin() {
        // True only when the model string equals "slim" exactly. Any other value, including a
        // different letter case, gives false.
        return method_52814().comp_1629().method_15434().equals("slim");
    }

    @Override
    public UUID feather$getUUID() {
        return field_6021;
    }

}
