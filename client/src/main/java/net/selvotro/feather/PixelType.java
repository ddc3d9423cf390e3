/*
 * Pairs each OpenGL pixel data type with a display name and maps GL enum values back to constants
 * via a lookup table built during class initialization.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import static org.lwjgl.opengl.GL11.GL_BYTE;
import static org.lwjgl.opengl.GL11.GL_FLOAT;
import static org.lwjgl.opengl.GL11.GL_INT;
import static org.lwjgl.opengl.GL11.GL_SHORT;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_INT;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_SHORT;
import static org.lwjgl.opengl.GL12.GL_UNSIGNED_INT_2_10_10_10_REV;
import static org.lwjgl.opengl.GL30.GL_HALF_FLOAT;
import static org.lwjgl.opengl.GL30.GL_UNSIGNED_INT_24_8;

/**
 * OpenGL pixel data types.
 */
public enum PixelType {
    BYTE("BYTE", GL_BYTE),
    UNSIGNED_BYTE("UNSIGNED_BYTE", GL_UNSIGNED_BYTE),
    SHORT("SHORT", GL_SHORT),
    UNSIGNED_SHORT("UNSIGNED_SHORT", GL_UNSIGNED_SHORT),
    INT("INT", GL_INT),
    UNSIGNED_INT("UNSIGNED_INT", GL_UNSIGNED_INT),
    FLOAT("FLOAT", GL_FLOAT),
    /**
     * The only entry whose display name drops the constant's prefix, so toString gives
     * "2_10_10_10_REV" while name() and valueOf still use UNSIGNED_INT_2_10_10_10_REV.
     */
    UNSIGNED_INT_2_10_10_10_REV("2_10_10_10_REV", GL_UNSIGNED_INT_2_10_10_10_REV),
    HALF_FLOAT("HALF_FLOAT", GL_HALF_FLOAT),
    UNSIGNED_INT_24_8("UNSIGNED_INT_24_8", GL_UNSIGNED_INT_24_8);

    private static final Int2ObjectMap<PixelType> LOOKUP;

    static {
        // One slot per constant; every glEnum differs, so the loop never overwrites an entry.
        var map = new Int2ObjectOpenHashMap<PixelType>(values().length, 0.75f);

        for (PixelType type : values()) {
            map.put(type.glEnum, type);
        }

        // Wrapped read-only, and the backing map is not kept anywhere else, so the table cannot
        // change afterwards.
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }
    private final String name;
    private final int glEnum;
    PixelType(String name, int glEnum) {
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
     * Looks the value up in the table: fromGlEnum(GL_HALF_FLOAT) returns HALF_FLOAT, and an
     * unlisted value throws IllegalArgumentException naming it in decimal.
     */
    public static PixelType fromGlEnum(int glEnum) {
        PixelType pixelType = LOOKUP.get(glEnum);

        if (pixelType == null) {
            throw new IllegalArgumentException("Unknown PixelType: " + glEnum);
        }

        return pixelType;
    }
}
