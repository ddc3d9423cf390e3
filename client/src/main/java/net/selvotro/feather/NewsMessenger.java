/*
 * Converts the homepage's open or closed state and a list of viewed news into frontend messages,
 * sending each through the injected MessageSender as soon as it is called.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class NewsMessenger {

    private final MessageSender messagingHandler;

    @Inject
    NewsMessenger(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    public void sendScreenState(boolean open) {
        // true selects OpenHomepageAction and false selects CloseHomepageAction.
        ActionProvider message = open ? new OpenHomepageAction() : new CloseHomepageAction();
        this.messagingHandler.sendToFrontend(message);
    }

    public void sendViewedNews(List<String> viewedNews) {
        this.messagingHandler.sendToFrontend(new SetViewedNewsPacket(viewedNews));
    }
}
