/*
 * Handles a page-update message from the frontend. It cleans the page list, tells the page
 * listeners, and then opens or closes the web view, depending on whether any pages remain.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class PageUpdateHandler implements MessageHandler<PageUpdateMessage, CallbackMessage, MessagePayload> {

    private final class_310 minecraft;
    private final WebViewScreen webViewScreen;

    @Inject
    PageUpdateHandler(class_310 minecraft, WebViewScreen webViewScreen) {
        this.minecraft = minecraft;
        this.webViewScreen = webViewScreen;
    }

    @Override
    public void handle(PageUpdateMessage message,
                       Consumer<CallbackMessage> success,
                       Consumer<MessagePayload> failure) {
        // Emptiness is recorded before replaceAll. This is safe because replaceAll never changes
        // the list's size.
        boolean isEmpty = message.getPages().isEmpty();

        List<ScreenPage> pageUpdates = message.getPages();
        // Rewrites the message's own list in place, so that list must be modifiable. Listeners
        // then see ScreenPage.UNKNOWN and never null.
        pageUpdates.replaceAll(page -> page != null ? page : ScreenPage.UNKNOWN);

        PageUpdateListener.listeners.invoker().onPageUpdate(pageUpdates);

        // Passes null to method_1507 only when field_1755 is this handler's webViewScreen. Any
        // other value there is left alone.
        if (isEmpty && this.minecraft.field_1755 == this.webViewScreen) {
            this.minecraft.method_1507(null);
        }
        // Passes webViewScreen only when field_1755 is null, so any other value there is not
        // replaced.
        if (!isEmpty && this.minecraft.field_1755 == null) {
            this.minecraft.method_1507(this.webViewScreen);
        }

        // Success is reported on every path. The failure consumer is never used.
        success.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PAGE_UPDATE;
    }
}
