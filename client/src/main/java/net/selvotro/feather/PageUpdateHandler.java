package net.selvotro.feather;

import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Singleton
public class PageUpdateHandler implements MessageHandler<PageUpdateMessage, CallbackMessage2, CallbackMessage> {

    private final class_310 minecraft;
    private final ScreenHolder2 webUi;

    /**
     * Creates a new page update handler.
     */
    @Inject
    PageUpdateHandler(class_310 minecraft, ScreenHolder2 webUi) {
        this.minecraft = minecraft;
        this.webUi = webUi;
    }

    /**
     * Passes the page hierarchy of the given message to the page listeners and
     * opens or closes the web UI screen accordingly.
     *
     * @param message The message to handle.
     * @param success The success callback.
     * @param failure The failure callback.
     */
    @Override
    public void send(PageUpdateMessage message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        // Emptiness is read from the same list that replaceAll edits. replaceAll keeps the size,
        // so the flag stays valid.
        boolean empty = message.getPages().isEmpty();

        List<HubPage> pageHierarchy = message.getPages();
        // Edits the message's list in place, which requires a modifiable list. Nulls become
        // HubPage.UNKNOWN, so listeners never receive null entries.
        pageHierarchy.replaceAll(page -> page == null ? HubPage.UNKNOWN : page);

        PageListener.LISTENERS.getListener().onPageUpdate(pageHierarchy);

        // An empty hierarchy closes the screen only while the web UI has focus.
        if (empty && webUi.isFocused()) {
            MinecraftHelper.openScreen((class_437) null);
        }

        // A non-empty hierarchy opens the web UI only when no other screen is showing, so an open
        // screen is never replaced.
        if (!empty && MinecraftHelper.getCurrentScreen() == null) {
            MinecraftHelper.openScreen(webUi.getOrCreateScreen());
        }

        // Respond to the message
        success.accept(new CallbackMessage2("success"));
    }

    /**
     * Returns the message type.
     *
     * @return the message type.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.PAGE_UPDATE;
    }

}
