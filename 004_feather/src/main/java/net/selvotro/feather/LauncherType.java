/*
 * A two-valued launcher kind; neither constant has any behaviour attached.
 */
package net.selvotro.feather;

public enum LauncherType {

    FRONTEND,
    RUST_LAUNCHER

}
