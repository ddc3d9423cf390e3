/*
 * Turns each soft-error message into translatable text and shows it in chat to the local player
 * through GameAccessUtil.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class ChatMessageSender implements SoftErrorListener {
    private final class_310 client;

    @Inject
    ChatMessageSender(class_310 client) {
        this.client = client;
    }

    @Override
    public void onSoftError(@NotNull String message) {
        class_5250 text = TextUtil.translatable(message);

        class_746 player = client.field_1724;
        // The text is built before this check, so when field_1724 is null it is dropped and
        // nothing is shown.
        if (player == null) return;

        GameAccessUtil.sendMessage(player, text);
    }
}
