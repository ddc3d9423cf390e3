/*
 * Lists texture internal formats, each pairing a display name with its GL enum and flags for depth
 * and stencil content. GL enum values map back to constants through an unmodifiable lookup built
 * when the enum initialises, and fromGlEnum throws for values not in the list.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Internal format descriptor used during texture creation ({@code glTexImage2D} / {@code glTextureStorage2D}).
 */
public enum InternalFormat {
    /**
     * Colour formats pass isDepth false and use the three-argument constructor, so hasStencil is
     * false.
     */
    R8("R8", GL30.GL_R8, false),
    RG8("RG8", GL30.GL_RG8, false),
    RGB8("RGB8", GL11.GL_RGB8, false),
    RGBA8("RGBA8", GL11.GL_RGBA8, false),
    R16F("R16F", GL30.GL_R16F, false),
    RG16F("RG16F", GL30.GL_RG16F, false),
    RGB16F("RGB16F", GL30.GL_RGB16F, false),
    RGBA16F("RGBA16F", GL30.GL_RGBA16F, false),
    R32F("R32F", GL30.GL_R32F, false),
    RG32F("RG32F", GL30.GL_RG32F, false),
    RGB32F("RGB32F", GL30.GL_RGB32F, false),
    RGBA32F("RGBA32F", GL30.GL_RGBA32F, false),
    /**
     * Depth-only formats have isDepth true but, through the three-argument constructor, hasStencil
     * false.
     */
    DEPTH16("DEPTH_COMPONENT16", GL14.GL_DEPTH_COMPONENT16, true),
    DEPTH24("DEPTH_COMPONENT24", GL14.GL_DEPTH_COMPONENT24, true),
    DEPTH32("DEPTH_COMPONENT32", GL14.GL_DEPTH_COMPONENT32, true),
    DEPTH32F("DEPTH_COMPONENT32F", GL30.GL_DEPTH_COMPONENT32F, true),
    /**
     * Only these two combined formats use the four-argument constructor and report both isDepth
     * and hasStencil.
     */
    DEPTH24_STENCIL8("DEPTH24_STENCIL8", GL30.GL_DEPTH24_STENCIL8, true, true),
    DEPTH32F_STENCIL8("DEPTH32F_STENCIL8", GL30.GL_DEPTH32F_STENCIL8, true, true),

    ;

    private static final Int2ObjectMap<InternalFormat> LOOKUP;

    static {
        // Sized to the number of constants; each GL enum listed is distinct, so every constant
        // gets its own key.
        Int2ObjectOpenHashMap<InternalFormat> map = new Int2ObjectOpenHashMap<>(values().length, 0.75f);
        for (InternalFormat value : values()) {
            map.put(value.glEnum, value);
        }
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }

    private final String displayName;
    private final int glEnum;
    private final boolean isDepth;
    private final boolean hasStencil;

    InternalFormat(String displayName, int glEnum, boolean isDepth) {
        this.displayName = displayName;
        this.glEnum = glEnum;
        this.isDepth = isDepth;
        this.hasStencil = false;
    }

    InternalFormat(String displayName, int glEnum, boolean isDepth, boolean hasStencil) {
        this.displayName = displayName;
        this.glEnum = glEnum;
        this.isDepth = isDepth;
        this.hasStencil = hasStencil;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGlEnum() {
        return glEnum;
    }

    public boolean isDepth() {
        return isDepth;
    }

    public boolean hasStencil() {
        return hasStencil;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * For example, fromGlEnum(GL30.GL_RG16F) returns RG16F, while a value outside the list, such
     * as an unsized format, throws IllegalArgumentException.
     */
    public static InternalFormat fromGlEnum(int glEnum) {
        InternalFormat result = LOOKUP.get(glEnum);
        if (result == null) {
            throw new IllegalArgumentException("Unknown InternalFormat: " + glEnum);
        }
        return result;
    }
}
