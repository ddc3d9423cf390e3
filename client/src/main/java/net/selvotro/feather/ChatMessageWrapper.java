/*
 * Adapts a class_303 chat message to the ChatMessage interface, building its optional tag and
 * display text up front and passing priority and toString straight through to the wrapped message.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.minecraft.class_303;

public class ChatMessageWrapper implements ChatMessage {

    private final class_303 vanillaMessage;
    private final Optional<Countable> signature;
    private final net.selvotro.feather.TextSequence displayName;

    public ChatMessageWrapper(class_303 vanillaMessage) {
        this.vanillaMessage = vanillaMessage;
        // Empty when comp_894 is null. Both this and the display name are computed once here.
        this.signature = Optional.ofNullable(vanillaMessage.comp_894())
                                 .map(net.selvotro.feather.ChatMessageTag::new);
        this.displayName = net.selvotro.feather.TextSequence.ofComponent(this.vanillaMessage.comp_893());
    }

    @Override
    public int getPriority() {
        // Priority comes straight from comp_892 of the wrapped message.
        return this.vanillaMessage.comp_892();
    }

    @Override
    public String toString() {
        return this.vanillaMessage.toString();
    }

    /**
     * Returns the exact instance passed to the constructor, not a copy.
     */
    public class_303 getVanillaMessage() {
        return this.vanillaMessage;
    }

    @Override
    public Optional<Countable> findPreset() {
        // Repeated calls return the same cached Optional rather than reading comp_894 again.
        return this.signature;
    }

    @Override
    public net.selvotro.feather.TextSequence getDisplayName() {
        // Also cached; it is built from comp_893 at construction.
        return this.displayName;
    }

}
