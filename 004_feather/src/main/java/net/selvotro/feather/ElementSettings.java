/*
 * Holds mutable display settings for a player preview and lets a partial update overwrite them
 * field by field. clone gives an independent copy of the style, so copies can be updated
 * separately.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public class ElementSettings implements Cloneable {
  public PreviewPlayer profile;
  public boolean enabled;
  public Cosmetic anchor;
  public ColorScheme style;
  public boolean visible;
  public float offsetX;
  public float offsetY;
  public float scale;
  @Deprecated public boolean legacyFlag;
  public boolean hovered;
  public float rotation;
  public BorderedSprite background;
  public float opacity;
  public float alpha;
  public int zIndex;
  public double lastUpdateTime;

  public ElementSettings() {
    this.profile = new PreviewPlayer(GameAccess.getGameProfile(class_310.method_1551()), false);
    this.enabled = false;
    // Cloned from the preset so that applyUpdate's writes to style.x, y and z never change the
    // shared preset.
    this.style = PreviewOffsets.Presets.RAISED_OFFSET.clone();
    this.visible = false;
    this.offsetX = 0;
    this.offsetY = 0;
    this.scale = 1f;
    this.legacyFlag = false;
    this.hovered = false;
    this.rotation = 0;
    this.opacity = 0.0f;
    this.alpha = 1.0f;
    this.zIndex = 0;
    this.lastUpdateTime = 0.0d;
  }

  /**
   * A null update does nothing, and each null field in the update keeps the current value, so only
   * the fields that are set change.
   */
  public void applyUpdate(@Nullable ModelPreset update) {
    if (update == null) {
      return;
    }

    // The profile is replaced only when both UUID and name are given. UUID.fromString throws
    // IllegalArgumentException on malformed text, and because this field is applied first, that
    // aborts the whole update.
    if (update.playerUuid != null && update.playerName != null) {
      this.profile = new PreviewPlayer(new GameProfile(UUID.fromString(update.playerUuid), update.playerName), false);
    }

    if (update.playerVisible != null) {
      this.enabled = update.playerVisible;
    }

    if (update.quality != null) {
      this.opacity = update.quality;
    }

    if (update.backgroundScale != null) {
      this.alpha = update.backgroundScale;
    }

    if (update.rotX != null) {
      this.offsetX = update.rotX;
    }

    if (update.rotY != null) {
      this.offsetY = update.rotY;
    }

    if (update.autoFocusPosition != null) {
      this.visible = update.autoFocusPosition;
    }

    if (update.focusPositionX != null) {
      this.style.x = update.focusPositionX;
    }

    if (update.focusPositionY != null) {
      this.style.y = update.focusPositionY;
    }

    if (update.focusPositionZ != null) {
      this.style.z = update.focusPositionZ;
    }

    if (update.specifiedFrame != null) {
      this.zIndex = update.specifiedFrame;
    }

    if (update.animationTime != null) {
      this.lastUpdateTime = update.animationTime;
    }
  }

  @Override
  public ElementSettings clone() {
    try {
      // Object.clone copies fields shallowly, so profile, anchor and background stay shared; only
      // style is deep-copied.
      ElementSettings cloned = (ElementSettings) super.clone();
      cloned.style = this.style.clone();
      return cloned;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
