/*
 * Lets registered listeners rewrite an overlay message in turn, with the combined hook handing
 * each listener's result to the next one.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

public interface MessageOverlayListener {
    EventHook<MessageOverlayListener> overlayListeners =
            Providers.createProvider(
                    MessageOverlayListener.class,
                    listeners -> (message) -> {
                        for (MessageOverlayListener listener : listeners) {
                            // Because the message is reassigned, each listener sees the edits of
                            // earlier listeners rather than the original message.
                            message = listener.onSetMessageOverlay(message);
                        }

                        return message;
                    });

    class_2561 onSetMessageOverlay(class_2561 message);
}
