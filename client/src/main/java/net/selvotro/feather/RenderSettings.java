/*
 * Holds mutable render options for a player preview, starting from defaults that include the
 * current client's game profile. applyJson overlays each non-null field of a PortraitRenderOptions
 * onto these fields, and copy makes a field-by-field clone in which only the options vector is
 * duplicated.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public class RenderSettings implements Cloneable {

    /**
     * Evaluated each time an instance is created, so the profile reflects the client at that
     * moment.
     */
    public PreviewPlayerModel profile = new PreviewPlayerModel(MinecraftAccess.getGameProfile(class_310.method_1551()), false);
    public boolean enabled = false;
    public Cosmetic extra;
    public Vector3f2 options = PlayerPreview.Offsets.ORIGIN.copy();
    public boolean flag = false;
    public float scale = 0.0F;
    public float offset = 0.0F;
    public float multiplier = 1.0F;
    @Deprecated
    public boolean legacyFlag = false;
    public boolean active = false;
    public float amount = 0.0F;
    public ColoredSprite anchor;
    public float minValue = 0.0F;
    public float maxValue = 1.0F;
    public int count = 0;
    public double ratio = 0.0D;


    public void applyJson(@Nullable PortraitRenderOptions json) {
        // A null json leaves everything unchanged. Each field is overwritten only when its JSON
        // value is non-null, so partial JSON keeps the current values.
        if (json == null) return;
        // Needs both uuid and name; UUID.fromString throws IllegalArgumentException on a malformed
        // uuid string.
        if (json.playerUuid != null && json.playerName != null)
            profile = new PreviewPlayerModel(new GameProfile(UUID.fromString(json.playerUuid), json.playerName), false);
        if (json.playerVisible != null)
            enabled = json.playerVisible;
        // JSON names map to differently named fields: quality to minValue, backgroundScale to
        // maxValue, rotX to scale, rotY to offset, autoFocusPosition to flag, specifiedFrame to
        // count and animationTime to ratio.
        if (json.quality != null)
            minValue = json.quality;
        if (json.backgroundScale != null)
            maxValue = json.backgroundScale;
        if (json.rotX != null)
            scale = json.rotX;
        if (json.rotY != null)
            offset = json.rotY;
        if (json.autoFocusPosition != null)
            flag = json.autoFocusPosition;
        // Writes into the existing options vector in place, so a copy that still shares this
        // vector would change too.
        if (json.focusPositionX != null)
            options.x = json.focusPositionX;
        if (json.focusPositionY != null)
            options.y = json.focusPositionY;
        if (json.focusPositionZ != null)
            options.z = json.focusPositionZ;
        if (json.specifiedFrame != null)
            count = json.specifiedFrame;
        if (json.animationTime != null)
            ratio = json.animationTime;
    }

    public RenderSettings copy() {
        try {
            RenderSettings info = (RenderSettings) super.clone();
            // Only options is duplicated; profile, extra and anchor stay shared between the
            // original and the copy.
            info.options = options.copy();
            return info;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so clone also gets its own options vector.
        return this.copy();
    }
}
