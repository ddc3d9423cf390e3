package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Request types that carry the MessageType they are sent as.
 */
public interface CallTypeHolder {
    @NotNull
    MessageType getCallType();
}
