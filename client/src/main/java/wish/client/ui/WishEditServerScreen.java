/*
 * Hosts a WishEditServerPage for editing a class_642 entry and draws it over whatever screen lies
 * beneath a chain of dialogs. The page is built in configureRouter from the stored parent, server
 * entry, callback and title, so getPage returns null before that. Each frame, method_25394 walks
 * parentScreen back through nested WishDirectConnectScreen, WishEditServerScreen and
 * WishConfirmScreen instances. It renders the first screen outside that chain behind a fill, then
 * lets the superclass draw the page. Closing goes to the stored parent or, for a null, loading,
 * class_424 or class_435 parent, to a fresh WishMultiplayerScreen.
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

import wish.client.ui.page.WishEditServerPage;

public class WishEditServerScreen extends FlowScreen {
    private final class_437 parentScreen;
    private final class_642 serverInfo;
    private final BooleanConsumer callback;
    private final String screenTitle;

    private WishEditServerPage page;

    public WishEditServerScreen(class_437 parentScreen, class_642 serverInfo, BooleanConsumer callback, String screenTitle) {
        // A null screenTitle only changes the superclass title to "Edit Server Info". The stored
        // field and the page still receive null.
        super(class_2561.method_43470(screenTitle != null ? screenTitle : "Edit Server Info"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = parentScreen;
        this.serverInfo = serverInfo;
        this.callback = callback;
        this.screenTitle = screenTitle;
    }

    @Override
    protected Object getSceneKey() {
        return "edit_server";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack screenStack) {
        this.applyStylesheet(this.getScene(), "wish:ui/menu/edit-server.css");
        this.page = new WishEditServerPage(this, parentScreen, serverInfo, callback, screenTitle);
        screenStack.pushPage(this.page);
    }

    public WishEditServerPage getPage() { return this.page; }
    /**
     * resolveRootUnderlyingScreen reads this getter when another WishEditServerScreen unwinds a
     * chain that passes through this one.
     */
    public class_437 getParentScreen() { return this.parentScreen; }

    /**
     * Follows getParentScreen links until it reaches null or a screen of none of the three dialog
     * types, and returns that screen. Example: the parent is a WishConfirmScreen whose parent is a
     * WishDirectConnectScreen whose parent is screen S. Two steps reach S, which is returned.
     */
    private class_437 resolveRootUnderlyingScreen() {
        class_437 current = parentScreen;
        while (current instanceof WishDirectConnectScreen
                || current instanceof WishEditServerScreen
                || current instanceof WishConfirmScreen) {
            if (current instanceof WishDirectConnectScreen) {
                current = ((WishDirectConnectScreen) current).getParentScreen();
            } else if (current instanceof WishEditServerScreen) {
                current = ((WishEditServerScreen) current).getParentScreen();
            } else {
                current = ((WishConfirmScreen) current).getParentScreen();
            }
        }
        return current;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // With a null guiGraphics all custom drawing is skipped and only the superclass render
        // runs.
        if (guiGraphics != null) {
            WishDrawHelper.drawFullscreenBackground(guiGraphics, this.field_22789, this.field_22790);
            class_437 rootUnderlyingScreen = resolveRootUnderlyingScreen();
            if (rootUnderlyingScreen != null) {
                try {
                    // The underlying screen gets -1, -1 as mouse coordinates, so the real cursor
                    // position is never passed to it. Any Throwable it throws is dropped so the
                    // overlay and page below still draw.
                    rootUnderlyingScreen.method_25394(guiGraphics, -1, -1, partialTick);
                } catch (Throwable ignored) {
                    // Fall through and keep dialog overlay rendering.
                }
            }
            // The fill is drawn after the underlying screen and before super, so it sits between
            // that screen and the page.
            WishDrawHelper.fill(guiGraphics, 0.0f, 0.0f, this.field_22789, this.field_22790, 0x99050811);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void method_57735(class_332 guiGraphics) {}

    @Override
    public void method_25419() {
        class_310 client = class_310.method_1551();
        // A WishLoadingScreen, class_424 or class_435 parent is not reused. Those cases, and a
        // null parent, open a new WishMultiplayerScreen.
        if (parentScreen != null
                && !(parentScreen instanceof WishLoadingScreen)
                && !(parentScreen instanceof class_424)
                && !((Object) parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
            return;
        }
        client.method_1507(new WishMultiplayerScreen(null));
    }
}
