package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * The open cosmetics packet is a packet that serves to call the open cosmetics
 * action. It does not transmit any data.
 *
 */
public class OpenCosmeticsPacket implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        // The packet has no fields, so only this call type identifies the action.
        return MessageType.OPEN_COSMETICS;
    }
}
