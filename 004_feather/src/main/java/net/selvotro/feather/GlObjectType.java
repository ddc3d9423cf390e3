package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * Represents a typed OpenGL object.
 * <p>
 * This enum maps each object type to its {@code KHR_debug} identifier and,
 * where one exists, its {@code EXT_debug_label} identifier ({@code -1} otherwise).
 * </p>
 */
public enum GlObjectType {

    /**
     * Second value is the KHR_debug identifier, third the EXT_debug_label identifier.
     */
    BUFFER("BUFFER", 33504, 37201),

    SHADER("SHADER", 33505, 35656),

    PROGRAM("PROGRAM", 33506, 35648),

    VERTEX_ARRAY("VERTEX_ARRAY", 32884, 37204),

    QUERY("QUERY", 33507, 37203),

    PROGRAM_PIPELINE("PROGRAM_PIPELINE", 33508, 35407),

    /**
     * -1 marks a type with no EXT_debug_label identifier.
     */
    TRANSFORM_FEEDBACK("TRANSFORM_FEEDBACK", 36386, -1),

    SAMPLER("SAMPLER", 33510, -1),

    TEXTURE("TEXTURE", 5890, -1),

    RENDERBUFFER("RENDERBUFFER", 36161, -1),

    FRAMEBUFFER("FRAMEBUFFER", 36160, -1),

    ;

    private static final Int2ObjectMap<GlObjectType> LOOKUP;

    static {
        Int2ObjectMap<GlObjectType> map = new Int2ObjectOpenHashMap<>(values().length, 0.75f);
        for (GlObjectType value : values()) {
            // Keyed only by the KHR_debug identifier; EXT values cannot be looked up.
            map.put(value.khrDebugEnum, value);
        }
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }

    private final String displayName;
    private final int khrDebugEnum;
    private final int extDebugLabelEnum;

    GlObjectType(String displayName, int khrDebugEnum, int extDebugLabelEnum) {
        this.displayName = displayName;
        this.khrDebugEnum = khrDebugEnum;
        this.extDebugLabelEnum = extDebugLabelEnum;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getKhrDebugEnum() {
        return khrDebugEnum;
    }

    public int getExtDebugLabelEnum() {
        return extDebugLabelEnum;
    }

    /**
     * False exactly for the types constructed with -1.
     */
    public boolean isExtDebugLabelSupported() {
        return extDebugLabelEnum != -1;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Looks up a GL object type by its KHR debug enum value.
     *
     * @param glEnum the KHR debug enum value
     * @return the corresponding object type
     * @throws IllegalArgumentException if no type matches
     */
    public static GlObjectType fromGlEnum(int glEnum) {
        // Throws rather than returning null for an unknown identifier.
        GlObjectType result = LOOKUP.get(glEnum);
        if (result == null) {
            throw new IllegalArgumentException("Unknown GlObjectType: " + glEnum);
        }
        return result;
    }
}
