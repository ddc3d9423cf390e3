package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; the action type alone identifies the notice.
 */
public class SocketDisconnectedNotice implements Action {
    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.SOCKET_DISCONNECTED;
    }
}
