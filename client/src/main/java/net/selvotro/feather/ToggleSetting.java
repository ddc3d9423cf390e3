/*
 * Immutable value pairing an enabled flag with a non-null name.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ToggleSetting {

    private final boolean enabled;
    @NotNull
    private final String name;

    public ToggleSetting(boolean enabled, @NotNull String name) {
        this.enabled = enabled;
        this.name = name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getName() {
        return this.name;
    }
}
