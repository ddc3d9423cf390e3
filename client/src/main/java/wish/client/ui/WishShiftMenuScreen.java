/*
 * Hosts the shift menu page in a FlowScreen and splits mouse and key input between that page and a
 * HudEditor found by reflection in the constructor. isOverMenu decides the split: events over the
 * left panel or the centre modal go to the superclass, and the rest go to the editor. A drag that
 * starts outside the menu stays with the editor through isDraggingHud until the button is
 * released. On init, widgets are restored and pulled back on screen before the editor lays them
 * out. Closing shuts the editor and passes the parent screen to method_1507.
 */
package wish.client.ui;

import java.lang.reflect.Method;
import java.util.List;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.AbstractLayoutElement;
import net.selvotro.feather.ScreenStack;
import net.selvotro.feather.HudEditor;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import wish.client.ui.page.WishShiftMenuPage;

public class WishShiftMenuScreen extends FlowScreen {

    /**
     * Handed to the page in configureRouter and passed to method_1507 on close; it may be null.
     */
    private final class_437 parentScreen;
    private WishShiftMenuPage page;
    /**
     * Stays null when the reflective lookup finds nothing or throws, and every use below checks
     * for null before calling it.
     */
    private HudEditor layoutManager;
    /**
     * Set only when a click outside the menu leaves the editor dragging; while set, drags and the
     * next release go to the editor wherever the pointer is.
     */
    private boolean isDraggingHud = false;

