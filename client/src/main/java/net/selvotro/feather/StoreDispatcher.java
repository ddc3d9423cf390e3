/*
 * Forwards store actions: openStore hands the router a fallback for the STORE destination, and
 * setSelectedCollection tells the frontend which collection to feature, or none.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class StoreDispatcher {
    private final MessageSender messagingHandler;
    private final LauncherNavigator launcherNavigator;
    private final WishScreenRouter router;

    @Inject
    StoreDispatcher(MessageSender outgoingMessagingHandler,
            LauncherNavigator launcherNavigator,
            WishScreenRouter router) {
        this.messagingHandler = outgoingMessagingHandler;
        this.launcherNavigator = launcherNavigator;
        this.router = router;
    }

    public void openStore() {
        this.router.route(WishUiDestination.STORE, () -> {
            // The fallback tries the launcher first and sends OpenStoreAction only when launch
            // returns false.
            if (this.launcherNavigator.launch(LauncherNavigator.LauncherTarget.STORE))
                return;

            this.messagingHandler.sendToFrontend(new OpenStoreAction(null));
        });
    }

    public void setSelectedCollection(UUID collectionId) {
        // A null id sends a packet with a null identifier, which the leave listener in
        // CosmeticNotificationHandler uses to clear the selection.
        var slugName = collectionId == null ? null : new TypedIdentifier("collection", collectionId);

        this.messagingHandler.sendToFrontend(new ServerCosmeticsPacket(slugName));
    }
}
