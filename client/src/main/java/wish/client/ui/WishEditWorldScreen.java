/*
 * Hosts a WishEditWorldPage for a class_32.class_5143 session and closes that session when the
 * screen is closed. The constructor normalizes the parent: a WishLoadingScreen is first replaced
 * by its own parent, and a result that is still one of the listed screen types becomes null.
 * configureRouter builds the page from the stored parent, session and callback. On close the
 * session is closed first, then the parent is reused or a new WishSingleplayerScreen is opened.
 */
package wish.client.ui;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_332;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_524;

import wish.client.ui.page.WishEditWorldPage;

public class WishEditWorldScreen extends FlowScreen {
    private final class_437 parentScreen;
    private final class_32.class_5143 session;
    private final BooleanConsumer callback;
    private WishEditWorldPage page;

    public WishEditWorldScreen(class_437 parentScreen, class_32.class_5143 session, BooleanConsumer callback) {
        super(class_2561.method_43470("Edit World"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        // Resolve the loading screen to avoid returning to it when canceling
        if (parentScreen instanceof WishLoadingScreen) {
            parentScreen = ((WishLoadingScreen) parentScreen).getParentScreen();
        }
        // The unwrap above happens only once, so a loading screen whose parent is another
        // WishLoadingScreen is caught here and cleared. Example: a class_424 parent becomes null,
        // and closing later opens a WishSingleplayerScreen.
        if (parentScreen instanceof WishEditWorldScreen
                || (Object) parentScreen instanceof class_524
                || parentScreen instanceof class_424
                || (Object) parentScreen instanceof class_435
                || parentScreen instanceof WishLoadingScreen) {
            parentScreen = null;
        }
        this.parentScreen = parentScreen;
        this.session = session;
        this.callback = callback;
    }

    @Override
    protected Object getSceneKey() {
        return "edit_world";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack screenStack) {
        this.applyStylesheet(this.getScene(), "wish:ui/menu/edit-world.css");
        this.page = new WishEditWorldPage(this, parentScreen, session, callback);
        screenStack.pushPage(this.page);
    }

    public WishEditWorldPage getPage() { return this.page; }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Unlike WishEditServerScreen, no underlying screen is rendered here. Only the full-screen
        // background and one fill go under the page.
        if (guiGraphics != null) {
            WishDrawHelper.drawFullscreenBackground(guiGraphics, this.field_22789, this.field_22790);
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
        // Any Throwable from closing the session is swallowed so the navigation below still runs.
        try {
            if (session != null) {
                session.close();
            }
        } catch (Throwable ignored) {}
        class_310 client = class_310.method_1551();
        // The constructor already turned WishLoadingScreen, class_424 and class_435 parents into
        // null, and the field is final. So only the null test can fail here.
        if (parentScreen != null
                && !(parentScreen instanceof WishLoadingScreen)
                && !(parentScreen instanceof class_424)
                && !((Object) parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
            return;
        }
        client.method_1507(new WishSingleplayerScreen(null));
    }
}
