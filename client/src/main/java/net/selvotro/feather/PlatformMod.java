/*
 * Immutable name and version pair with value equality. Two instances are equal only when both
 * strings match and both objects have the same class. hashCode combines the same two fields, so
 * equal instances hash alike.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PlatformMod {

    @NotNull
    private final String name;

    @NotNull
    private final String version;

    public PlatformMod(@NotNull final String name, @NotNull final String version) {
        this.name = name;
        this.version = version;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain PlatformMod, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PlatformMod that = (PlatformMod) o;
        return this.name.equals(that.name) && this.version.equals(that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.version);
    }
}
