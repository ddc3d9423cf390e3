package net.selvotro.feather;

/**
 * Launcher kinds; any switch over this must handle both.
 */
public enum LauncherType {
    /**
     * frontend launcher
     */
    FRONTEND,
    /**
     * Rust launcher
     */
    RUST_LAUNCHER
}
