/*
 * Passes a message overlay through every registered listener in turn. Each listener gets the
 * previous listener's result, so later listeners see earlier changes, and the message comes back
 * unchanged if no listener is registered.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

public interface MessageOverlayListener {
    Subscribable<MessageOverlayListener> EVENT = EventFactory.create(MessageOverlayListener.class, listeners -> title -> {
        for (MessageOverlayListener listener : listeners) {
            title = listener.onSetMessageOverlay(title);
        }
        return title;
    });

    class_2561 onSetMessageOverlay(class_2561 message);
}
