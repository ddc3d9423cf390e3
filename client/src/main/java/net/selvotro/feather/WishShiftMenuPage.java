/*
 * Builds the shift menu from its XML template and wires six boxes: one closes the menu, and the
 * others call WishNavigation to open pages, the wardrobe, settings or the mod menu. The
 * constructor loads the template and binds the controls once. The fields set in the constructor
 * are final and never change afterwards. A static helper forwards wardrobe-screen creation to
 * another class.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.ui.WishNavigation;

public class WishShiftMenuPage extends RoutedPanel {
    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_310 client;

    public WishShiftMenuPage(class_437 screen, class_437 parentScreen) {
        super("ShiftMenu");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/shift-menu.xml").instantiate(this);
        bindControls(root);
    }

    /**
     * Marks the press handled before running action, so any later handler that checks isHandled
     * skips it. A null box is ignored.
     */
    private void bindClickable(Box box, Runnable action) {
        if (box == null)
            return;
        box.setInteractive(true);
        box.observePointerPressed().subscribe(event -> {
            MouseClickEvent clickEvent = event;
            if (clickEvent.isHandled())
                return;
            if (clickEvent.isLeftButton() && clickEvent.isPress()) {
                clickEvent.setHandled(true);
                action.run();
            }
        });
    }

    private void bindControls(UiRoot root) {
        try {
            Box btnStar = root.getNode("btnStar", Box.class);
            if (btnStar != null)
                bindClickable(btnStar, this::closeMenu);

            Box btnStore = root.getNode("btnStore", Box.class);
            if (btnStore != null)
                bindClickable(btnStore, () -> WishNavigation.openPage(client, "boq"));

            Box btnCosmetics = root.getNode("btnCosmetics", Box.class);
            if (btnCosmetics != null)
                bindClickable(btnCosmetics, () -> WishNavigation.openWardrobe(client));

            Box btnSocial = root.getNode("btnSocial", Box.class);
            if (btnSocial != null)
                bindClickable(btnSocial, () -> WishNavigation.openPage(client, "kyj"));

            Box btnSettings = root.getNode("btnSettings", Box.class);
            // Settings is the only target that receives this.screen as well as the client.
            if (btnSettings != null)
                bindClickable(btnSettings, () -> WishNavigation.openSettings(client, this.screen));

            Box btnMods = root.getNode("btnMods", Box.class);
            if (btnMods != null)
                bindClickable(btnMods, () -> WishNavigation.openModMenu(client));

        } catch (Throwable t) {
            System.err.println("[WishShiftMenu] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Forwards to the static method of the same name in wish.client.ui.page.WishShiftMenuPage. Any
     * Throwable is printed and becomes a null result, so callers must handle null.
     */
    public static class_437 createWardrobeScreen() {
        try {
            return wish.client.ui.page.WishShiftMenuPage.createWardrobeScreen();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing without a client; otherwise the work is queued through client.execute. It calls
     * screen.method_25419 when a screen exists, and otherwise hands parentScreen, or null, to
     * client.method_1507.
     */
    public void closeMenu() {
        if (client == null)
            return;
        client.execute(() -> {
            if (this.screen != null) {
                this.screen.method_25419();
            } else if (parentScreen != null) {
                client.method_1507(parentScreen);
            } else {
                client.method_1507(null);
            }
        });
    }
}
