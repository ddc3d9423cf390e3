package wish.client.ui.page;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.PressableWidget;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.HudWidget;
import net.selvotro.feather.AbstractLayoutElement;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.Button;
import net.selvotro.feather.HudEditor;
import net.minecraft.class_1074;
import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.ui.WishNavigation;
import wish.client.ui.WishShiftMenuScreen;
import wish.client.ui.WishSmartHudBridge;

/**
 * Shift menu page built from the custom shift-menu XML template.
 */
public class WishShiftMenuPage extends RoutedPanel {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_310 client;

    private Box topIsland;
    private Button closeBtn;

    /** True when a HUD widget overlaps the left panel area; false = normal side layout */
    private boolean centerMode = false;
    public boolean isCenterMode() { return centerMode; }

    private static Field unusedFieldLdp;
    private static Field unusedFieldSnm;

    /**
     * The template must load first because the labels and bindings look elements up by id in it.
     * The closing tick(-1, -1) runs after topIsland and closeBtn are captured, so a widget that
     * already overlaps the panel restyles both of them on the first frame.
     */
    public WishShiftMenuPage(class_437 screen, class_437 parentScreen) {
        super("ShiftMenu");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        // Load our custom XML template
        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/shift-menu.xml")
                .instantiate(this);

        // Update texts by language
        applyLocalizedLabels(root);

        // Bind controls
        bindControls(root);

        // Initial tick
        tick(-1, -1);
    }

