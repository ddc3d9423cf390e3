/*
 * Builds a screen that shows a disconnect reason through a WishDisconnectedPage and decides where
 * to go when it is closed. The constructor only stores its arguments. configureRouter applies the
 * disconnected stylesheet, builds the page from those stored values and pushes it onto the
 * ScreenStack. On close, the stored parentScreen is reused unless it is null, a WishLoadingScreen,
 * a class_424 or a class_435. In those cases a new WishMultiplayerScreen with a null parent is
 * opened.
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

import wish.client.ui.page.WishDisconnectedPage;

/**
 * Shows a disconnect reason. The page is created in configureRouter, so getPage() returns null until then.
 */
public class WishDisconnectedScreen extends FlowScreen {
    private final class_437 parentScreen;
    private final String screenTitle;
    private final String reason;
    private final String buttonText;
    private WishDisconnectedPage page;

    public WishDisconnectedScreen(class_437 parentScreen, String screenTitle, String reason, String buttonText) {
        // A null screenTitle falls back to "Disconnected" only for the title given to the
        // superclass. The null itself is still stored and later handed to the page.
        super(class_2561.method_43470(screenTitle != null ? screenTitle : "Disconnected"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = parentScreen;
        this.screenTitle = screenTitle;
        this.reason = reason;
        this.buttonText = buttonText;
    }

    @Override
    protected Object getSceneKey() {
        return "disconnected";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack screenStack) {
        this.applyStylesheet(this.getScene(), "wish:ui/menu/disconnected.css");
        this.page = new WishDisconnectedPage(this, parentScreen, screenTitle, reason, buttonText);
        screenStack.pushPage(this.page);
    }

    public WishDisconnectedPage getPage() { return this.page; }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void method_57735(class_332 guiGraphics) {}

    @Override
    public void method_25419() {
        class_310 client = class_310.method_1551();
        // Example: a parent that is a WishLoadingScreen fails the second test, so control skips
        // the return and opens a fresh WishMultiplayerScreen instead.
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
