/*
 * Two launcher kinds, FRONTEND and RUST_LAUNCHER, with no fields or methods.
 */
package net.selvotro.feather;

public enum LauncherType {
    FRONTEND, RUST_LAUNCHER
}
