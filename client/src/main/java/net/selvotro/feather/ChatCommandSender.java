/*
 * Sends a line as a player, routed by its first character: a leading slash goes to method_45730,
 * and anything else goes to method_45729.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_746;

public class ChatCommandSender {

    public static void sendMessage(String message) {
        sendAsPlayer(class_310.method_1551().field_1724, message);
    }

    public static void sendAsPlayer(class_746 player, String message) {
        if (message.startsWith("/")) {
            // The slash is stripped first, so "/help" passes "help".
            String command = message.substring(1);
            player.field_3944.method_45730(command);
        }else{
            player.field_3944.method_45729(message);
        }
    }
}
