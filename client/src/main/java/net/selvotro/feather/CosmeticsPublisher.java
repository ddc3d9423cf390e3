/*
 * Turns each cosmetic entry from the cosmetics service into a store item and sends the whole list
 * to the frontend in one menu message. Each publishCosmetics call rebuilds the list from scratch,
 * so the frontend gets a full snapshot and not just the changes.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class CosmeticsPublisher {
    public static int THUMBNAIL_WIDTH = 200;
    public static int THUMBNAIL_HEIGHT = 220;

    private final CosmeticsService cosmeticsData;
    private final MessageSender messagingHandler;

    @Inject
    CosmeticsPublisher(CosmeticsService cosmeticsData, MessageSender messagingHandler) {
        this.cosmeticsData = cosmeticsData;
        this.messagingHandler = messagingHandler;
    }

    public void publishCosmetics() {
        List<StoreItem> cosmetics = new ArrayList<>();
        for (CosmeticsModels.CosmeticEntry entry : this.cosmeticsData.getCosmeticEntries()) {
            Cosmetic cosmetic = entry.getCosmetic();
            // The thumbnail URL is built for each cosmetic from its slug, with the width and
            // height written as fixed query parameters in the string.
            String iconRequest =
                    "https://frontend-api.example/ingame-store/thumbnail/"
                            + cosmetic.getSlug()
                            + "?width=200&height=240";

            cosmetics.add(
                    new StoreItem(
                            cosmetic.getName(),
                            cosmetic.getSlug(),
                            iconRequest,
                            cosmetic.getIcon(),
                            entry.isOwned(),
                            cosmetic.getPurchaseOptions(),
                            cosmetic.isNewItem(),
                            entry.getSettingsForms()));
        }

        // Sent once, after the loop, so with no entries the frontend still gets a message that
        // carries an empty list.
        this.messagingHandler.sendToFrontend(new CosmeticsMenuMessage(cosmetics));
    }
}
