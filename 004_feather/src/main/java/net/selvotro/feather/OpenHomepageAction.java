/*
 * Message with no payload that reports only the OPEN_HOMEPAGE type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenHomepageAction implements FeatherMessage {

    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.OPEN_HOMEPAGE;
    }
}
