/*
 * A preview player that keeps its own rotation, cloak and visibility state, set and read by
 * callers, rather than reading a live entity. Its player info is built lazily from the inherited
 * profile. The slim-skin flag is read through that info, so the first call to either getPlayerInfo
 * or feather$isSlimSkin fixes which profile the info reflects. The elytra, crouch and invisibility
 * flags all return false, and feather$isPreview returns true.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_310;
import net.minecraft.class_591;
import net.minecraft.class_640;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

/**
 * Standalone player for previews. Position, motion, bob and cloak offsets are always zero. The
 * rotations are stored so the renderer can set and then restore them.
 */
public class PreviewPlayer extends AnimatablePlayerBase {
    /**
     * Nothing in this class assigns it, so it stays null until outside code sets it.
     */
    public class_591 model;
    /**
     * May be null, since setCloakState accepts null.
     */
    private CosmeticItem cloakState;
    private boolean cloakEnabled;
    /**
     * The rotation fields start at 0 and change only through the matching feather$ setters. The O
     * fields have their own setters, and nothing here copies a current value into its O
     * counterpart.
     */
    private float bodyRot;
    private float bodyRotO;
    private float headRot;
    private float headRotO;
    private float xRotO;
    private float xRot;
    private float yRot;
    private boolean modelVisible;
    private class_640 playerInfo;
    /**
     * Final and created once per instance, so every call to feather$getRealisticCloakData returns
     * the same object.
     */
    private final AnimatedFrames cloakData;

    /**
     * Uses the profile that GameAccessUtil returns for class_310.method_1551(), and starts
     * visible.
     */
    public PreviewPlayer() {
        this(GameAccessUtil.getGameProfile(class_310.method_1551()), true);
    }

    public PreviewPlayer(GameProfile profile, boolean visible) {
        // The visible argument goes only to the superclass. modelVisible below does not depend on
        // it.
        super(profile, visible);
        // Repeats the field default, so a new preview reports its cloak as disabled until
        // setCloakEnabled(true).
        this.cloakEnabled = false;
        // Needed because the field default would be false. A new preview reports its model as
        // visible until setModelVisible(false).
        this.modelVisible = true;
        this.cloakData = new AnimatedFrames();
    }

    /**
     * Built from the profile on first call and then cached. Reassigning profile afterwards does
     * not rebuild it.
     */
    public class_640 getPlayerInfo() {
        if (this.playerInfo == null) {
            // Built from the profile as it is at this moment, so the cached info reflects only the
            // profile seen on the first call.
            this.playerInfo = new class_640(this.profile, false);
        }

        return this.playerInfo;
    }

    public void setCloakState(@Nullable CosmeticItem cloakState) {
        // Stores the reference as given, and getCloakState returns that same reference.
        this.cloakState = cloakState;
    }

    public void setCloakEnabled(boolean enabled) {
        this.cloakEnabled = enabled;
    }

    public boolean getCloakEnabled() {
        return this.cloakEnabled;
    }

    public CosmeticItem getCloakState() {
        return this.cloakState;
    }

    public boolean getModelVisible() {
        return this.modelVisible;
    }

    public void setModelVisible(boolean visible) {
        this.modelVisible = visible;
    }

    /**
     * No-op: cloakData is created once in the constructor and returned unchanged.
     */
    @Override
    public void refreshCloakData() {
    }

    @Override
    public AnimatedFrames feather$getRealisticCloakData() {
        return this.cloakData;
    }

    @Override
    public boolean feather$isPreview() {
        return true;
    }

    @Override
    public float feather$walkDist() {
        return 0.0F;
    }

    @Override
    public float feather$walkDistO() {
        return 0.0F;
    }

    @Override
    public float feather$bob() {
        return 0.0F;
    }

    @Override
    public float feather$oBob() {
        return 0.0F;
    }

    @Override
    public double feather$getZ() {
        return 0.0D;
    }

    @Override
    public double feather$getY() {
        return 0.0D;
    }

    @Override
    public double feather$getX() {
        return 0.0D;
    }

    @Override
    public double feather$zo() {
        return 0.0D;
    }

    @Override
    public double feather$yo() {
        return 0.0D;
    }

    @Override
    public double feather$xo() {
        return 0.0D;
    }

    @Override
    public double feather$zCloak() {
        return 0.0D;
    }

    @Override
    public double feather$zCloakO() {
        return 0.0D;
    }

    @Override
    public double feather$yCloak() {
        return 0.0D;
    }

    @Override
    public double feather$yCloakO() {
        return 0.0D;
    }

    @Override
    public double feather$xCloak() {
        return 0.0D;
    }

    @Override
    public double feather$xCloakO() {
        return 0.0D;
    }

    @Override
    public float feather$yBodyRot() {
        return this.bodyRot;
    }

    @Override
    public void feather$yBodyRot(float value) {
        this.bodyRot = value;
    }

    @Override
    public float feather$yBodyRotO() {
        return this.bodyRotO;
    }

    @Override
    public void feather$yBodyRotO(float value) {
        this.bodyRotO = value;
    }

    @Override
    public float feather$yHeadRot() {
        return this.headRot;
    }

    @Override
    public void feather$yHeadRot(float value) {
        this.headRot = value;
    }

    @Override
    public float feather$yHeadRotO() {
        return this.headRotO;
    }

    @Override
    public void feather$yHeadRotO(float value) {
        this.headRotO = value;
    }

    @Override
    public float feather$xRotO() {
        return this.xRotO;
    }

    @Override
    public void feather$xRotO(float value) {
        this.xRotO = value;
    }

    @Override
    public float feather$xRot() {
        return this.xRot;
    }

    @Override
    public void feather$xRot(float value) {
        this.xRot = value;
    }

    @Override
    public float feather$yRot() {
        return this.yRot;
    }

    @Override
    public void feather$yRot(float value) {
        this.yRot = value;
    }

    @Override
    public boolean feather$hasElytraOn() {
        return false;
    }

    @Override
    public boolean feather$isCrouching() {
        return false;
    }

    @Override
    public boolean feather$isInvisible() {
        return false;
    }

    /**
     * Always null here, so callers must handle a preview that has no class_742.
     */
    @Override
    public class_742 feather$getMinecraftPlayer() {
        return null;
    }

    /**
     * Same "slim" test as PreviewPlayerRenderer.getModel. Keep the two in step, or the drawn model
     * and this flag disagree.
     */
    @Override
    public boolean feather$isSlimSkin() {
        // Goes through getPlayerInfo, so calling this also builds and caches the player info if it
        // does not exist yet. Any other model name, such as a non-slim one, yields false.
        return this.getPlayerInfo().method_52810().comp_1629().method_15434().equals("slim");
    }
}
