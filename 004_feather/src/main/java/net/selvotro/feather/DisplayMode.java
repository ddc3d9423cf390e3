/*
 * Two display modes: the HUD overlay and the mod layout.
 */
package net.selvotro.feather;

public enum DisplayMode {
    HUD_OVERLAY,
    MOD_LAYOUT
}
