/*
 * Payload-free action whose only content is the CLOSE_ALL_WINDOWS type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseAllWindowsPacket implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CLOSE_ALL_WINDOWS;
    }
}