    /**
     * Polish labels are used only when the translated "options.title" contains "opcje". Any
     * failure in that lookup leaves the labels in English. Ids missing from the template are
     * skipped without an error.
     */
    private void applyLocalizedLabels(UiRoot root) {
        boolean pl = false;
        try {
            String optTitle = class_1074.method_4662("options.title", new Object[0]);
            pl = optTitle != null && optTitle.toLowerCase().contains("opcje");
        } catch (Throwable ignored) {}

        setText(root, "brandTitle", "WISH CLIENT");
        setButtonText(root, "btnMods", pl ? "Mody" : "Mods");
        setButtonText(root, "btnCosmetics", pl ? "Garderoba" : "Wardrobe");
        setButtonText(root, "btnSocial", pl ? "Znajomi" : "Social");
        setButtonText(root, "btnSettings", pl ? "Ustawienia" : "Settings");
        setButtonText(root, "btnStore", pl ? "Sklep" : "Store");
        setButtonText(root, "btnClose", "✕ ESC");
        
        setText(root, "hint1", pl ? "LPM: Przesuń mod" : "LMB: Move Mod");
        setText(root, "hint2", pl ? "Kółko: Rozmiar" : "Scroll: Resize");
        setText(root, "hint3", pl ? "PPM: Ustawienia" : "RMB: Settings");

        // topIsland stays null when the element is absent or not a Box, and tick() checks for
        // that before restyling it.
        try {
            SceneNode tiElem = root.findNode("topIsland");
            if (tiElem instanceof Box) {
                this.topIsland = (Box) tiElem;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Text is written only when the element is a TextElement. Every exception is swallowed, so one bad
     * template id does not stop the remaining labels.
     */
    private void setText(UiRoot root, String elementId, String value) {
        try {
            SceneNode e = root.findNode(elementId);
            if (e instanceof TextElement) {
                ((TextElement) e).setContent(TextSequence.of(value));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * This works like setText, but only for Button buttons.
     */
    private void setButtonText(UiRoot root, String elementId, String value) {
        try {
            SceneNode e = root.findNode(elementId);
            if (e instanceof Button) {
                ((Button) e).setText(TextSequence.of(value));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * An id that is absent is logged and skipped. The action is attached only to a Button or a PressableWidget.
     */
    private void bindButton(UiRoot root, String elementId, Runnable action) {
        try {
            SceneNode e = root.findNode(elementId);
            if (e == null) {
                System.err.println("[WishShiftMenu] Element not found: " + elementId);
                return;
            }
            if (e instanceof Button) {
                ((Button) e).setAction(action);
            } else if (e instanceof PressableWidget) {
                ((PressableWidget) e).setAction(action);
            }
            System.out.println("[WishShiftMenu] Successfully bound " + elementId);
        } catch (Throwable t) {
            System.err.println("[WishShiftMenu] Error binding " + elementId + ": " + t);
        }
    }

    /**
     * Each bindButton call catches its own errors, so this outer catch only sees failures from the
     * btnClose lookup.
     */
    private void bindControls(UiRoot root) {
        try {
            bindButton(root, "btnMods", () -> {
                WishNavigation.openModMenu(client);
            });

            bindButton(root, "btnCosmetics", () -> {
                WishNavigation.openWardrobe(client);
            });

            bindButton(root, "btnSocial", () -> {
                WishNavigation.openSocial(client);
            });

            bindButton(root, "btnSettings", () -> {
                // Settings gets parentScreen as its return target when there is one, and this
                // page's screen otherwise.
                WishNavigation.openSettings(client, parentScreen != null ? parentScreen : screen);
            });

            bindButton(root, "btnStore", () -> {
                WishNavigation.openStore(client);
            });

            // closeBtn is kept so tick() can change its label in center mode. It stays null if the
            // element is not a Button.
            SceneNode closeElem = root.findNode("btnClose");
            if (closeElem instanceof Button) {
                closeBtn = (Button) closeElem;
            }

            bindButton(root, "btnClose", () -> {
                closeMenu();
            });

        } catch (Throwable t) {
            System.err.println("[WishShiftMenu] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    public void tick() { tick(-1, -1); }

    private static boolean widgetFieldsInit = false;

    
    /**
     * A WishShiftMenuScreen hands over its manager directly. Any other screen is read through the
     * declared field "hho". The Field is cached from the first screen class that reaches here, and
     * any reflective failure returns null.
     */
    private HudEditor resolveLayoutManager() {
        if (screen instanceof WishShiftMenuScreen) return ((WishShiftMenuScreen) screen).getLayoutManager();
        if (screen != null) {
            try {
                if (layoutManagerField == null) {
                    layoutManagerField = screen.getClass().getDeclaredField("modLayout");
                    layoutManagerField.setAccessible(true);
                }
                Object val = layoutManagerField.get(screen);
                return val instanceof HudEditor ? (HudEditor) val : null;
            } catch (Throwable t) { return null; }
        }
        return null;
    }

    private static java.lang.reflect.Field layoutManagerField;

    /**
     * This returns true when any enabled HudWidget widget, with its pixel box divided by the window
     * scale factor, overlaps the left panel band. Any exception returns false, which keeps the
     * normal side layout.
     */
    private boolean hasWidgetOnLeft(int sw, int sh) {
        HudEditor widgetManager = this.resolveLayoutManager();
        if (widgetManager == null) return false;
        try {
            List<?> widgets = WishSmartHudBridge.getAllWidgets(widgetManager);
            if (widgets == null || widgets.isEmpty()) return false;
            
            // A scale of zero or less is replaced by 1.0 so the divisions below stay finite and
            // keep their sign.
            double scale = 1.0;
            if (client != null && client.method_22683() != null) {
                scale = client.method_22683().method_4495();
                if (scale <= 0) scale = 1.0;
            }
            
            // Side panel area: x 0..256, 400 pixels around the vertical centre
            int panelLeft = 0;
            int panelRight = 256; 
            // For example, sh = 300 gives a top of max(0, -50) = 0 and a bottom of min(300, 350) =
            // 300, so short windows test their full height.
            int panelTop = Math.max(0, sh / 2 - 200);
            int panelBottom = Math.min(sh, sh / 2 + 200);
            
            int widgetCount = widgets.size();
            for (int i = 0; i < widgetCount; i++) {
                Object w = widgets.get(i);
                
                // Skip disabled widgets
                if (w instanceof AbstractLayoutElement && !((AbstractLayoutElement) w).isEnabled()) {
                    continue;
                }

                if (w instanceof HudWidget) {
                    HudWidget o = (HudWidget) w;
                    
                    // For example, a widget at x = 600 with scale 2.0 lands at 300, which is right
                    // of panelRight (256).
                    double ex = o.getX2() / scale;
                    double ey = o.getY2() / scale;
                    double ew = o.getScaledWidth() / scale;
                    double eh = o.getScaledHeight() / scale;
                    
                    // Fall back to the element's own size times its configured scale
                    if ((ew <= 0 || eh <= 0) && w instanceof AbstractLayoutElement) {
                        AbstractLayoutElement le = (AbstractLayoutElement) w;
                        // A missing or non-positive configured scale counts as 1.0. The width
                        // takes the larger of mer() and getConfiguredWidth().
                        double scaleMult = (le.getConfig() != null && le.getConfig().getScale() > 0) ? le.getConfig().getScale() : 1.0;
                        if (ew <= 0) ew = ((double) Math.max(le.getWidth(), le.getConfiguredWidth()) * scaleMult) / scale;
                        if (eh <= 0) eh = ((double) le.getConfiguredHeight() * scaleMult) / scale;
                    }
                    
                    // Widgets that still have no positive size are skipped, not counted as
                    // overlapping.
                    if (ew <= 0 || eh <= 0) continue;
                    
                    // The comparisons are strict, so a box that only touches an edge (for example
                    // ex == 256) does not overlap.
                    boolean intersectsX = ex < panelRight && (ex + ew) > panelLeft;
                    boolean intersectsY = ey < panelBottom && (ey + eh) > panelTop;
                    
                    if (intersectsX && intersectsY) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * The mouse arguments are not read; tick() passes -1, -1. Styles and the close label change
     * only when centerMode flips. The bridge tick runs on every call, even when no layout manager
     * is found and null is passed.
     */
    public void tick(int mouseX, int mouseY) {
        // Without a window nothing runs, including the bridge tick.
        if (client == null || client.method_22683() == null) return;
        
        boolean wasCenter = centerMode;
        centerMode = hasWidgetOnLeft(client.method_22683().method_4486(), client.method_22683().method_4502());
        
        if (wasCenter != centerMode) {
            try {
                // Toggle the 'is-center-mode' style modifier on the page and the top island
                if (getStyleSet() != null) {
                    if (centerMode) getStyleSet().addName("is-center-mode");
                    else getStyleSet().removeName("is-center-mode");
                }
                
                if (topIsland != null && topIsland.getStyleSet() != null) {
                    if (centerMode) topIsland.getStyleSet().addName("is-center-mode");
                    else topIsland.getStyleSet().removeName("is-center-mode");
                }
                
                if (closeBtn != null) {
                    // Center mode drops the "ESC" suffix and leaves only the cross.
                    closeBtn.setText(TextSequence.of(centerMode ? "✕" : "✕ ESC"));
                }
            } catch (Throwable ignored) {}
        }
        
        WishSmartHudBridge.tick(null, resolveLayoutManager());
    }

    /**
     * Creates the Feather wardrobe screen by reflectively invoking its static factory method.
     * Returns null if this fails.
     */
    public static class_437 createWardrobeScreen() {
        try {
            Class<?> factoryClass = Class.forName("net.selvotro.feather.WardrobeScreen");
            Method factoryMethod = factoryClass.getDeclaredMethod("create");
            factoryMethod.setAccessible(true);
            // A result that is not a class_437 throws on the cast, and that is caught into null as
            // well.
            return (class_437) factoryMethod.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The close runs through client.execute rather than directly inside the button action. The
     * hosting screen is closed first; otherwise the parent screen is shown; otherwise the screen
     * is set to null.
     */
    public void closeMenu() {
        if (client == null) return;
        client.execute(() -> {
            if (screen != null) {
                screen.method_25419();
            } else if (parentScreen != null) {
                client.method_1507(parentScreen);
            } else {
                client.method_1507(null);
            }
        });
    }

    public SceneNode getTopIsland() {
        return topIsland;
    }
}
