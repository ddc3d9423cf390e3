/*
 * Merged into class_742, this mixin makes the player implement PlayerExtension, so cloak,
 * animation and rendering code can read and write its motion, rotation and appearance through
 * feather$ methods. Most getters return inherited fields or call inherited methods directly, and
 * the setters write those same fields or methods, so changes land on the player itself. Walk, bob
 * and cloak values come from the object that method_74192() returns after a cast to class_11901.
 * Each player instance also owns one AnimatedFrames object that holds cloak animation state.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.feather.AnimatedFrames;
import net.selvotro.feather.PlayerExtension;
import net.minecraft.class_11901;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_742.class)
public abstract class ClientPlayerEntityMixin extends class_1657 implements PlayerExtension {

    /**
     * Created once per player instance and returned by feather$getRealisticCloakData, so every
     * caller shares and changes the same frame data.
     */
    @Unique
    private final AnimatedFrames realisticCloakData = new AnimatedFrames();

    @Shadow public abstract class_8685 method_52814();

    /**
     * Ignores its argument and always returns 0.
     */
    public double getTick(Object o) {
        return 0D;
    }

    /**
     * Places the entity at the horizontal centre of blockPos and one unit above it, with f and
     * 0.0F as the last two arguments. For a block at (4, 64, -2) the position becomes (4.5, 65,
     * -1.5).
     */
    public ClientPlayerEntityMixin(class_1937 level, class_2338 blockPos, float f, GameProfile gameProfile) {
        super(level, gameProfile);
        this.method_5808(blockPos.method_10263() + 0.5, blockPos.method_10264() + 1, blockPos.method_10260() + 0.5, f, 0.0F);
    }

    @Override
    public AnimatedFrames feather$getRealisticCloakData() {
        return this.realisticCloakData;
    }

    @Override
    public boolean feather$isPreview() {
        return false;
    }

    /**
     * Each O-suffixed variant below calls the same accessor as its partner but passes 0.0F instead
     * of 1.0F; the pair differs only in that argument.
     */
    @Override
    public float feather$walkDist() {
        return ((class_11901)this).method_74192().method_74206(1.0F);
    }

    @Override
    public float feather$walkDistO() {
        return ((class_11901)this).method_74192().method_74206(0.0F);
    }

    @Override
    public float feather$bob() {
        return ((class_11901)this).method_74192().method_74204(1.0F);
    }

    @Override
    public float feather$oBob() {
        return ((class_11901)this).method_74192().method_74204(0.0F);
    }

    @Override
    public double feather$getX() {
        return super.method_23317();
    }

    @Override
    public double feather$getY() {
        return super.method_23318();
    }

    @Override
    public double feather$getZ() {
        return super.method_23321();
    }

    @Override
    public double feather$zo() {
        return this.field_5969;
    }

    @Override
    public double feather$yo() {
        return this.field_6036;
    }

    @Override
    public double feather$xo() {
        return this.field_6014;
    }

    @Override
    public double feather$zCloak() {
        return ((class_11901)this).method_74192().method_74202(1.0F);
    }

    @Override
    public double feather$zCloakO() {
        return ((class_11901)this).method_74192().method_74202(0.0F);
    }

    @Override
    public double feather$yCloak() {
        return ((class_11901)this).method_74192().method_74201(1.0F);
    }

    @Override
    public double feather$yCloakO() {
        return ((class_11901)this).method_74192().method_74201(0.0F);
    }

    @Override
    public double feather$xCloak() {
        return ((class_11901)this).method_74192().method_74200(1.0F);
    }

    @Override
    public double feather$xCloakO() {
        return ((class_11901)this).method_74192().method_74200(0.0F);
    }

    @Override
    public float feather$yBodyRot() {
        return this.field_6283;
    }

    /**
     * The field-backed rotation setters write the same field that their matching getter reads, so
     * a get right after a set returns the written value.
     */
    @Override
    public void feather$yBodyRot(final float v) {
        this.field_6283 = v;
    }

    @Override
    public float feather$yBodyRotO() {
        return this.field_6220;
    }

    @Override
    public void feather$yBodyRotO(final float v) {
        this.field_6220 = v;
    }

    @Override
    public float feather$yHeadRot() {
        return this.field_6241;
    }

    @Override
    public void feather$yHeadRot(final float v) {
        this.field_6241 = v;
    }

    @Override
    public float feather$yHeadRotO() {
        return this.field_6259;
    }

    @Override
    public void feather$yHeadRotO(final float v) {
        this.field_6259 = v;
    }

    @Override
    public float feather$xRotO() {
        return this.field_6004;
    }

    @Override
    public void feather$xRotO(final float v) {
        this.field_6004 = v;
    }

    @Override
    public float feather$xRot() {
        return this.method_36455();
    }

    @Override
    public void feather$xRot(final float v) {
        this.method_36457(v);
    }

    @Override
    public float feather$yRot() {
        return this.method_36454();
    }

    @Override
    public void feather$yRot(final float v) {
        this.method_36456(v);
    }

    @Override
    public boolean feather$isCrouching() {
        return super.method_18276();
    }

    @Override
    public boolean feather$isInvisible() {
        return super.method_5767();
    }

    /**
     * True only when the item in slot class_1304.field_6174 matches class_1802.field_8833.
     */
    @Override
    public boolean feather$hasElytraOn() {
        return this.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833);
    }

    @Override
    public class_742 feather$getMinecraftPlayer() {
        // The cast goes through Object because the compiler sees this mixin class as unrelated to
        // class_742; at runtime the instance is a class_742.
        return (class_742)(Object) this;
    }

    @Override
    public UUID feather$getUUID() {
        return this.field_6021;
    }

    @Override
    public boolean feather$isSlimSkin() {
        // Compares the string from the skin data with "slim"; any other value, including one that
        // differs only in case, gives false.
        return this.method_52814().comp_1629().method_15434().equals("slim");
    }
}
