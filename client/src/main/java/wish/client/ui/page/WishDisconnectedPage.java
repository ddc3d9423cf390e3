/*
 * Shows a disconnect notice from disconnected.xml with a title, a reason and one back button. The
 * constructor fills in defaults for missing strings before binding. The button returns to the
 * parent screen. When the parent is null, a WishLoadingScreen, a class_424 or a class_435, the
 * button opens a new WishMultiplayerScreen instead.
 */
package wish.client.ui.page;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.Button;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;

import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishMultiplayerScreen;

public class WishDisconnectedPage extends RoutedPanel {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final String title;
    private final String reason;
    private final String buttonText;
    private final class_310 client;

    private Button backBtn;

    public WishDisconnectedPage(class_437 screen, class_437 parentScreen, String title, String reason, String buttonText) {
        super("Disconnected");
        this.screen = screen;
        this.parentScreen = parentScreen;
        // Only the reason is also checked for blank text. An empty title or button text is kept
        // and shown as given.
        this.title = title != null ? title : "Disconnected";
        // A reason of "  " is treated as missing and replaced by the fixed message.
        this.reason = reason != null && !reason.trim().isEmpty() ? reason : "Connection closed by remote host.";
        this.buttonText = buttonText != null ? buttonText : "Back to Server List";
        this.client = class_310.method_1551();

        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/disconnected.xml").instantiate(this);
        bindControls(root);
    }

    /**
     * Lookup and the type check are left to getNode. Any throwable, or a null root or id, yields null.
     */
    private <T extends SceneNode> T find(UiRoot root, String id, Class<T> type) {
        try {
            return root == null || id == null ? null : root.getNode(id, type);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void bindControls(UiRoot root) {
        // Every node is optional. A throwable is printed and stops the nodes after it from being
        // bound.
        try {
            TextElement tTitle = find(root, "discTitle", TextElement.class);
            if (tTitle != null) tTitle.setContent(TextSequence.of(this.title));

            TextElement tReason = find(root, "discReason", TextElement.class);
            if (tReason != null) tReason.setContent(TextSequence.of(this.reason));

            backBtn = find(root, "backBtn", Button.class);
            if (backBtn != null) {
                backBtn.setText(TextSequence.of(this.buttonText));
                // The button navigates only. It does not reconnect or reset any connection state.
                backBtn.setAction(this::returnToParent);
            }
        } catch (Throwable t) {
            System.err.println("[WishDisconnected] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void returnToParent() {
        // The parent is restored only when it passes all three instanceof checks. The (Object)
        // cast lets the class_435 check compile whatever its relation to class_437.
        if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen)
                && !(parentScreen instanceof class_424)
                && !((Object) parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishMultiplayerScreen(null));
        }
    }
}
