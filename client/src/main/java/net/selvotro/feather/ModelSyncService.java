package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ModelSyncService {

    private final MessageSender messagingHandler;

    @Inject
    ModelSyncService(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    /**
     * Sends the favorite servers shown on the homepage to the frontend in one message.
     */
    public void sendModels(List<FavoriteServerManager.FavoriteServerModel> servers) {
        this.messagingHandler.sendToFrontend(new HomepageServersRequest(servers));
    }
}
