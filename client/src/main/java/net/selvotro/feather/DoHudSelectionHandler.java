/*
 * Handles DO_HUD_SELECTION messages by passing the action's selection to the SELECTION_EVENT
 * invoker. A single injected instance is shared because the class is a singleton.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DoHudSelectionHandler implements MessageHandler<HudSelectionAction, CallbackMessage2, CallbackMessage> {

    @Inject
    DoHudSelectionHandler() {
    }

    @Override
    public void handle(HudSelectionAction action, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        SelectionListener.SELECTION_EVENT.invoker().select(action.getSelection());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DO_HUD_SELECTION;
    }
}
