package net.selvotro.feather;

import lombok.Data;

/**
 * Represents clear values for different attachment types,
 * including depth/stencil clear values
 */
@Data
public final class ClearValue {
    /**
     * The kind of clear value
     */
    public enum Kind {
        /** No clear value (for load/dont-care operations) */
        NONE,
        /** RGBA color clear value */
        COLOR,
        /** Depth and stencil clear values */
        DEPTH_STENCIL
    }
    
    private final Kind kind;
    private final float red, green, blue, alpha;
    private final float depth;
    private final int stencil;
    
    // Private constructor - use factory methods
    private ClearValue(Kind kind, float red, float green, float blue, float alpha, float depth, int stencil) {
        this.kind = kind;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.depth = depth;
        this.stencil = stencil;
    }
    
    /**
     * Create a color clear value with RGBA components in range [0, 1]
     */
    public static ClearValue rgba(float red, float green, float blue, float alpha) {
        // Components are stored as given; the [0, 1] range is not checked.
        return new ClearValue(Kind.COLOR, red, green, blue, alpha, 0.0f, 0);
    }

    public static ClearValue fromArgb(int argb) {
        // The & 0xFF keeps a single byte after the arithmetic shift, so a set top bit never turns
        // negative. Each byte b maps to b/255, for example 0x80 to about 0.502.
        return rgba(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f, ((argb >> 24) & 0xFF) / 255F);
    }
    
    /**
     * Create a depth-stencil clear value
     */
    public static ClearValue depthStencil(float depth, int stencil) {
        return new ClearValue(Kind.DEPTH_STENCIL, 0.0f, 0.0f, 0.0f, 0.0f, depth, stencil);
    }
    
    /**
     * Create a depth-only clear value (stencil = 0)
     */
    public static ClearValue depth(float depth) {
        // Stencil is fixed at 0, so this equals depthStencil(depth, 0).
        return depthStencil(depth, 0);
    }
    
    /**
     * Create a "none" clear value for load/dont-care operations
     */
    public static ClearValue none() {
        return new ClearValue(Kind.NONE, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0);
    }

    // Predefined clear values
    /**
     * Predefined black color for color attachments
     */
    public static final ClearValue BLACK = rgba(0.0f, 0.0f, 0.0f, 1.0f);
    /**
     * Predefined white color for color attachments
     */
    public static final ClearValue WHITE = rgba(1.0f, 1.0f, 1.0f, 1.0f);
    /**
     * Predefined transparent black color for color attachments
     */
    public static final ClearValue TRANSPARENT = rgba(0, 0, 0, 0);

    /**
     * Clear depth to one
     */
    public static final ClearValue DEPTH_ONE = depth(1f);
    /**
     * Clear depth to zero
     */
    public static final ClearValue DEPTH_ZERO = depth(0f);

    /**
     * No clear value
     */
    public static final ClearValue NONE = none();
    

    
    /**
     * Get the clear value kind
     */
    public Kind getKind() { return kind; }

    /**
     * Convenience: true if this clear value is a color clear
     */
    public boolean isColor() { return kind == Kind.COLOR; }

    /**
     * Convenience: true if this clear value is a depth/stencil clear
     */
    public boolean isDepthStencil() { return kind == Kind.DEPTH_STENCIL; }

    /**
     * Convenience: true if this value represents a no-op load (LOAD/DONT_CARE)
     */
    public boolean isNone() { return kind == Kind.NONE; }

    /**
     * Returns the color components as a 4-element float array [r, g, b, a]
     */
    public float[] toFloatArray() {
        // Returns a new array on each call, all zeros for non-color kinds.
        return new float[] { red, green, blue, alpha };
    }

    /**
     * Red component (color) or 0 for non-color
     */
    public float getRed() { return red; }
    /**
     * Green component (color) or 0 for non-color
     */
    public float getGreen() { return green; }
    /**
     * Blue component (color) or 0 for non-color
     */
    public float getBlue() { return blue; }
    /**
     * Alpha component (color) or 0 for non-color
     */
    public float getAlpha() { return alpha; }

    /**
     * Depth component or 0 if not depth/stencil
     */
    public float getDepth() { return depth; }

    /**
     * Stencil component or 0 if not depth/stencil
     */
    public int getStencil() { return stencil; }
    
    @Override
    public String toString() {
        // Exhaustive switch over Kind with no default, so adding a Kind constant needs a case here
        // or this stops compiling.
        return switch (kind) {
            case NONE -> "RhiClearValue[NONE]";
            case COLOR -> String.format("RhiClearValue[COLOR(%.3f, %.3f, %.3f, %.3f)]", red, green, blue, alpha);
            case DEPTH_STENCIL -> String.format("RhiClearValue[DEPTH_STENCIL(%.3f, %d)]", depth, stencil);
        };
    }
}
