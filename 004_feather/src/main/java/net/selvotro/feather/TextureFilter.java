/*
 * Pairs each OpenGL texture filter constant with a name and maps GL enum values back to constants
 * through a lookup built once when the enum loads.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_LINEAR_MIPMAP_LINEAR;
import static org.lwjgl.opengl.GL11.GL_LINEAR_MIPMAP_NEAREST;
import static org.lwjgl.opengl.GL11.GL_NEAREST;
import static org.lwjgl.opengl.GL11.GL_NEAREST_MIPMAP_LINEAR;
import static org.lwjgl.opengl.GL11.GL_NEAREST_MIPMAP_NEAREST;

/**
 * OpenGL texture filter modes.
 */
public enum TextureFilter {
    NEAREST("NEAREST", GL_NEAREST),
    LINEAR("LINEAR", GL_LINEAR),
    NEAREST_MIPMAP_NEAREST("NEAREST_MIPMAP_NEAREST", GL_NEAREST_MIPMAP_NEAREST),
    LINEAR_MIPMAP_NEAREST("LINEAR_MIPMAP_NEAREST", GL_LINEAR_MIPMAP_NEAREST),
    NEAREST_MIPMAP_LINEAR("NEAREST_MIPMAP_LINEAR", GL_NEAREST_MIPMAP_LINEAR),
    LINEAR_MIPMAP_LINEAR("LINEAR_MIPMAP_LINEAR", GL_LINEAR_MIPMAP_LINEAR);

    private static final Int2ObjectMap<TextureFilter> LOOKUP;

    static {
        // Sized for the six constants; every glEnum is distinct, so no entry overwrites another.
        var map = new Int2ObjectOpenHashMap<TextureFilter>(values().length, 0.75f);

        for (TextureFilter filter : values()) {
            map.put(filter.glEnum, filter);
        }

        // Read-only, so the table cannot change after class initialization.
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }
    /**
     * Same text as the constant name, returned by toString.
     */
    private final String name;
    private final int glEnum;
    TextureFilter(String name, int glEnum) {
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
     * Inverse of getGlEnum: fromGlEnum(GL_LINEAR) returns LINEAR, while a value not in the table,
     * such as a wrap mode, throws IllegalArgumentException showing the decimal value.
     */
    public static TextureFilter fromGlEnum(int glEnum) {
        TextureFilter glFormat = LOOKUP.get(glEnum);

        if (glFormat == null) {
            throw new IllegalArgumentException("Unknown TextureFilter: " + glEnum);
        }

        return glFormat;
    }
}
