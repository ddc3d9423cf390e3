package wish.client.ui.page;

import net.selvotro.feather.cv;
import net.selvotro.feather.hh;
import net.selvotro.feather.ul;
import net.selvotro.feather.wh;
import net.selvotro.feather.xvj;
import net.selvotro.feather.yi;
import net.selvotro.feather.ytr;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;

import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishMultiplayerScreen;

/**
 * Page showing a disconnect title, a reason and a single back button.
 */
public class WishDisconnectedPage extends xvj {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final String title;
    private final String reason;
    private final String buttonText;
    private final class_310 client;

    private ytr backBtn;

    public WishDisconnectedPage(class_437 screen, class_437 parentScreen, String title, String reason, String buttonText) {
        super("Disconnected");
        this.screen = screen;
        this.parentScreen = parentScreen;
        // The title and button text fall back only on null. The reason also falls back when it is
        // blank.
        this.title = title != null ? title : "Disconnected";
        this.reason = reason != null && !reason.trim().isEmpty() ? reason : "Connection closed by remote host.";
        this.buttonText = buttonText != null ? buttonText : "Back to Server List";
        this.client = class_310.method_1551();

        wh root = ul.hv("wish:ui/menu/disconnected.xml").qs(this);
        bindControls(root);
    }

    /**
     * Lookup and the type check are left to yp. Any throwable, or a null root or id, yields null.
     */
    private <T extends yi> T find(wh root, String id, Class<T> type) {
        try {
            return root == null || id == null ? null : root.yp(id, type);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void bindControls(wh root) {
        try {
            cv tTitle = find(root, "discTitle", cv.class);
            if (tTitle != null) tTitle.ky(hh.kx(this.title));

            cv tReason = find(root, "discReason", cv.class);
            if (tReason != null) tReason.ky(hh.kx(this.reason));

            backBtn = find(root, "backBtn", ytr.class);
            if (backBtn != null) {
                backBtn.cd(hh.kx(this.buttonText));
                backBtn.aq(this::returnToParent);
            }
        } catch (Throwable t) {
            System.err.println("[WishDisconnected] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    /**
     * A WishLoadingScreen, class_424 or class_435 parent is never reopened. Those, and a null
     * parent, lead to a new WishMultiplayerScreen.
     */
    private void returnToParent() {
        if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen)
                && !(parentScreen instanceof class_424)
                && !((Object) parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishMultiplayerScreen(null));
        }
    }
}
