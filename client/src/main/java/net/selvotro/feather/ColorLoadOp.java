/*
 * Wraps an optional clear color for a color target. Two shared instances cover the no-color case
 * and the ClearStates.Color2.CLEAR case, and the factories build new instances for any other
 * color. Equality and hashing depend only on the wrapped color and use that color's own equals and
 * hashCode, so two ops compare equal when their colors do.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Describes how a color target is loaded. none holds a null color; defaultColor holds
 * ClearStates.Color2.CLEAR.
 */
public final class ColorLoadOp {
    /**
     * Shared instance returned by getNone; its color is null.
     */
    private static ColorLoadOp none = new ColorLoadOp(null);
    private static ColorLoadOp defaultColor = new ColorLoadOp(ClearStates.Color2.CLEAR);
    @Nullable private final ClearStates.Color2 color;

    public static ColorLoadOp getNone(){
        return none;
    }

    public static ColorLoadOp getDefaultColor(){
        return defaultColor;
    }

    public static ColorLoadOp rgba(float r, float g, float b, float a) {
        return new ColorLoadOp(new ClearStates.Color2(r, g, b, a));
    }

    public static ColorLoadOp of(ClearStates.Color2 color) {
        return new ColorLoadOp(color);
    }

    public boolean hasColor() {
        // The CLEAR test is by reference. A separately built Color2 that equals CLEAR still counts
        // as having a color here.
        return this.color != null && this.color != ClearStates.Color2.CLEAR;
    }

    @Nullable
    public ClearStates.Color2 getColor() {
        return this.color;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ColorLoadOp)) return false;
        final ColorLoadOp other = (ColorLoadOp)o;
        Object this$color = this.getColor();
        Object other$color = other.getColor();
        if (this$color == null ? other$color != null : !(this$color).equals(other$color)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $color = this.getColor();
        // A null color hashes to 1 * 59 + 43 = 102.
        result = result * 59 + ($color == null ? 43 : $color.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ColorLoadOp(color=" + this.getColor() + ")";
    }

    private ColorLoadOp(@Nullable ClearStates.Color2 color) {
        this.color = color;
    }
}
