package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies an identifier.
 */
public interface ResourceSupplier {
    /**
     * @return the identifier, or null
     */
    @Nullable ScreenStack getIdentifier();
}
