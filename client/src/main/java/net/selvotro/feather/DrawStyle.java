/*
 * Immutable draw style of optional fill, shadow and border insets plus a stroke width, with its
 * hash computed once at construction; DrawStyleBuilder assembles one, starting from a default
 * fill, no border, no shadow and zero stroke.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class DrawStyle {

  @Nullable public final MarkerInterface fill;
  @Nullable public final MarkerInterface shadow;
  public final float strokeWidth;
  @Nullable public final Insets border;
  public final int hash;


  public DrawStyle(
      @Nullable MarkerInterface fill,
      @Nullable MarkerInterface shadow,
      float strokeWidth,
      @Nullable Insets border) {
    super();
    this.fill = fill;
    this.shadow = shadow;
    this.strokeWidth = strokeWidth;
    this.border = border;
    // hashCode returns this precomputed value, which stays fixed because every field is final.
    this.hash = Objects.hash(fill, shadow, strokeWidth, border);
  }

  public static class DrawStyleBuilder {
    /**
     * createDefault resets and returns this one shared builder, so a later createDefault call
     * wipes settings made before build(); build before calling it again.
     */
    private static final DrawStyleBuilder DEFAULT_INSTANCE = new DrawStyleBuilder();
    private static final ColorModulator DEFAULT_COLOR =
        new ColorModulator(-1);

    @Nullable private MarkerInterface fill;
    @Nullable private MarkerInterface shadow;
    private float strokeWidth;
    @Nullable private Insets border;

    public static DrawStyleBuilder createDefault() {
      return DEFAULT_INSTANCE.reset();
    }

    public DrawStyleBuilder() {
      // New builders start from the same defaults that createDefault restores.
      reset();
    }

    public DrawStyleBuilder reset() {
      return this.setFill(DEFAULT_COLOR)
          .setBorderWidth(0)
          .setShadow(null)
          .setStrokeWidth(0);
    }

    public DrawStyleBuilder setFill(@Nullable MarkerInterface fill) {
      this.fill = fill;
      return this;
    }

    public DrawStyleBuilder setBorder(@Nullable Insets border) {
      this.border = border;
      return this;
    }

    /**
     * A width of 0 clears the border to null instead of creating zero insets, which is how reset
     * removes it.
     */
    public DrawStyleBuilder setBorderWidth(float borderWith) {
      if (borderWith == 0) {
        this.border = null;
        return this;
      }
      this.border = new Insets(borderWith);
      return this;
    }

    public DrawStyleBuilder setBorderFull() {
      this.border = new Insets(Float.MAX_VALUE);
      return this;
    }

    public DrawStyleBuilder setShadow(@Nullable MarkerInterface shadow) {
      this.shadow = shadow;
      return this;
    }

    public DrawStyleBuilder setStrokeWidth(float width) {
      this.strokeWidth = width;
      return this;
    }

    public DrawStyle build() {
      return new DrawStyle(fill, shadow, strokeWidth, border);
    }
  }

  @Override
  public int hashCode() {
    return hash;
  }
}
