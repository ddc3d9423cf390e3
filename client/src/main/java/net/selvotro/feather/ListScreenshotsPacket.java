/*
 * Payload-free action that only reports the LIST_SCREENSHOTS type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ListScreenshotsPacket implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LIST_SCREENSHOTS;
    }
}
