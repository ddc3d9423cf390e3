/*
 * Maps a fixed set of OpenGL internal texture formats to their GL enum values, display names and
 * depth and stencil flags. A static block runs after every constant is built and indexes each one
 * by its GL enum in a read-only map. fromGlEnum uses that map to turn a raw GL value back into a
 * constant in one lookup, and throws for any value not listed. toString returns the display name
 * rather than the constant name, so DEPTH16 prints as DEPTH_COMPONENT16.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * OpenGL 内部纹理格式枚举
 */
@Deprecated
public enum GlInternalFormat {
    R8("R8", 0x8229, false),
    RG8("RG8", 0x822B, false),
    RGB8("RGB8", 0x8051, false),
    RGBA8("RGBA8", 0x8058, false),
    R16F("R16F", 0x822D, false),
    RG16F("RG16F", 0x822F, false),
    RGB16F("RGB16F", 0x881B, false),
    RGBA16F("RGBA16F", 0x881A, false),
    R32F("R32F", 0x822E, false),
    RG32F("RG32F", 0x8230, false),
    RGB32F("RGB32F", 0x8815, false),
    RGBA32F("RGBA32F", 0x8814, false),
    DEPTH16("DEPTH_COMPONENT16", 0x81A5, true),
    DEPTH24("DEPTH_COMPONENT24", 0x81A6, true),
    DEPTH32("DEPTH_COMPONENT32", 0x81A7, true),
    DEPTH32F("DEPTH_COMPONENT32F", 0x8CAC, true),
    DEPTH24_STENCIL8("DEPTH24_STENCIL8", 0x88F0, true, true),
    DEPTH32F_STENCIL8("DEPTH32F_STENCIL8", 0x8CAD, true, true);
    /**
     * Keyed by glEnum. The listed values are all distinct, so each key maps to exactly one
     * constant; if two constants shared a value, put would keep the later one.
     */
    private static final Int2ObjectMap<GlInternalFormat> LOOKUP;
    private final String displayName;
    private final int glEnum;
    private final boolean isDepth;
    private final boolean hasStencil;

    /**
     * The three-argument form leaves hasStencil false. Only the two combined depth-stencil
     * constants use the four-argument form.
     */
    GlInternalFormat(
            String displayNameIn,
            int glEnumIn,
            boolean isDepthIn
    ) {
        this.displayName = displayNameIn;
        this.glEnum = glEnumIn;
        this.isDepth = isDepthIn;
        this.hasStencil = false;
    }

    GlInternalFormat(
            String displayNameIn,
            int glEnumIn,
            boolean isDepthIn,
            boolean hasStencilIn
    ) {
        this.displayName = displayNameIn;
        this.glEnum = glEnumIn;
        this.isDepth = isDepthIn;
        this.hasStencil = hasStencilIn;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getGlEnum() {
        return this.glEnum;
    }

    public boolean isDepth() {
        return this.isDepth;
    }

    public boolean hasStencil() {
        return this.hasStencil;
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    public static GlInternalFormat fromGlEnum(int glEnum) {
        GlInternalFormat format = LOOKUP.get(glEnum);
        if (format == null) {
            throw new IllegalArgumentException("Unknown FGlInternalFormat: " + glEnum);
        }
        return format;
    }

    static {
        Int2ObjectMap<GlInternalFormat> map = new Int2ObjectOpenHashMap<>(
                values().length, 0.75f
        );
        for (GlInternalFormat format : values()) {
            map.put(format.glEnum, format);
        }
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }
}
