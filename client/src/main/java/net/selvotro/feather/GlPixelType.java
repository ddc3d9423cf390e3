/*
 * Pairs each pixel type constant with a display name and an int GL enum value, and maps an int
 * back to its constant through a lookup filled once in the static initializer. toString returns
 * the display name, which for UNSIGNED_INT_2_10_10_10_REV leaves out the UNSIGNED_INT_ prefix.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public enum GlPixelType {
    BYTE("BYTE", 0x1400),
    UNSIGNED_BYTE("UNSIGNED_BYTE", 0x1401),
    SHORT("SHORT", 0x1402),
    UNSIGNED_SHORT("UNSIGNED_SHORT", 0x1403),
    INT("INT", 0x1404),
    UNSIGNED_INT("UNSIGNED_INT", 0x1405),
    FLOAT("FLOAT", 0x1406),
    UNSIGNED_INT_2_10_10_10_REV("2_10_10_10_REV", 0x8368),
    HALF_FLOAT("HALF_FLOAT", 0x140B),
    UNSIGNED_INT_24_8("UNSIGNED_INT_24_8", 0x84FA);

    private static final Int2ObjectMap<GlPixelType> LOOKUP;
    static {
        // Each constant's glEnum becomes a key; all ten values differ, so no constant overwrites
        // another.
        Int2ObjectMap<GlPixelType> lookup = new Int2ObjectOpenHashMap<>(values().length, 0.75f);
        for(GlPixelType type : values()) lookup.put(type.glEnum, type);
        LOOKUP = Int2ObjectMaps.unmodifiable(lookup);
    }

    private final String name;
    private final int glEnum;

    GlPixelType(String name, int glEnum) {
        this.name = name;
        this.glEnum = glEnum;
    }

    public int getGlEnum() { return this.glEnum; }

    public String toString() { return this.name; }

    /**
     * Throws IllegalArgumentException for a value no constant carries, so callers never receive
     * null.
     */
    public static GlPixelType fromGlEnum(int glEnum) {
        GlPixelType type = LOOKUP.get(glEnum);
        if(type == null) throw new IllegalArgumentException("Unknown FGlPixelType: " + glEnum);
        return type;
    }
}
