/*
 * Handles DO_HUD_SELECTION messages by passing the packet's selection to the listener currently
 * returned by StringSelectCallback.selectEvent. The single instance is created through injection.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DoHudSelectionHandler implements MessageHandler<HudSelectionPacket, CallbackMessage, MessagePayload> {

    @Inject
    DoHudSelectionHandler() {
    }

    @Override
    public void handle(HudSelectionPacket value, Consumer<CallbackMessage> success, Consumer<MessagePayload> failure) {
        // Neither the success nor the failure callback is called, so the sender gets no reply from
        // this handler.
        StringSelectCallback.selectEvent.get().select(value.getSelection());
    }

    @Override
    public MessageType getType() {
        return MessageType.DO_HUD_SELECTION;
    }
}
