/*
 * Shows a WishCreateWorldPage built around a class_525 instance, which this screen sizes on
 * construction and passes to the page. The constructor reduces the given parent to one it can
 * return to. closeScreen sends the client there or to a new WishSingleplayerScreen, then invokes
 * method_29695 on the class_525 instance by reflection. The static open helper hands
 * class_525.method_31130 a callback that opens a given screen or a new WishSingleplayerScreen.
 */
package wish.client.ui;

import java.lang.reflect.Method;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_525;

import wish.client.ui.page.WishCreateWorldPage;

public class WishCreateWorldScreen extends FlowScreen {
    private final net.minecraft.class_525 vanillaScreen;
    private final class_437 parentScreen;
    private WishCreateWorldPage page;

    public WishCreateWorldScreen(net.minecraft.class_525 vanillaScreen, class_437 parentScreen) {
        super(class_2561.method_43470("Create World"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.vanillaScreen = vanillaScreen;
        // A WishLoadingScreen parent is unwrapped once. The result is then dropped to null if it
        // is another create-world screen, a class_525, a class_424, a class_435 or a loading
        // screen that is still nested. For example, a loading screen whose parent is a
        // WishCreateWorldScreen leaves parentScreen null, and closing then opens a
        // WishSingleplayerScreen.
        class_437 realParent = parentScreen;
        if (realParent instanceof wish.client.ui.WishLoadingScreen) {
            realParent = ((wish.client.ui.WishLoadingScreen) realParent).getParentScreen();
        }
        if (realParent instanceof WishCreateWorldScreen || realParent instanceof net.minecraft.class_525 || realParent instanceof class_424 || realParent instanceof class_435 || realParent instanceof wish.client.ui.WishLoadingScreen) {
            realParent = null;
        }
        this.parentScreen = realParent;

        if (vanillaScreen != null) {
            // Sizes the class_525 instance to the window's method_4486 and method_4502 values. Any
            // failure is only logged, and construction continues.
            try {
                net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
                if (client != null && client.method_22683() != null) {
                    vanillaScreen.method_25423(client.method_22683().method_4486(), client.method_22683().method_4502());
                }
            } catch (Throwable e) {
                System.err.println("[WishCreateWorld] Warning initializing vanillaScreen: " + e);
            }
        }
    }

    public static void open(net.minecraft.class_310 client, class_437 targetScreen) {
        net.minecraft.class_525.method_31130(client, () -> {
            if (targetScreen != null) {
                client.method_1507(targetScreen);
            } else {
                client.method_1507(new wish.client.ui.WishSingleplayerScreen(null));
            }
        });
    }

    @Override
    protected Object getSceneKey() {
        return "create_world";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(getScene(), "wish:ui/menu/create-world.css");
        this.page = new WishCreateWorldPage(this, vanillaScreen, parentScreen);
        router.pushPage(this.page);
    }

    public WishCreateWorldPage getPage() {
        return page;
    }

    public net.minecraft.class_525 getVanillaScreen() {
        return vanillaScreen;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Unlike the other Wish screens here, this one always draws the fullscreen background and
        // the overlay, with no branch on field_1687.
        if (graphics != null) {
            wish.client.ui.WishDrawHelper.drawFullscreenBackground(graphics, this.field_22789, this.field_22790);
            wish.client.ui.WishDrawHelper.fill(graphics, 0, 0, this.field_22789, this.field_22790, 0x99050811);
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    protected void method_57735(class_332 graphics) { }

    /**
     * Set on the first closeScreen call, so later calls return immediately, whether they come
     * through method_25419 or directly. The screen switch and the reflective call therefore happen
     * at most once per instance.
     */
    private boolean closing = false;

    @Override
    public void method_25419() {
        closeScreen();
    }

    public void closeScreen() {
        if (closing) return;
        closing = true;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        class_437 target = this.parentScreen;
        // Repeats the constructor's type filter and also covers the null parent that the
        // constructor leaves in those cases, replacing each with a fresh WishSingleplayerScreen.
        if (target instanceof WishCreateWorldScreen || target instanceof net.minecraft.class_525 || target instanceof wish.client.ui.WishLoadingScreen || target instanceof class_424 || target instanceof class_435 || target == null) {
            target = new wish.client.ui.WishSingleplayerScreen(null);
        }
        if (client != null) {
            client.method_1507(target);
        }

        // Invoke private method_29695() on vanillaScreen via reflection
        if (vanillaScreen != null) {
            // Runs after the screen switch. Any failure, including a missing method, is ignored,
            // so closing still completes.
            try {
                Method m = net.minecraft.class_525.class.getDeclaredMethod("method_29695");
                m.setAccessible(true);
                m.invoke(vanillaScreen);
            } catch (Throwable ignored) {}
        }
    }
}
