package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Something with an optional ScreenStack source that can be switched on or off.
 */
interface Toggleable {

    @Nullable ScreenStack getSource();

    void setEnabled(boolean enabled);
}
