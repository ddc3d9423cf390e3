/*
 * Translates a chat message into the language set in the CustomChat module's config. The
 * translator runs as a background task, and the returned future completes with the translated
 * text.
 */
package net.selvotro.feather;

import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class TranslationService {

    @NotNull
    private final ValueHolder<CustomChatModule> customChatProvider = ModuleRegistry2.lazy(CustomChatModule.class);

    @NotNull
    private final GoogleTranslator translator = new GoogleTranslator();

    @Inject
    private TranslationService(@NotNull Provider<CustomChatModule> customChat) {}

    public CompletableFuture<String> translateAsync(@NotNull String message) {
        final CustomChatModule customChat = customChatProvider.getValue();

        // Without the module, the future fails immediately with IllegalStateException.
        if (customChat == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("CustomChat module not loaded"));
        }

        // The target language is read on the calling thread before the background work starts.
        final String targetLanguage = customChat.getConfig().translationLanguage.getCode();
        final CompletableFuture<String> completableFuture = new CompletableFuture<>();

        WishMod.getScheduler().runInBackground(() -> {
            final String result = this.translator.translate(message, targetLanguage);

            if (result != null) {
                completableFuture.complete(result);
            } else {
                // A null translation fails the future with a plain Exception carrying no message.
                completableFuture.completeExceptionally(new Exception());
            }
        });

        return completableFuture;
    }
}
