package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface ChatChannel {

    String getName();

    @Nullable
    default String getDescription() {
        // Null means the channel has no description.
        return null;
    }

    /**
     * The start and end hooks default to doing nothing; only onFrame must be implemented.
     */
    default void onFrameStart(MessageParser frame) {}

    void onFrame(MessageParser frame);

    default void onFrameEnd(MessageParser frame) {}

}
