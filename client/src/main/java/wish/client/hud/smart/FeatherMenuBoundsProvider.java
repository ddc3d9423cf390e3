/*
 * Collects the screen rectangles taken up by the menus of the current screen, so HUD elements can
 * keep clear of them. collectMenuBounds picks a branch from the screen's type or class-name suffix
 * and tries to read a layout node's box through readFlowElementBox. That method sums the node's
 * offsets up its parent chain and scales them from the root's layout size to the screen size. If
 * no box can be read, collectMenuBounds uses a fixed centred or left-aligned rectangle instead.
 * Every result is one of eight static pooled HudElementBounds, so each call overwrites the boxes
 * handed out by the previous call, and callers must copy any box they keep. findElementByName and
 * findElementByClass search the scene tree depth-first.
 */
package wish.client.hud.smart;

import java.util.List;
import java.util.Optional;

import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.minecraft.class_437;

import wish.client.ui.WishCreateWorldScreen;
import wish.client.ui.WishEditWorldScreen;
import wish.client.ui.WishModBrowserScreen;
import wish.client.ui.WishSettingsScreen;
import wish.client.ui.WishShiftMenuScreen;
import wish.client.ui.WishSingleplayerScreen;
import wish.client.ui.page.WishShiftMenuPage;

public final class FeatherMenuBoundsProvider {

    /**
     * Implemented by screens that can expose a shift-menu page, so the HudEditorScreen branch can
     * read that page's top island.
     */
    public interface WishShiftPageHost {
        WishShiftMenuPage wish$getShiftMenuPage();
    }

    private static final int MAX_POOL = 8;

    /**
     * Reused on every call, so the entries placed in the caller's list are these shared objects
     * rather than new ones.
     */
    private static final HudElementBounds[] POOL = new HudElementBounds[MAX_POOL];

    static {
        for (int i = 0; i < MAX_POOL; i++) {
            POOL[i] = new HudElementBounds();
        }
    }

    private FeatherMenuBoundsProvider() {
    }

    /**
     * The list is cleared first, so a null screen or a non-positive size gives an empty list.
     * Branches are tried in order: shift menu screen, HudEditorScreen, then the pause names and
     * the full-screen group, and these last two run only when allowVanillaFallback is set.
     */
    public static void collectMenuBounds(class_437 current, int screenWidth, int screenHeight, boolean allowVanillaFallback, List<HudElementBounds> out) {
        out.clear();
        if (current == null || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }

        if (current instanceof WishShiftMenuScreen shift) {
            WishShiftMenuPage page = shift.getPage();
            HudElementBounds b = POOL[0];
            if (page != null && readFlowElementBox(page.getTopIsland(), b, screenWidth, screenHeight)) {
                out.add(b);
            } else {
                fillShiftMenuFallback(page, screenWidth, screenHeight, b);
                out.add(b);
            }
            return;
        }

        // Matching is on the name suffix, so any class with that simple name in any package takes
        // this branch.
        String cn = current.getClass().getName();
        if (cn.endsWith(".HudEditorScreen")) {
            HudElementBounds b = POOL[0];
            WishShiftMenuPage page = current instanceof WishShiftPageHost host ? host.wish$getShiftMenuPage() : null;
            if (page != null && readFlowElementBox(page.getTopIsland(), b, screenWidth, screenHeight)) {
                out.add(b);
                return;
            }
            // The routed page is searched for the name topIsland first, then for the style classes
            // sm-top-island and hud-menu. Any throwable from the layout library is swallowed, and
            // the fixed shift-menu fallback is used.
            if (current instanceof FlowScreen flowScreen) {
                try {
                    ScreenStack router = flowScreen.getRouter();
                    if (router != null) {
                        RoutedPanel page2 = router.currentPage();
                        SceneNode topIsland = findElementByName(page2, "topIsland");
                        if (topIsland == null) topIsland = findElementByClass(page2, "sm-top-island");
                        if (topIsland == null) topIsland = findElementByClass(page2, "hud-menu");
                        if (readFlowElementBox(topIsland, b, screenWidth, screenHeight)) {
                            out.add(b);
                            return;
                        }
                    }
                } catch (Throwable ignored) { }
            }
            fillShiftMenuFallback(page, screenWidth, screenHeight, b);
            out.add(b);
            return;
        }

        if (!allowVanillaFallback) {
            return;
        }

        if (cn.endsWith(".WishPauseScreen") || cn.endsWith(".vz")) {
            // slot counts the pool entries filled so far. Up to three are used here, one each for
            // mainMenu, links and footer.
            int slot = 0;
            if (current instanceof FlowScreen flowScreen) {
                try {
                    ScreenStack router = flowScreen.getRouter();
                    if (router != null) {
                        RoutedPanel page = router.currentPage();
                        SceneNode mainMenu = findElementByName(page, "mainMenu");
                        if (mainMenu != null && readFlowElementBox(mainMenu, POOL[slot], screenWidth, screenHeight)) out.add(POOL[slot++]);
                        SceneNode links = findElementByName(page, "links");
                        if (links != null && slot < MAX_POOL && readFlowElementBox(links, POOL[slot], screenWidth, screenHeight)) out.add(POOL[slot++]);
                        SceneNode footer = findElementByName(page, "footer");
                        if (footer != null && slot < MAX_POOL && readFlowElementBox(footer, POOL[slot], screenWidth, screenHeight)) out.add(POOL[slot++]);
                    }
                } catch (Throwable ignored) { }
            }
            // Centred box used when no node could be read. For a 480x270 screen: mw = min(624,
            // 448) = 448, mh = min(310, 230) = 230, giving (16, 20, 448, 230).
            if (slot == 0) {
                double mw = Math.min(624.0, screenWidth - 32.0);
                double mh = Math.min(310.0, screenHeight - 40.0);
                double mx = (screenWidth - mw) * 0.5;
                double my = (screenHeight - mh) * 0.5;
                POOL[0].set(mx, my, mw, mh);
                out.add(POOL[0]);
            }
            return;
        }

        // These screens are treated as covering nearly the whole screen: 24 units in from the
        // sides and 16 from top and bottom. For 480x270 this gives (24, 16, 432, 238).
        if (current instanceof WishModBrowserScreen
                || current instanceof WishSettingsScreen
                || current instanceof WishSingleplayerScreen
                || current instanceof WishCreateWorldScreen
                || current instanceof WishEditWorldScreen
                || cn.startsWith("net.selvotro.feather.")
                || cn.startsWith("gg.telvavio.feather.")) {
            double margin = 24.0;
            double topMargin = 16.0;
            POOL[0].set(margin, topMargin, Math.max(0.0, screenWidth - margin * 2.0), Math.max(0.0, screenHeight - topMargin * 2.0));
            out.add(POOL[0]);
        }
    }

