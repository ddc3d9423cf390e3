/*
 * Mutable set of public render and preview settings, seeded from the running client's game
 * profile. applyOverrides patches it from a RenderRequest and clone copies it. Callers write the
 * fields directly, and no value is checked.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public class VoiceUserSettings implements Cloneable {

    /**
     * The initializer calls class_310.method_1551() at construction, so every instance starts from
     * that call's game profile.
     */
    public PreviewPlayer profile = new PreviewPlayer(GameAccessUtil.getGameProfile(
            class_310.method_1551()), false);

    public boolean muted = false;
    public CosmeticItem hud;

    /**
     * Starts from PreviewRenderer.Offsets.pivot.copy(). applyOverrides changes its x, y and z in
     * place, which is why clone replaces it again.
     */
    public Vector3f2 position = PreviewRenderer.Offsets.pivot.copy();

    public boolean enabled = false;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public float scale = 1.0F;
    @Deprecated
    public boolean legacy = false;
    public boolean showNametag = false;
    public float volume = 0.0F;
    public ParentWidget renderer;
    public float yaw = 0.0F;
    public float zoom = 1.0F;

    public int mode = 0;

    public double distance = 0;

    public void applyOverrides(@Nullable RenderRequest request) {
        // Each non-null request field overwrites the setting it maps to and each null field leaves
        // the current value, so a partial request changes only what it names. The profile is
        // replaced only when both uuid and name are set, and UUID.fromString throws
        // IllegalArgumentException for a malformed uuid.
        if (request == null) {
            return;
        }

        if (request.playerUUID != null && request.playerName != null) {
            this.profile = new PreviewPlayer(new GameProfile(UUID.fromString(request.playerUUID),
                    request.playerName), false);
        }

        if (request.isPlayerVisible != null) {
            this.muted = request.isPlayerVisible;
        }

        if (request.quality != null) {
            this.yaw = request.quality;
        }

        if (request.backgroundScale != null) {
            this.zoom = request.backgroundScale;
        }

        if (request.rotX != null) {
            this.offsetX = request.rotX;
        }

        if (request.rotY != null) {
            this.offsetY = request.rotY;
        }

        if (request.autoFocusPosition != null) {
            this.enabled = request.autoFocusPosition;
        }

        if (request.focusPositionX != null) {
            this.position.x = request.focusPositionX;
        }

        if (request.focusPositionY != null) {
            this.position.y = request.focusPositionY;
        }

        if (request.focusPositionZ != null) {
            this.position.z = request.focusPositionZ;
        }

        if (request.specifiedFrame != null) {
            this.mode = request.specifiedFrame;
        }

        if (request.animationTime != null) {
            this.distance = request.animationTime;
        }

    }

    @Override
    public VoiceUserSettings clone() {
        try {
            // super.clone copies every field shallowly, so profile, hud and renderer stay shared
            // between the copies; only position is replaced with position.copy().
            VoiceUserSettings settings = (VoiceUserSettings) super.clone();
            settings.position = this.position.copy();
            return settings;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // class does.
            throw new InternalError(e);
        }
    }


}
