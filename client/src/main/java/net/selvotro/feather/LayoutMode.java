/*
 * Names the two layout modes, HUD_OVERLAY and MOD_LAYOUT.
 */
package net.selvotro.feather;

public enum LayoutMode {
    HUD_OVERLAY,
    MOD_LAYOUT
}
