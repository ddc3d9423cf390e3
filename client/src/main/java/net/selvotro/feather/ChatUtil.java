package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_338;

/**
 * Utility to send a chat message to the player.
 */
public final class ChatUtil {

    /**
     * Static helpers only, so no instances.
     */
    private ChatUtil() {

    }

    /**
     * Sends a message to the player in chat.
     *
     * @param chat    The chat HUD to add the message to.
     * @param message The message to send.
     */
    public static void sendChatMessage(class_338 chat, class_2561 message) {
        // The message is passed on as given, with no formatting added.
        chat.method_1812(message);
    }

}
