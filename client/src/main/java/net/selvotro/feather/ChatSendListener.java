package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener for when a player sends a chat message.
 */
public interface ChatSendListener {

    /**
     * Listeners run in iteration order, each receiving the previous listener's result; the first
     * null cancels the message and skips the rest. With no listeners, the message is returned
     * unchanged.
     */
    Subscribable<ChatSendListener> CHAT_SEND_EVENT = EventFactory.create(
            ChatSendListener.class,
            (listeners) -> (message) -> {
                for (ChatSendListener listener : listeners) {
                    message = listener.sendChat(message);
                    if (message == null) return null;
                }
                return message;
            }
    );

    /**
     * Called when a player sends a chat message.
     *
     * @param message The message being sent, possibly already modified by earlier listeners.
     * @return The message to send, or <code>null</code> if the message is to be canceled.
     */
    @Nullable
    String sendChat(@NotNull String message);
}
