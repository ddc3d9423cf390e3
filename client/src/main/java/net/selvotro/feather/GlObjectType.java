/*
 * Lists GL object kinds, each pairing a display name with a KHR debug enum and an EXT debug-label
 * enum; -1 in the last slot marks kinds without one. A read-only table built at class
 * initialization maps KHR values back to constants for fromGlEnum.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

@SuppressWarnings("DeprecatedIsStillUsed")
@Deprecated
public enum GlObjectType {
    BUFFER("BUFFER", 0x82E0, 0x9151),
    SHADER("SHADER", 0x82E1, 0x8B48),
    PROGRAM("PROGRAM", 0x82E2, 0x8B40),
    VERTEX_ARRAY("VERTEX_ARRAY", 0x8074, 0x9154),
    QUERY("QUERY", 0x82E3, 0x9153),
    PROGRAM_PIPELINE("PROGRAM_PIPELINE", 0x82E4, 0x8A4F),
    TRANSFORM_FEEDBACK("TRANSFORM_FEEDBACK", 0x8E22, -1),
    SAMPLER("SAMPLER", 0x82E6, -1),
    TEXTURE("TEXTURE", 0x1702, -1),
    RENDERBUFFER("RENDERBUFFER", 0x8D41, -1),
    FRAMEBUFFER("FRAMEBUFFER", 0x8D40, -1);

    private static final Int2ObjectMap<GlObjectType> LOOKUP;

    static {
        // Sized to the constant count. The eleven KHR values are all distinct, so no entry
        // overwrites another.
        Int2ObjectMap<GlObjectType> m = new Int2ObjectOpenHashMap<>(GlObjectType.values().length, 0.75f);
        for (GlObjectType type : GlObjectType.values()) {
            // Keyed only by the KHR value, so an EXT label enum passed to fromGlEnum is rejected
            // unless it equals some KHR value.
            m.put(type.khrDebugEnum, type);
        }
        LOOKUP = Int2ObjectMaps.unmodifiable(m);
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
        return this.displayName;
    }

    public int getKhrDebugEnum() {
        return this.khrDebugEnum;
    }

    public int getExtDebugLabelEnum() {
        return this.extDebugLabelEnum;
    }

    /**
     * The -1 sentinel marks kinds that have no EXT label enum.
     */
    public boolean isExtDebugLabelSupported() {
        return this.extDebugLabelEnum != -1;
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    public static GlObjectType fromGlEnum(int enumName) {
        // A missing key gives null here, which becomes the exception below rather than a null
        // return.
        GlObjectType ret = LOOKUP.get(enumName);

        if (ret == null) {
            throw new IllegalArgumentException("Unknown FGlObjectType: " + enumName);
        }

        return ret;
    }
}
