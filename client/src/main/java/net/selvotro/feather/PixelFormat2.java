/*
 * Pairs each OpenGL pixel format with a name and resolves a GL enum back to its constant through a
 * read-only table filled when the enum loads.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import static org.lwjgl.opengl.GL11.GL_DEPTH_COMPONENT;
import static org.lwjgl.opengl.GL11.GL_RED;
import static org.lwjgl.opengl.GL11.GL_RGB;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL12.GL_BGRA;
import static org.lwjgl.opengl.GL30.GL_DEPTH_STENCIL;
import static org.lwjgl.opengl.GL30.GL_RG;

/**
 * OpenGL pixel formats.
 */
public enum PixelFormat2 {
    RED("RED", GL_RED),
    RG("RG", GL_RG),
    RGB("RGB", GL_RGB),
    RGBA("RGBA", GL_RGBA),
    BGRA("BGRA", GL_BGRA),
    DEPTH_COMPONENT("DEPTH_COMPONENT", GL_DEPTH_COMPONENT),
    DEPTH_STENCIL("DEPTH_STENCIL", GL_DEPTH_STENCIL);

    private static final Int2ObjectMap<PixelFormat2> LOOKUP;

    static {
        // Capacity matches the seven constants; their glEnum values are all distinct, so each gets
        // its own entry.
        var map = new Int2ObjectOpenHashMap<PixelFormat2>(values().length, 0.75f);

        for (PixelFormat2 format : values()) {
            map.put(format.glEnum, format);
        }

        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }
    /**
     * Equal to the constant name for every entry, so toString and name() agree here.
     */
    private final String name;
    private final int glEnum;
    PixelFormat2(String name, int glEnum) {
        this.name = name;
        this.glEnum = glEnum;
    }

    public int getGlEnum() {
        return glEnum;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the constant whose getGlEnum equals the argument, e.g. GL_BGRA gives BGRA; anything
     * else, including internal formats like GL_RGBA8, throws IllegalArgumentException with the
     * decimal value.
     */
    public static PixelFormat2 fromGlEnum(int glEnum) {
        PixelFormat2 pixelFormat = LOOKUP.get(glEnum);

        if (pixelFormat == null) {
            throw new IllegalArgumentException("Unknown PixelFormat: " + glEnum);
        }

        return pixelFormat;
    }
}
