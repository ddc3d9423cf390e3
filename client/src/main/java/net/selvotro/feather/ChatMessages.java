/*
 * Sends text as the player: a leading slash routes it, with the slash removed, to method_45730;
 * anything else goes unchanged to method_45729.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_746;

public class ChatMessages {
    public static void sendCommand(String command) {
        // Takes the player from class_310.method_1551().field_1724; if that is null, the call
        // throws NullPointerException.
        sendChatOrCommand(class_310.method_1551().field_1724, command);
    }

    public static void sendChatOrCommand(class_746 player, String command) {
        if (command.startsWith("/")) {
            // Only the first slash is removed, so "/" alone sends an empty command.
            String cleared = command.substring(1);
            player.field_3944.method_45730(cleared);
        } else player.field_3944.method_45729(command);
    }
}
