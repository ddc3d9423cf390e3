/*
 * Wraps a WishConfirmPage in a FlowScreen and passes the parent, the boolean callback, and the
 * title, message and button texts to the page when configureRouter runs. The five-argument
 * constructor delegates with "Cancel" as the second button text. method_25394 paints a backdrop
 * under the page in one of two ways, depending on client.field_1687. method_25419 reports false to
 * the callback before choosing the next screen.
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

import wish.client.ui.page.WishConfirmPage;

public class WishConfirmScreen extends FlowScreen {
    private final class_437 parentScreen;
    private final BooleanConsumer callback;
    private final String confirmTitle;
    private final String confirmMessage;
    private final String yesText;
    private final String noText;
    private WishConfirmPage page;

    public WishConfirmScreen(class_437 parentScreen, BooleanConsumer callback, String confirmTitle, String confirmMessage, String yesText) {
        this(parentScreen, callback, confirmTitle, confirmMessage, yesText, "Cancel");
    }

    public WishConfirmScreen(class_437 parentScreen, BooleanConsumer callback, String confirmTitle, String confirmMessage, String yesText, String noText) {
        // A null title shows as "Confirm" on the screen itself, but confirmTitle keeps the null
        // and the page receives it unchanged. confirmMessage is stored without any default.
        super(class_2561.method_43470(confirmTitle != null ? confirmTitle : "Confirm"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = parentScreen;
        this.callback = callback;
        this.confirmTitle = confirmTitle;
        this.confirmMessage = confirmMessage;
        // Button texts get their defaults here, so the page built in configureRouter never
        // receives null for them, even when a caller passes null.
        this.yesText = yesText != null ? yesText : "Confirm";
        this.noText = noText != null ? noText : "Cancel";
    }

    @Override
    protected Object getSceneKey() {
        return "confirm_dialog";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(getScene(), "wish:ui/menu/confirm-dialog.css");
        this.page = new WishConfirmPage(this, parentScreen, callback, confirmTitle, confirmMessage, yesText, noText);
        router.pushPage(this.page);
    }

    public WishConfirmPage getPage() {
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
                // Separate try blocks keep a failure in method_71278 from skipping the fill, and
                // neither failure can stop super from drawing the page.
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
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    protected void method_57735(class_332 graphics) { }

    @Override
    public void method_25419() {
        // Closing without a choice reports false first. The navigation below runs after the
        // callback returns, whatever the callback did.
        if (callback != null) {
            callback.accept(false);
        }
        class_310 client = class_310.method_1551();
        // Returns to the parent unless it is null or a WishLoadingScreen, class_424 or class_435.
        // In those cases method_1507 gets null if field_1687 is set, and the title screen opens
        // otherwise.
        if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen) && !(parentScreen instanceof class_424) && !(parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
        } else if (client.field_1687 != null) {
            client.method_1507(null);
        } else {
            WishNavigation.openTitleScreen(client);
        }
    }
}
