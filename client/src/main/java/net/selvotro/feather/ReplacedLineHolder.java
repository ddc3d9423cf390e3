package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Stores one replaced-line result per object; both the stored and the supplied value may be null.
 */
public interface ReplacedLineHolder {
    @Nullable
    TextDisplayNametagBatcher.ReplacedLineResult dawn$getReplacedLine();
    void dawn$setReplacedLine(@Nullable TextDisplayNametagBatcher.ReplacedLineResult result);
}
