package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the current color and depth attachments.
 */
@Singleton
public class ColorDepthTargets {

  @Nullable private TextureHandle color;
  @Nullable private TextureHandle depth;

  /** Set the color target and clear any depth reference. */
  public void setColor(TextureHandle color) {
    this.color = color;
    // A depth attachment never stays paired with a color target it was not set alongside.
    this.depth = null;
  }

  /** Set both color and depth attachments. */
  public void setAttachments(TextureHandle color, TextureHandle depth) {
    // A null depth here leaves the same state as setColor.
    this.color = color;
    this.depth = depth;
  }

  /** Clear all target references. */
  public void clear() {
    this.color = null;
    this.depth = null;
  }

  /** @return true if a color target is attached */
  public boolean hasColor() {
    return color != null;
  }

  /** @return true if a depth attachment is attached */
  public boolean hasDepth() {
    return depth != null;
  }

  /** @return the color attachment, or null */
  @Nullable
  public TextureHandle getColor() {
    return color;
  }

  /** @return the depth attachment, or null */
  @Nullable
  public TextureHandle getDepth() {
    return depth;
  }

}
