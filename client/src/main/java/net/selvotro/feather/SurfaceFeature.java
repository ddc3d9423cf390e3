package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Surface-specific shader features.
 * Only features specific to Surface shader generation.
 */
public enum SurfaceFeature {
    /** Enable lighting calculations */
    LIT("SURFACE_LIT"),

    /** Apply fog */
    FOG("SURFACE_FOG"),

    /** Sample TEXTURE0 (SURFACE_TEXTURE0) */
    TEXTURE0("SURFACE_TEXTURE0"),

    /** Lightmap as vertex attribute UV2 (SURFACE_LIGHTMAP_ATTRIBUTE) */
    LIGHTMAP_ATTRIBUTE("SURFACE_LIGHTMAP_ATTRIBUTE"),

    /** Lightmap as uniform sampler */
    LIGHTMAP_UNIFORM("SURFACE_LIGHTMAP_UNIFORM"),

    /** Enable alpha cutout discard */
    DISCARD("SURFACE_DISCARD"),

    /** Use vertex colors (SURFACE_VERTEX_COLOR) */
    VERTEX_COLOR("SURFACE_VERTEX_COLOR"),

    /** Enable custom vertex shader modifications */
    CUSTOM_VERTEX("SURFACE_CUSTOM_VERTEX");


    private final String define;

    SurfaceFeature(String define) {
        this.define = define;
    }

    /**
     * @return The preprocessor define string (e.g., "SURFACE_LIT")
     */
    public String getDefine() {
        return define;
    }

    /**
     * Converts a set of surface features to a mutable map of defines.
     */
    public static Map<String, String> toDefines(Set<SurfaceFeature> features) {
        // Each feature becomes one define with the value "1". An empty set gives an empty map. The
        // map is a new HashMap, so callers may add entries to it.
        Map<String, String> defines = new HashMap<>();
        for (SurfaceFeature feature : features) {
            defines.put(feature.define, "1");
        }
        return defines;
    }

    public static Map<String, String> toDefines(Set<SurfaceFeature> features, Map<String, String> extras) {
        // Extras are applied after the feature defines, so an extra with a feature's define name
        // replaces its "1".
        Map<String, String> defines = toDefines(features);
        defines.putAll(extras);
        return defines;
    }
}
