/*
 * Hosts a WishDirectConnectPage that receives the parent, the server info and the callback.
 * Rendering walks up the parent chain past any direct-connect, edit-server or confirm screens and
 * draws the first other screen underneath. It then draws an overlay and the page on top. Closing
 * returns to the parent or opens a new WishMultiplayerScreen, and it does not call the callback.
 */
package wish.client.ui;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_642;

import wish.client.ui.page.WishDirectConnectPage;

public class WishDirectConnectScreen extends FlowScreen {
    private final class_437 parentScreen;
    private final class_642 serverInfo;
    private final BooleanConsumer callback;
    private WishDirectConnectPage page;

    public WishDirectConnectScreen(class_437 parentScreen, class_642 serverInfo, BooleanConsumer callback) {
        super(class_2561.method_43470("Direct Connection"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = parentScreen;
        this.serverInfo = serverInfo;
        this.callback = callback;
    }

    @Override
    protected Object getSceneKey() {
        return "direct_connect";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(getScene(), "wish:ui/menu/direct-connect.css");
        this.page = new WishDirectConnectPage(this, parentScreen, serverInfo, callback);
        router.pushPage(this.page);
    }

    public WishDirectConnectPage getPage() {
        return page;
    }

    public class_437 getParentScreen() {
        return parentScreen;
    }

    private class_437 resolveRootUnderlyingScreen() {
        class_437 target = parentScreen;
        // Follows getParentScreen through these three types until it reaches some other screen or
        // null. For example, if the parent is a WishConfirmScreen whose parent is a
        // WishEditServerScreen whose parent is screen S, the result is S.
        while (target instanceof WishDirectConnectScreen || target instanceof WishEditServerScreen || target instanceof WishConfirmScreen) {
            if (target instanceof WishDirectConnectScreen) {
                target = ((WishDirectConnectScreen) target).getParentScreen();
            } else if (target instanceof WishEditServerScreen) {
                target = ((WishEditServerScreen) target).getParentScreen();
            } else if (target instanceof WishConfirmScreen) {
                target = ((WishConfirmScreen) target).getParentScreen();
            }
        }
        return target;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (graphics != null) {
            wish.client.ui.WishDrawHelper.drawFullscreenBackground(graphics, this.field_22789, this.field_22790);
            
            class_437 targetScreen = resolveRootUnderlyingScreen();
            
            if (targetScreen != null) {
                try {
                    // The underlying screen gets -1, -1 instead of the real mouse position. Any
                    // exception it throws is ignored, so the overlay and the page still draw.
                    targetScreen.method_25394(graphics, -1, -1, partialTick);
                } catch (Throwable ignored) {}
            }
            // The overlay is drawn after the underlying screen and before super, so it sits
            // between that screen and the page.
            wish.client.ui.WishDrawHelper.fill(graphics, 0, 0, this.field_22789, this.field_22790, 0x99050811);
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    protected void method_57735(class_332 graphics) { }

    @Override
    public void method_25419() {
        class_310 client = class_310.method_1551();
        // A null, WishLoadingScreen, class_424 or class_435 parent is replaced with a new
        // WishMultiplayerScreen(null).
        if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen) && !(parentScreen instanceof class_424) && !(parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishMultiplayerScreen(null));
        }
    }
}
