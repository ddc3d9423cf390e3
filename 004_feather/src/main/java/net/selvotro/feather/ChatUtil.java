/*
 * Sends a text line through one of two methods on the player's field_3944, choosing by whether the
 * line begins with a slash.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_746;

public class ChatUtil {

    public static void sendChat(String message) {
        sendChatTo(class_310.method_1551().field_1724, message);
    }

    public static void sendChatTo(class_746 player, String message) {
        // A line such as "/home" is passed as "home" to method_45730, while "hi" is passed
        // unchanged to method_45729.
        if (message.startsWith("/")) {
            message = message.substring(1);

            player.field_3944.method_45730(message);
        } else {
            player.field_3944.method_45729(message);
        }
    }
}
