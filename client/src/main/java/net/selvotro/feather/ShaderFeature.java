/*
 * Maps shader features to preprocessor define names and turns a set of features into a define map
 * whose values are all "1".
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum ShaderFeature {
    LIT("SURFACE_LIT"),
    FOG("SURFACE_FOG"),
    TEXTURE0("SURFACE_TEXTURE0"),
    LIGHTMAP_ATTRIBUTE("SURFACE_LIGHTMAP_ATTRIBUTE"),
    LIGHTMAP_UNIFORM("SURFACE_LIGHTMAP_UNIFORM"),
    OVERLAY("SURFACE_OVERLAY"),
    DISCARD("SURFACE_DISCARD"),
    VERTEX_COLOR("SURFACE_VERTEX_COLOR"),
    CUSTOM_VERTEX("SURFACE_CUSTOM_VERTEX");
    private final String define;

    ShaderFeature(String define) {
        this.define = define;
    }

    public String getDefine() {
        return define;
    }

    public static Map<String, String> toDefines(Set<ShaderFeature> features) {
        Map<String, String> defines = new HashMap<>();
        for (ShaderFeature feature : features) {
            defines.put(feature.define, "1");
        }
        return defines;
    }

    /**
     * Custom defines are applied after the feature defines, so they win on a shared key: FOG with
     * {SURFACE_FOG: "0"} yields SURFACE_FOG = "0". Each call returns a new mutable HashMap.
     */
    public static Map<String, String> toDefines(Set<ShaderFeature> features, Map<String, String> customDefines) {
        Map<String, String> defines = toDefines(features);
        defines.putAll(customDefines);
        return defines;
    }
}
