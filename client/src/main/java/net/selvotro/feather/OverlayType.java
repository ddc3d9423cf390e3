package net.selvotro.feather;

/**
 * Represents the type of overlay that a mod can provide.
 */
public enum OverlayType {
    /**
     * Represents an overlay that's shown over the HUD.
     */
    HUD_OVERLAY,

    /**
     * Represents the mod layout overlay.
     */
    MOD_LAYOUT
}
