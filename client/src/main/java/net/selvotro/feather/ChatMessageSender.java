/*
 * Turns a translation key into a translated text component and shows it on the local player's
 * action bar. Soft-error reports go down the same path, with the slug used as the translation key.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class ChatMessageSender implements ChatSender, SoftErrorListener {

    private final class_310 minecraft;

    @Inject
    ChatMessageSender(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void sendChat(@NotNull String translationKey) {
        final class_2561 message = TextUtils.translatable(translationKey);
        final class_746 player = minecraft.field_1724;
        // When this field is null, the message is dropped without any error, so callers need not
        // check for a player first.
        if (player != null) {
            MinecraftAccess.sendActionBar(player, message);
        }
    }

    /**
     * The other version's name for the same report: the slug is a translation key.
     */
    @Override
    public void onSoftError(@NotNull String slug) {
        sendChat(slug);
    }
}
