/*
 * Sends text through the player's field_3944, choosing method_45730 or method_45729 by a leading
 * slash; sendMessage targets the current client's field_1724.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_746;

public class ChatSender2 {

    public static void sendMessage(String message) {
        sendAsPlayer(class_310.method_1551().field_1724, message);
    }

    public static void sendAsPlayer(class_746 player, String message) {
        // Only one slash is stripped, so "//x" is passed on as "/x".
        if (message.startsWith("/")) {
            String command = message.substring(1);
            player.field_3944.method_45730(command);
        } else {
            player.field_3944.method_45729(message);
        }
    }


}
