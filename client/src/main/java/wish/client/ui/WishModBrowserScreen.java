/*
 * Hosts a WishModBrowserPage built in configureRouter from the stored parent, and picks its
 * backdrop by whether field_1687 is set. With it set, method_25394 only lays one fill over what is
 * already drawn. Without it, method_25394 draws the full-screen background and a second fill
 * before the superclass renders the page. Closing returns to a usable parent. Otherwise it passes
 * null to method_1507 when field_1687 is set, or opens the title screen.
 */
package wish.client.ui;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;

import wish.client.ui.page.WishModBrowserPage;

/**
 * The page is created in configureRouter, so getPage() returns null until then.
 */
public class WishModBrowserScreen extends FlowScreen {
    private final class_437 parentScreen;
    private WishModBrowserPage page;

    public WishModBrowserScreen(class_437 parentScreen) {
        super(class_2561.method_43470("Mods Browser"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = parentScreen;
    }

    @Override
    protected Object getSceneKey() {
        return "mods_browser";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack screenStack) {
        this.applyStylesheet(this.getScene(), "wish:ui/editors/mods-browser.css");
        this.page = new WishModBrowserPage(this, parentScreen);
        screenStack.pushPage(this.page);
    }

    public WishModBrowserPage getPage() { return this.page; }
    public class_437 getParentScreen() { return this.parentScreen; }


    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (guiGraphics != null) {
            class_310 client = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
            // Only the drawing used when field_1687 is set is wrapped in a try. Exceptions from
            // the other branch propagate.
            if (client != null && client.field_1687 != null) {
                try {
                    WishDrawHelper.fill(guiGraphics, 0.0f, 0.0f, this.field_22789, this.field_22790, 0x5509090B);
                } catch (Throwable ignored) {}
            } else {
                WishDrawHelper.drawFullscreenBackground(guiGraphics, this.field_22789, this.field_22790);
                WishDrawHelper.fill(guiGraphics, 0.0f, 0.0f, this.field_22789, this.field_22790, 0x88070709);
            }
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
        // Unlike the other screens here, a null result from method_1551 skips navigation entirely.
        if (client != null) {
            // Example: a WishLoadingScreen parent fails the second test. With field_1687 set,
            // method_1507 then receives null; with no world, WishNavigation opens the title
            // screen.
            if (parentScreen != null
                    && !(parentScreen instanceof WishLoadingScreen)
                    && !(parentScreen instanceof class_424)
                    && !((Object) parentScreen instanceof class_435)) {
                client.method_1507(parentScreen);
            } else if (client.field_1687 != null) {
                client.method_1507(null);
            } else {
                WishNavigation.openTitleScreen(client);
            }
        }
    }
}
