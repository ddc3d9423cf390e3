/*
 * Hosts a single WishAccountSelectorPage inside a FlowScreen. configureRouter loads the
 * account-manager stylesheet, builds the page with this screen and the stored parent, and pushes
 * it as the only page. method_25394 paints its own backdrop before the page content, choosing
 * between two paths by whether client.field_1687 is set. method_25419 chooses the screen that
 * method_1507 receives, and it returns to the parent only when the parent is of an accepted type.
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

import wish.client.ui.page.WishAccountSelectorPage;

public class WishAccountSelectorScreen extends FlowScreen {
    private final class_437 parentScreen;
    private WishAccountSelectorPage page;

    public WishAccountSelectorScreen(class_437 parentScreen) {
        super(class_2561.method_43470("Account Manager"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = parentScreen;
    }

    @Override
    protected Object getSceneKey() {
        return "account_manager";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(getScene(), "wish:ui/menu/account-manager.css");
        this.page = new WishAccountSelectorPage(this, parentScreen);
        router.pushPage(this.page);
    }

    /**
     * Null until configureRouter has run, because the page is only created there.
     */
    public WishAccountSelectorPage getPage() {
        return page;
    }

    public class_437 getParentScreen() {
        return parentScreen;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (graphics != null) {
            class_310 client = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
            if (client != null && client.field_1687 != null) {
                // Each call sits in its own try, so a failure in method_71278 still lets the fill
                // run, and neither failure stops the page from rendering below.
                try {
                    graphics.method_71278();
                } catch (Throwable ignored) {}
                try {
                    wish.client.ui.WishDrawHelper.fill(graphics, 0, 0, this.field_22789, this.field_22790, 0x5509090B);
                } catch (Throwable ignored) {}
            } else {
                wish.client.ui.WishDrawHelper.drawFullscreenBackground(graphics, this.field_22789, this.field_22790);
                wish.client.ui.WishDrawHelper.fill(graphics, 0, 0, this.field_22789, this.field_22790, 0x88050811);
            }
        }
        // super draws the page after the backdrop above, so the backdrop stays underneath it.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so nothing else paints a background. The backdrop comes only from method_25394.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    protected void method_57735(class_332 graphics) { }

    @Override
    public void method_25419() {
        class_310 client = class_310.method_1551();
        if (client != null) {
            // A null, WishLoadingScreen, class_424 or class_435 parent is not reopened. A null
            // client skips navigation entirely.
            if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen) && !(parentScreen instanceof class_424) && !(parentScreen instanceof class_435)) {
                client.method_1507(parentScreen);
            } else if (client.field_1687 != null) {
                client.method_1507(null);
            } else {
                WishNavigation.openTitleScreen(client);
            }
        }
    }
}
