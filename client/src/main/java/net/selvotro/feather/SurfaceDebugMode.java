/*
 * Debug views for surface shading, each with an optional shader define and a display name, plus
 * one process-wide current mode held in an atomic reference. applyTo adds the current mode's
 * define with the value "1" to a define map. NONE has no define, so it adds nothing.
 */
package net.selvotro.feather;

import java.util.Map;

public enum SurfaceDebugMode {
    NONE(null, "None"),
    NORMALS("SURFACE_DEBUG_NORMALS", "Normals"),
    UV0("SURFACE_DEBUG_UV0", "UV0"),
    UV_CHECKER("SURFACE_DEBUG_UV_CHECKER", "UV checker"),
    LIGHTING("SURFACE_DEBUG_LIGHTING", "Lighting"),
    LIGHTMAP("SURFACE_DEBUG_LIGHTMAP", "Lightmap"),
    ALBEDO("SURFACE_DEBUG_ALBEDO", "Albedo"),
    ALPHA("SURFACE_DEBUG_ALPHA", "Alpha"),
    DEPTH("SURFACE_DEBUG_DEPTH", "Depth");

    private final String define;
    private final String displayName;

    SurfaceDebugMode(final String define, final String displayName) {
        this.define = define;
        this.displayName = displayName;
    }

    public String getDefine() { return this.define; }
    public String getDisplayName() { return this.displayName; }

    private static final java.util.concurrent.atomic.AtomicReference<SurfaceDebugMode> CURRENT = new java.util.concurrent.atomic.AtomicReference<>(NONE);

    public static SurfaceDebugMode getCurrent() {
        return CURRENT.get();
    }

    public static void setCurrent(final SurfaceDebugMode mode) {
        // Null is stored as NONE, so getCurrent never returns null.
        CURRENT.set(mode == null ? NONE : mode);
    }

    public static void applyTo(final Map<String, String> defines) {
        final SurfaceDebugMode mode = CURRENT.get();
        // Other entries already in the map are left unchanged.
        if (mode.define != null) defines.put(mode.define, "1");
    }
}
