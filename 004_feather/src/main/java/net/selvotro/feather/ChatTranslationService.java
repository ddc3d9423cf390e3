/*
 * Translates chat text into the language code from the chat module's translation context. It
 * returns a CompletableFuture that is completed after the config manager runs the GoogleTranslator
 * request.
 */
package net.selvotro.feather;

import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ChatTranslationService {

    @NotNull
    private final LazyInstance<ChatModule> module;

    @NotNull
    private final GoogleTranslator translator;

    @Inject
    private ChatTranslationService(@NotNull Provider<ChatModule> module) {
        this.module = LazyInstance.of(ChatModule.class);
        this.translator = new GoogleTranslator();
    }

    public CompletableFuture<String> translate(@NotNull String text) {
        final ChatModule cm = this.module.get();
        // Without a loaded module, the future fails at once with IllegalStateException and no
        // request is made.
        if (cm == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("CustomChat module not loaded"));
        }

        String code = cm.getContext().translation.getCode();
        CompletableFuture<String> future =  new CompletableFuture<>();

        FeatherCore.getConfigManager().execute(() -> {
            String translatedText = this.translator.translate(text, code);
            if (translatedText != null) {
                future.complete(translatedText);
            } else {
                // A null result, from a non-200 reply, an I/O or JSON error or an unexpected
                // response shape, fails the future with a message-less Exception.
                future.completeExceptionally(new Exception());
            }
        });

        return future;
    }
}
