/*
 * Describes a player shown in preview views rather than in the world. Every position, previous
 * position, cloak offset, walk distance and bob value is fixed at zero. Elytra, crouching and
 * invisibility always report false, and there is no Minecraft player behind it. Only the body,
 * head, pitch and yaw rotations are stored and can be set. Slim-skin detection goes through player
 * info built lazily from the profile.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;

public class PreviewPlayer extends PlayerBase {
    private float yBodyRot;
    private float yBodyRotO;
    private float yHeadRot;
    private float yHeadRotO;
    private float xRotO;
    private float xRot;
    private float yRot;

    /**
     * Only this getter and setter read or write the flag; nothing else in the class checks it.
     */
    private boolean cloakVisible = true;

    private class_640 playerInfo;

    /**
     * Each instance owns one palette, and the getter always returns that same object. Changes made
     * by a caller persist on the player.
     */
    private final ColorPalette cloakData = new ColorPalette();

    public PreviewPlayer() {
        // Uses the client's profile as found by SkinLookup and starts visible.
        super(SkinLookup.getGameProfile(class_310.method_1551()), true);
    }

    public PreviewPlayer(final GameProfile gameProfile, final boolean local) {
        super(gameProfile, local);
    }

    public class_640 getPlayerInfo() {
        // Created on first use from the profile at that moment, then cached. A later change to the
        // profile does not rebuild it.
        if (playerInfo == null) {
            playerInfo = new class_640(this.profile, false);
        }

        return playerInfo;
    }

    public boolean isCloakVisible() {
        return cloakVisible;
    }

    public void setCloakVisible(final boolean cloakVisible) {
        this.cloakVisible = cloakVisible;
    }

    /**
     * The cloak is never advanced, which is consistent with the cloak offsets below all returning
     * 0.
     */
    @Override
    public void updateCloak() {
        // noop
    }

    @Override
    public ColorPalette feather$getRealisticCloakData() {
        return cloakData;
    }

    @Override
    public boolean feather$isPreview() {
        return true;
    }

    @Override
    public float feather$walkDist() {
        return 0;
    }

    @Override
    public float feather$walkDistO() {
        return 0;
    }

    @Override
    public float feather$bob() {
        return 0;
    }

    @Override
    public float feather$oBob() {
        return 0;
    }

    /**
     * With current and previous positions both 0, any blend between them also gives the origin.
     */
    @Override
    public double feather$getZ() {
        return 0;
    }

    @Override
    public double feather$getY() {
        return 0;
    }

    @Override
    public double feather$getX() {
        return 0;
    }

    @Override
    public double feather$zo() {
        return 0;
    }

    @Override
    public double feather$yo() {
        return 0;
    }

    @Override
    public double feather$xo() {
        return 0;
    }

    @Override
    public double feather$zCloak() {
        return 0;
    }

    @Override
    public double feather$zCloakO() {
        return 0;
    }

    @Override
    public double feather$yCloak() {
        return 0;
    }

    @Override
    public double feather$yCloakO() {
        return 0;
    }

    @Override
    public double feather$xCloak() {
        return 0;
    }

    @Override
    public double feather$xCloakO() {
        return 0;
    }

    /**
     * Rotations are stored exactly as given, with no clamping. Each previous ("O") value has its
     * own setter. Setting only the current value leaves the previous one unchanged (0 at start).
     */
    @Override
    public float feather$yBodyRot() {
        return yBodyRot;
    }

    @Override
    public void feather$yBodyRot(final float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public float feather$yBodyRotO() {
        return yBodyRotO;
    }

    @Override
    public void feather$yBodyRotO(final float yBodyRotO) {
        this.yBodyRotO = yBodyRotO;
    }

    @Override
    public float feather$yHeadRot() {
        return yHeadRot;
    }

    @Override
    public void feather$yHeadRot(final float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public float feather$yHeadRotO() {
        return yHeadRotO;
    }

    @Override
    public void feather$yHeadRotO(final float yHeadRotO) {
        this.yHeadRotO = yHeadRotO;
    }

    @Override
    public float feather$xRotO() {
        return xRotO;
    }

    @Override
    public void feather$xRotO(final float xRotO) {
        this.xRotO = xRotO;
    }

    @Override
    public float feather$xRot() {
        return xRot;
    }

    @Override
    public void feather$xRot(final float xRot) {
        this.xRot = xRot;
    }

    @Override
    public float feather$yRot() {
        return yRot;
    }

    @Override
    public void feather$yRot(final float yRot) {
        this.yRot = yRot;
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
     * Callers get null here, so they must not expect a Minecraft player behind a preview.
     */
    @Override
    public class_742 feather$getMinecraftPlayer() {
        return null;
    }

    @Override
    public boolean feather$isSlimSkin() {
        // This creates the player info if it does not exist yet. Only the exact, case-sensitive
        // string "slim" counts; any other value gives false.
        return this.getPlayerInfo().method_52810()
                .comp_1629()
                .method_15434()
                .equals("slim");
    }
}
