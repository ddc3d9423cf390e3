/*
 * Builds a settings menu screen whose content is a WishSettingsPage opened at a given category
 * index, pushed onto the screen stack when the router is configured. The constructor works out
 * which screen to return to and skips screens that look like option screens. Ticks, removal and
 * close are passed to the page, and each frame is recorded in WishPerformanceMonitor before
 * drawing. Key presses reach the page first, and key code 256 closes the screen through
 * method_25419.
 */
package wish.client.ui;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.selvotro.feather.WishTitleScreen;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import wish.client.ui.page.WishSettingsPage;

public class WishSettingsScreen extends FlowScreen {
    private final net.minecraft.class_437 parentScreen;
    private final int initialCategory;
    private WishSettingsPage page;

    public WishSettingsScreen(net.minecraft.class_437 parentScreen) {
        this(parentScreen, 0);
    }

    public WishSettingsScreen(net.minecraft.class_437 parentScreen, int initialCategory) {
        super(class_2561.method_43470("Settings"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = resolveParent(parentScreen);
        this.initialCategory = initialCategory;
    }

    /**
     * If the given parentScreen is an options screen or another WishSettingsScreen,
     * looks through its fields (and its direct superclass's) by reflection for the screen beneath it.
     */
    private static net.minecraft.class_437 resolveParent(net.minecraft.class_437 parent) {
        // A null or class_442 parent resolves to null, so closing either clears the screen inside
        // a world or opens a new WishTitleScreen.
        if (parent == null || parent instanceof net.minecraft.class_442) return null;
        if (parent instanceof WishSettingsScreen || parent instanceof net.minecraft.class_429 ||
            parent.getClass().getName().contains("OptionsScreen") || parent.getClass().getName().contains("4667")) {
            try {
                // Declared fields of the parent's own class
                for (java.lang.reflect.Field f : parent.getClass().getDeclaredFields()) {
                    // The first screen-typed field that passes the filter wins. For example, a
                    // WishSettingsScreen whose parentScreen is P gives back P, so stacked settings
                    // screens all return to P.
                    if (net.minecraft.class_437.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        Object val = f.get(parent);
                        if (val instanceof net.minecraft.class_437 next) {
                            // Avoid self-reference or other settings screens
                            if (next != parent && !(next instanceof net.minecraft.class_429) && !next.getClass().getName().contains("4667") && !next.getClass().getName().contains("OptionsScreen")) {
                                return next;
                            }
                        }
                    }
                }
                // The direct superclass is scanned only when no field of the class itself gave a
                // usable screen; classes above it are not scanned.
                if (parent.getClass().getSuperclass() != null) {
                    for (java.lang.reflect.Field f : parent.getClass().getSuperclass().getDeclaredFields()) {
                        if (net.minecraft.class_437.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            Object val = f.get(parent);
                            if (val instanceof net.minecraft.class_437 next) {
                                if (next != parent && !(next instanceof net.minecraft.class_429) && !next.getClass().getName().contains("4667") && !next.getClass().getName().contains("OptionsScreen")) {
                                    return next;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {}
            return null; // No suitable parent found
        }
        return parent;
    }

    @Override
    protected Object getSceneKey() {
        return "settings";
    }

    @Override
    protected void method_25426() {
        // Read before super.method_25426. Only an init where the page already existed calls
        // switchCategory, which puts the page back on initialCategory.
        boolean isFirstInit = (page == null);
        super.method_25426();
        if (!isFirstInit && page != null) {
            page.switchCategory(this.initialCategory);
        }
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(this.getScene(), "wish:ui/menu/settings.css");
        // The page gets the resolved parent, not the screen first passed to the constructor.
        this.page = new WishSettingsPage(this, parentScreen, initialCategory);
        router.pushPage(page);
    }

    public WishSettingsPage getPage() {
        return this.page;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        wish.client.optimization.WishPerformanceMonitor.recordFrame();
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // No vanilla background
    }

    @Override
    protected void method_57735(class_332 graphics) {
        // No vanilla blur
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (this.page != null) this.page.tick();
    }

    @Override
    public void method_25432() {
        super.method_25432();
        if (this.page != null) this.page.cleanup();
    }

    @Override
    public void method_25419() {
        if (this.page != null) this.page.cleanup();
        class_310 mc = class_310.method_1551();
        // A class_442 parent is treated like no parent.
        if (parentScreen != null && !(parentScreen instanceof net.minecraft.class_442)) {
            mc.method_1507(parentScreen);
        } else {
            // In a world, close the menu; otherwise open the title screen
            if (mc.field_1687 != null) {
                mc.method_1507(null);
            } else {
                mc.method_1507(new WishTitleScreen());
            }
        }
    }

    @Override
    public boolean method_25404(class_11908 keyEvent) {
        // A key the page consumes never reaches the check for 256, so the page sees that key
        // first.
        if (page != null && page.handleKeyPressed(keyEvent)) return true;
        if (keyEvent.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return super.method_25404(keyEvent);
    }
}
