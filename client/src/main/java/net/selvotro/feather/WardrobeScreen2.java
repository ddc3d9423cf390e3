package net.selvotro.feather;

import wish.client.ui.page.WishShiftMenuPage;

/**
 * Routes the wardrobe destination to the wardrobe screen: each time the destination is opened, a
 * new screen is asked from the wardrobe screen factory; when it gives none, nothing opens.
 */
public final class WardrobeScreen2 {

    private WardrobeScreen2() {
    }

    public static void open() {
        GuiceServices.getInstance(WishScreenRouter.class)
            .register(WishUiDestination.WARDROBE, argument -> WishShiftMenuPage.createWardrobeScreen());
    }
}
