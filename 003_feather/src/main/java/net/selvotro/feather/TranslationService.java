/*
 * Translates text into the language chosen in the chat tab settings without blocking the caller.
 * The request runs as a task handed to Feather.getSettings().execute, and its outcome arrives
 * through a CompletableFuture.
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
    private final Provider2<ChatTabsModule> tabManagerRef;

    @NotNull
    private final GoogleTranslator translator;

    @Inject
    private TranslationService(@NotNull Provider<ChatTabsModule> tabManagerRef) {
        this.tabManagerRef = ComponentRegistry2.lazyProvider(ChatTabsModule.class);
        this.translator = new GoogleTranslator();
    }

    public CompletableFuture<String> translate(@NotNull String text) {
        ChatTabsModule tabManager = tabManagerRef.provide();
        // The language is read when translate is called, so a later settings change does not
        // affect requests already queued.
        String targetLanguage = tabManager.getSettings().translateSettings.getCode();

        CompletableFuture<String> future = new CompletableFuture<>();
        Feather.getSettings().execute(() -> {
            String translated = translator.translate(text, targetLanguage);
            if (translated != null) {
                future.complete(translated);
            } else {
                // GoogleTranslator returns null for a non-200 reply, an I/O or JSON error, or an
                // unexpected shape; each of these completes the future with a bare Exception.
                future.completeExceptionally(new Exception());
            }
        });

        return future;
    }
}
