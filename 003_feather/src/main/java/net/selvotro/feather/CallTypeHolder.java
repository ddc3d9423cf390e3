package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Request types that carry the ActionType they are sent as.
 */
public interface CallTypeHolder {
    @NotNull
    ActionType getCallType();
}
