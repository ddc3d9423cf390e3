/*
 * Mixes into class_742 and implements AnimatablePlayer, so code written against that interface can
 * read and change the player's motion, rotation, cloak and pose values. Nearly every feather$
 * method is a one-line pass-through: getters return a shadowed or inherited field or call an
 * inherited method, and the one-argument overloads write the same field back. Each player carries
 * its own RealisticCloakData, and feather$isPreview reports false for every player.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.feather.AnimatablePlayer;
import net.selvotro.feather.RealisticCloakData;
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
public abstract class AbstractClientPlayerMixin extends class_1657 implements AnimatablePlayer {

    /**
     * Created once per player and held in a final field, so feather$getRealisticCloakData returns
     * the same object for that player's whole lifetime.
     */
    @Unique
    private final RealisticCloakData realisticCloakData = new RealisticCloakData();

    @Shadow public abstract class_8685 method_52814();

    @Shadow
    public float field_53039;

    @Shadow
    public float field_53038;

    /**
     * Passes only level and profile to the superclass, then places the player with method_5808.
     * The three integer components of pos are offset by +0.5, +1 and +0.5, yaw is yRot and the
     * last argument is 0; pos (10, 64, -3) becomes (10.5, 65.0, -2.5).
     */
    public AbstractClientPlayerMixin(class_1937 level, class_2338 pos, float yRot, GameProfile gameProfile) {
        super(level, gameProfile);
        this.method_5808(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5, yRot, 0.0f);
    }

    /**
     * Ignores its argument and returns 0.0 for any entity, including null.
     */
    public double getTick(Object entity) {
        return 0.0;
    }

    @Override
    public RealisticCloakData feather$getRealisticCloakData() {
        return this.realisticCloakData;
    }

    @Override
    public boolean feather$isPreview() {
        return false;
    }

    @Override
    public float feather$walkDist() {
        return field_53039;
    }

    @Override
    public float feather$walkDistO() {
        return field_53038;
    }

    @Override
    public float feather$bob() {
        return field_7483;
    }

    @Override
    public float feather$oBob() {
        return field_7505;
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
        return this.field_7499;
    }

    @Override
    public double feather$zCloakO() {
        return this.field_7522;
    }

    @Override
    public double feather$yCloak() {
        return this.field_7521;
    }

    @Override
    public double feather$yCloakO() {
        return this.field_7502;
    }

    @Override
    public double feather$xCloak() {
        return this.field_7500;
    }

    @Override
    public double feather$xCloakO() {
        return this.field_7524;
    }

    @Override
    public float feather$yBodyRot() {
        return this.field_6283;
    }

    @Override
    public void feather$yBodyRot(float input) {
        this.field_6283 = input;
    }

    @Override
    public float feather$yBodyRotO() {
        return this.field_6220;
    }

    @Override
    public void feather$yBodyRotO(float input) {
        this.field_6220 = input;
    }

    @Override
    public float feather$yHeadRot() {
        return this.field_6241;
    }

    @Override
    public void feather$yHeadRot(float input) {
        this.field_6241 = input;
    }

    @Override
    public float feather$yHeadRotO() {
        return this.field_6259;
    }

    @Override
    public void feather$yHeadRotO(float input) {
        this.field_6259 = input;
    }

    @Override
    public float feather$xRotO() {
        return this.field_6004;
    }

    @Override
    public void feather$xRotO(float input) {
        this.field_6004 = input;
    }

    /**
     * xRot and yRot go through the inherited getter and setter methods, while the head and body
     * rotations above read and write their fields directly.
     */
    @Override
    public float feather$xRot() {
        return this.method_36455();
    }

    @Override
    public void feather$xRot(float xRot) {
        this.method_36457(xRot);
    }

    @Override
    public float feather$yRot() {
        return this.method_36454();
    }

    @Override
    public void feather$yRot(float yRot) {
        this.method_36456(yRot);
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
     * True only when the stack in equipment slot class_1304.field_6174 matches item
     * class_1802.field_8833 according to method_31574; any other item there gives false.
     */
    @Override
    public boolean feather$hasElytraOn() {
        return this.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833);
    }

    @Override
    public class_742 feather$getMinecraftPlayer() {
        // The cast goes through Object because the compiler sees this mixin type, which does not
        // extend class_742; at runtime this code lives inside class_742, so the cast succeeds.
        return (class_742) (Object) this;
    }

    @Override
    public UUID feather$getUUID() {
        return this.field_6021;
    }

    @Override
    public boolean feather$isSlimSkin() {
        // Compares the string from method_52814().comp_1629().method_52856() case-sensitively with
        // "slim", so any other value, including "Slim", gives false.
        return this.method_52814().comp_1629().method_52856().equals("slim");
    }
}
