/*
 * A named chat channel that receives server message frames; the start and end hooks do nothing by
 * default.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface ChatChannel {

    String getName();

    @Nullable
    default String getDescription() {
        return null;
    }

    default void onFrameStart(ServerMessage frame) {}

    void onFrame(ServerMessage frame);

    default void onFrameEnd(ServerMessage frame) {}

}