    public WishShiftMenuScreen(class_437 parent) {
        super(class_2561.method_43470("Wish Client"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.parentScreen = parent;

        // Look up the layout manager instance through Feather's bootstrapper
        try {
            Class<?> qsClass = Class.forName("net.selvotro.feather.Bootstrapper");
            Object bootstrapper = qsClass.getMethod("getInjector").invoke(null);
            // Scans the injector's public methods for the first one named getInstance that takes a
            // single Class parameter, and calls it with the HudEditor class; if none matches, the
            // loop ends with layoutManager still null.
            for (Method method : bootstrapper.getClass().getMethods()) {
                if (method.getName().equals("getInstance") && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Class.class) {
                    method.setAccessible(true);
                    Class<?> layoutManagerClass = Class.forName("net.selvotro.feather.HudEditor");
                    this.layoutManager = (HudEditor) method.invoke(bootstrapper, layoutManagerClass);
                    break;
                }
            }
        } catch (Throwable t) {
            // Any failure, from a missing class to an invocation error, is only logged, so the
            // screen still opens with the menu alone.
            System.err.println("[WishShiftMenuScreen] Could not obtain layout manager: " + t);
        }
    }

    @Override
    protected Object getSceneKey() {
        return "shift_menu";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(getScene(), "wish:ui/menu/shift-menu.css");
        // The page is null until the router is set up, which is why render, tick and isOverMenu
        // check it.
        this.page = new WishShiftMenuPage(this, parentScreen);
        router.pushPage(page);
    }

    public WishShiftMenuPage getPage() {
        return page;
    }

    public HudEditor getLayoutManager() {
        return layoutManager;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        try {
            this.method_37068();
        } catch (Throwable ignored) {}
        // The steps run as restore, clamp, then initLayout; an exception in one step skips the
        // steps after it without any report.
        if (this.layoutManager != null) {
            try {
                // Restore clamped widgets to their stored positions before saving,
                // then pull off-screen widgets back on screen.
                WishSmartHudBridge.restoreBeforeSave(this.layoutManager);
                clampOffscreenWidgets();
                this.layoutManager.initLayout(this.field_22789, this.field_22790);
            } catch (Throwable t) {}
        }
    }

    /**
     * Moves any enabled widget that lies outside the screen, less an 8 pixel
     * margin, back within bounds.
     */
    private void clampOffscreenWidgets() {
        try {
            class_310 client = class_310.method_1551();
            // Returns without moving anything when the client or its window object is missing, or
            // when the window reports no size.
            if (client == null || client.method_22683() == null) return;
            int sw = client.method_22683().method_4486();
            int sh = client.method_22683().method_4502();
            double scaleFactor = client.method_22683().method_4495();
            if (sw <= 0 || sh <= 0) return;
            // A non-positive scale factor would divide by zero or flip signs below, so it falls
            // back to 1.
            if (scaleFactor <= 0) scaleFactor = 1.0;

            List<?> list = WishSmartHudBridge.getAllWidgets(this.layoutManager);
            if (list == null) return;
            int n = list.size();
            for (int i = 0; i < n; i++) {
                // Entries that are not AbstractLayoutElement instances, and disabled widgets, are
                // left where they are.
                if (!(list.get(i) instanceof AbstractLayoutElement e)) continue;
                if (!e.isEnabled()) continue;
                
                // The config scale defaults to 1 when there is no config or its scale is not
                // positive.
                double s = e.getConfig() != null && e.getConfig().getScale() > 0 ? e.getConfig().getScale() : 1.0;
                
                // The scaled size is used when it is positive; otherwise width is the larger of
                // getWidth and getConfiguredWidth times s, and height is getConfiguredHeight times
                // s.
                double renderedW = e.getScaledWidth() > 0 ? e.getScaledWidth() : Math.max(e.getWidth(), e.getConfiguredWidth()) * s;
                double renderedH = e.getScaledHeight() > 0 ? e.getScaledHeight() : e.getConfiguredHeight() * s;
                
                double pxW = renderedW / scaleFactor;
                double pxH = renderedH / scaleFactor;
                // Zero-sized widgets are skipped, since their bounds cannot show whether they are
                // off screen.
                if (pxW <= 0 || pxH <= 0) continue;

                double x = e.getX2() / scaleFactor;
                double y = e.getY2() / scaleFactor;

                double pad = 8.0;
                // Math.max with pad keeps each upper bound at least 8, so a widget larger than the
                // screen pins to the top-left margin: sw 100 and pxW 120 give sw - pxW - pad =
                // -28, so maxX is 8 and any x clamps to 8.
                double maxX = Math.max(pad, sw - pxW - pad);
                double maxY = Math.max(pad, sh - pxH - pad);
                double clampedX = Math.max(pad, Math.min(maxX, x));
                double clampedY = Math.max(pad, Math.min(maxY, y));

                // Only widgets off by more than 1 pixel are moved, so rounding in the scale
                // conversion does not rewrite every widget. The new position is passed as the
                // widget centre in scaled units. Example: sw 320, scale 2 and rendered width 100
                // give pxW 50 and maxX 262. A stored x of 600 becomes 300, clamps to 262, and
                // setCenteredPosition gets (262 + 25) * 2 = 574.
                if (Math.abs(clampedX - x) > 1.0 || Math.abs(clampedY - y) > 1.0) {
                    e.getConfig().setCenteredPosition(e, (clampedX + pxW * 0.5) * scaleFactor, (clampedY + pxH * 0.5) * scaleFactor);
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        class_310 mc = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
        // The full-screen background and tinted overlay are drawn only when there is no client or
        // its field_1687 is null; otherwise nothing is drawn behind the menu here.
        if (context != null && (mc == null || mc.field_1687 == null)) {
            WishDrawHelper.drawFullscreenBackground(context, this.field_22789, this.field_22790);
            WishDrawHelper.fill(context, 0.0F, 0.0F, this.field_22789, this.field_22790, 0x3809090B);
        }
        
        // The editor gets the mouse position on every frame, not only on move events, and the page
        // is then ticked with the same coordinates.
        if (this.layoutManager != null) {
            try {
                this.layoutManager.updateMousePosition(mouseX, mouseY);
                this.layoutManager.mouseMoved(mouseX, mouseY);
            } catch (Throwable t) {}
        }

        if (page != null) page.tick(mouseX, mouseY);
    }

    // Right edge of the left panel
    private static final int PANEL_RIGHT_OFFSET = 252;

    // Whether mouse is over the menu or center modal
    public boolean isOverMenu(double mouseX, double mouseY) {
        // In centre mode the hit box is 420 by 80 around the screen middle; otherwise it is x 12
        // to 252 and y within 200 of the vertical middle, so a height of 480 gives y 40 to 440.
        int sw = this.field_22789;
        int sh = this.field_22790;
        if (page != null && page.isCenterMode()) {
            return mouseY >= sh / 2.0 - 40 && mouseY <= sh / 2.0 + 40 && mouseX >= sw / 2.0 - 210 && mouseX <= sw / 2.0 + 210;
        } else {
            return mouseX >= 12 && mouseX <= PANEL_RIGHT_OFFSET && mouseY >= sh / 2.0 - 200 && mouseY <= sh / 2.0 + 200;
        }
    }

    @Override
    public boolean method_25402(class_11909 buttonEvent, boolean bl) {
        if (buttonEvent != null) {
            double mouseX = buttonEvent.comp_4798();
            double mouseY = buttonEvent.comp_4799();
            int button = buttonEvent.method_74245();

            // Clicks over the menu always go to the page; elsewhere the editor sees them first,
            // and only a click that starts an editor drag is consumed, so other clicks still reach
            // super.
            if (isOverMenu(mouseX, mouseY)) {
                return super.method_25402(buttonEvent, bl);
            } else {
                if (this.layoutManager != null) {
                    try {
                        this.layoutManager.mouseClicked(mouseX, mouseY, button);
                        if (this.layoutManager.isDragging()) {
                            this.isDraggingHud = true;
                            return true;
                        }
                    } catch (Throwable t) {}
                }
            }
        }
        return super.method_25402(buttonEvent, bl);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (page != null) page.tick();
    }

    @Override
    public boolean method_25406(class_11909 buttonEvent) {
        if (buttonEvent != null) {
            double mouseX = buttonEvent.comp_4798();
            double mouseY = buttonEvent.comp_4799();
            int button = buttonEvent.method_74245();

            if (this.isDraggingHud) {
                // The flag is cleared before mouseReleased is called, so a failing call cannot leave a drag
                // stuck. On failure the release falls through to the checks below.
                this.isDraggingHud = false;
                if (this.layoutManager != null) {
                    try {
                        this.layoutManager.mouseReleased(mouseX, mouseY, button);
                        return true;
                    } catch (Throwable t) {}
                }
            }

            if (isOverMenu(mouseX, mouseY)) {
                return super.method_25406(buttonEvent);
            } else {
                // A release outside the menu with no drag in progress is still passed to the
                // editor, then also to super, whose result is returned.
                if (this.layoutManager != null) {
                    try {
                        this.layoutManager.mouseReleased(mouseX, mouseY, button);
                    } catch (Throwable t) {}
                }
            }
        }
        return super.method_25406(buttonEvent);
    }

    @Override
    public boolean method_25403(class_11909 buttonEvent, double offsetX, double deltaY) {
        if (buttonEvent != null) {
            double mouseX = buttonEvent.comp_4798();
            double mouseY = buttonEvent.comp_4799();
            int button = buttonEvent.method_74245();
            // Coordinates are truncated to int for the editor. An active HUD drag takes priority
            // over the menu check; otherwise a drag outside the menu is handed to the editor and
            // consumed even if no drag started there.
            if (this.isDraggingHud && this.layoutManager != null) {
                try {
                    this.layoutManager.mouseDragged((int)mouseX, (int)mouseY, button);
                    return true;
                } catch (Throwable t) {}
            }
            if (isOverMenu(mouseX, mouseY)) {
                return super.method_25403(buttonEvent, offsetX, deltaY);
            } else {
                if (this.layoutManager != null) {
                    try {
                        this.layoutManager.mouseDragged((int)mouseX, (int)mouseY, button);
                        return true;
                    } catch (Throwable t) {}
                }
            }
        }
        return super.method_25403(buttonEvent, offsetX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount, double z) {
        // Scrolling outside the menu goes to the editor with the fourth argument z, not amount,
        // and is consumed unless the editor throws.
        if (this.layoutManager != null && !isOverMenu(mouseX, mouseY)) {
            try {
                this.layoutManager.mouseScrolled(mouseX, mouseY, z);
                return true;
            } catch (Throwable t) {}
        }
        return super.method_25401(mouseX, mouseY, amount, z);
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        if (this.layoutManager != null) {
            try {
                this.layoutManager.mouseMoved(mouseX, mouseY);
            } catch (Throwable ignored) {}
        }

        if (this.page != null) {
            this.page.tick((int) mouseX, (int) mouseY);
        }

        super.method_16014(mouseX, mouseY);
    }

    @Override
    public boolean method_25404(class_11908 keyEvent) {
        if (this.layoutManager != null && keyEvent != null) {
            try {
                // The editor receives a zero character and the key code from comp_4795; the event
                // is then passed to super in every case, and super's result is returned.
                this.layoutManager.keyPressed('\0', keyEvent.comp_4795());
            } catch (Throwable t) {}
        }
        return super.method_25404(keyEvent);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Don't double-draw background or call blur here
    }

    @Override
    protected void method_57735(class_332 context) {
        // Suppress the built-in vanilla panorama blur completely
    }

    @Override
    public void method_25419() {
        // The editor is closed before leaving, and a failure there does not stop the call to
        // method_1507.
        if (layoutManager != null) {
            try {
                layoutManager.close();
            } catch (Throwable t) {}
        }
        class_310 mc = class_310.method_1551();
        if (parentScreen != null) {
            mc.method_1507(parentScreen);
        } else {
            mc.method_1507(null);
        }
    }
}
