package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * The open cosmetics packet is a packet that serves to call the open cosmetics
 * action. It does not transmit any data.
 *
 */
public class OpenCosmeticsPacket implements Action {
    @Override
    @NotNull
    public ActionType getCallType() {
        // The packet has no fields, so only this call type identifies the action.
        return ActionType.OPEN_COSMETICS;
    }
}
