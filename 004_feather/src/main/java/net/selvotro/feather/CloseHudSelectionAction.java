/*
 * Marker message with no payload; its only content is the CLOSE_HUD_SELECTION message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseHudSelectionAction implements FeatureMessage {

    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.CLOSE_HUD_SELECTION;
    }

}