    /**
     * Returns false for a node whose layout width or height is 1 or less, or when any throwable
     * occurs. Left/top offsets that are NaN are skipped while summing. The scale is screen size
     * over root layout size: with a 960-wide root on a 480-wide screen, a node at summed left 200
     * and width 100 becomes x 100, width 50.
     */
    public static boolean readFlowElementBox(SceneNode element, HudElementBounds out, int screenWidth, int screenHeight) {
        if (element == null || out == null || screenWidth <= 0 || screenHeight <= 0) {
            return false;
        }
        try {
            float width = element.getLayoutWidth();
            float height = element.getLayoutHeight();
            if (!(width > 1.0f && height > 1.0f)) {
                return false;
            }
            double layoutX = 0.0;
            double layoutY = 0.0;
            int depth = 0;
            SceneNode current = element;
            SceneNode root = element;
            // The walk stops after 32 nodes, so offsets of ancestors above that depth are not
            // added and the 32nd node is taken as root.
            while (current != null && depth++ < 32) {
                root = current;
                float el = current.getLeft();
                float et = current.getTop();
                if (!Float.isNaN(el)) layoutX += el;
                if (!Float.isNaN(et)) layoutY += et;
                Optional<?> parent = current.getParentElement();
                current = parent != null && parent.isPresent() ? (SceneNode) parent.get() : null;
            }
            // When the root's layout size is 1 or less, the screen size is used instead, which
            // makes the scale 1.
            double rootWidth = root instanceof SceneNode r && r.getLayoutWidth() > 1.0f
                    ? r.getLayoutWidth()
                    : (double) screenWidth;
            double rootHeight = root instanceof SceneNode r && r.getLayoutHeight() > 1.0f
                    ? r.getLayoutHeight()
                    : (double) screenHeight;
            double scaleX = (double) screenWidth / Math.max(1.0, rootWidth);
            double scaleY = (double) screenHeight / Math.max(1.0, rootHeight);
            out.set(layoutX * scaleX, layoutY * scaleY, width * scaleX, height * scaleY);
            return !out.isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Center mode gives a 62-high bar whose width is clamped to 120..340 and which is centred on
     * screen. Otherwise a left column at x 20 is used: for 480x270, the width is min(224, max(120,
     * 168)) = 168, the height is min(310, max(120, 234)) = 234, and y is max(16, 18) = 18.
     */
    private static void fillShiftMenuFallback(WishShiftMenuPage page, int screenWidth, int screenHeight, HudElementBounds out) {
        if (page != null && page.isCenterMode()) {
            double mw = Math.min(340.0, Math.max(120.0, screenWidth - 48.0));
            double mh = 62.0;
            out.set((screenWidth - mw) * 0.5, (screenHeight - mh) * 0.5, mw, mh);
        } else {
            double rowWidth = Math.min(224.0, Math.max(120.0, screenWidth * 0.35));
            double rowHeight = Math.min(310.0, Math.max(120.0, screenHeight - 36.0));
            out.set(20.0, Math.max(16.0, (screenHeight - rowHeight) * 0.5), rowWidth, rowHeight);
        }
    }

    /**
     * Pre-order search that returns the first node whose debug name matches. A throwable inside a
     * child's call returns null for that subtree only, so the search goes on with the next
     * sibling.
     */
    public static SceneNode findElementByName(SceneNode node, String name) {
        if (node == null || name == null) {
            return null;
        }
        try {
            if (name.equals(node.getDebugName())) {
                return node;
            }
            for (Object child : node.getChildren()) {
                SceneNode found = findElementByName((SceneNode) child, name);
                if (found != null) {
                    return found;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Same pre-order search as findElementByName, but the match is a node whose style set contains
     * the given class name.
     */
    public static SceneNode findElementByClass(SceneNode node, String cls) {
        if (node == null || cls == null) {
            return null;
        }
        try {
            if (node.getStyleSet() != null && node.getStyleSet().containsName(cls)) {
                return node;
            }
            for (Object child : node.getChildren()) {
                SceneNode found = findElementByClass((SceneNode) child, cls);
                if (found != null) {
                    return found;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
