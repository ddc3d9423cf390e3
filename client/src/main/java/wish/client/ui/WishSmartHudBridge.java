/*
 * Gathers HUD widgets from the host layout editor through reflection, works out the screen region
 * taken by the current screen's own UI, and passes both to WishSmartHudManager so widgets can be
 * moved out of that region. tick is the per-frame path: it resolves the layout manager, drops
 * repeat calls that come too close together, collects widgets with getAllWidgets, fills the shared
 * reusableGuiBox with computeGuiBox, and calls update through WIDGET_ADAPTER. It then logs when
 * the displaced count or the screen changes. restoreBeforeSave uses the same widget list and
 * adapter to put widgets back at their origins before saving. All state is static and reused, so
 * each call overwrites the buffers filled by the previous one.
 */
package wish.client.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.selvotro.feather.AbstractLayoutElement;
import net.selvotro.feather.EnabledHudModuleStack;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.HudEditor;
import net.selvotro.feather.SceneHudRenderer;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.ScreenStack;
import net.selvotro.feather.Scalable;
import net.selvotro.feather.Node2;
import net.selvotro.feather.TextLayoutState;
import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.ui.page.WishShiftMenuPage;

/**
 * 反射桥接层 - 与宿主 UI 系统交互的入口。
 *
 * 通过反射读取宿主布局管理器中的 HUD 组件，按当前 Screen 计算 GuiBox，
 * 并把结果交给 {@link WishSmartHudManager} 处理碰撞与位移。
 */
public final class WishSmartHudBridge {

    // ── 反射缓存 ──
    private static boolean reflectionInitialized = false;

    /**
     * Host object read from the layout manager; getAllWidgets reads both the hudStack set and the
     * elements list from it, so both stay unused when this is null.
     */
    private static Field hostRefField;

    /**
     * The elements list on the host renderer; it is the second widget source, read after the
     * module stack.
     */
    private static Field hudEngineWidgetListField;

    /**
     * Editor screen object read from the layout manager; tick reads it only while the
     * HudEditorScreen is open.
     */
    private static Field editorScreenField;

    /**
     * Module stack held directly by the layout manager; when it reads as null, the host's hudStack
     * field is used in its place.
     */
    private static Field layoutManagerWidgetSetField;
    private static Field hudEngineWidgetSetField;

    // ── 缓存 LayoutManager 与复用对象 ──
    private static volatile HudEditor cachedLayoutMgr;
    /**
     * Holds the System.nanoTime of the last tick that got past the throttle; -1 means no tick has
     * run yet.
     */
    private static long lastFrameId = -1;
    /**
     * Single output rectangle that computeGuiBox fills on every tick, so its values are only valid
     * until the next tick.
     */
    private static final WishSmartHudManager.Rect reusableGuiBox = new WishSmartHudManager.Rect();
    private static final ArrayList<Object> reusableWidgets = new ArrayList<>(64);
    /**
     * Identity-based set, so two distinct widgets that compare equal are both kept, while the same
     * object found in both sources is added once.
     */
    private static final Set<Object> reusableSeen = Collections.newSetFromMap(new IdentityHashMap<>(64));

    /**
     * Prefers the host's scaled width; otherwise estimates it. Example: scaled width 0, layout
     * width 80, configured width 100, scale 1.5 gives max(80,100) × 1.5 = 150 px.
     */
    private static double getWidgetWidthPx(Object w) {
        if (w instanceof AbstractLayoutElement element) {
            double sw = element.getScaledWidth();
            if (sw <= 0) {
                // 无缩放后宽度时，用布局宽度 × 配置缩放估算
                double s = element.getConfig() != null ? element.getConfig().getScale() : 1.0;
                // A zero or negative configured scale would collapse the estimate to zero, so it
                // falls back to 1.
                if (s <= 0) s = 1.0;
                double lw = Math.max(element.getWidth(), element.getConfiguredWidth());
                sw = lw * s;
            }
            return sw;
        }
        // Widgets that are neither type report 0, so they take no room in collision checks.
        return w instanceof Scalable sc ? sc.getScaledWidth() : 0;
    }
    /**
     * Same rule as getWidgetWidthPx for height: uses the scaled height, or max(layout, configured
     * height) × config scale when the scaled height is not positive.
     */
    private static double getWidgetHeightPx(Object w) {
        if (w instanceof AbstractLayoutElement element) {
            double sh = element.getScaledHeight();
            if (sh <= 0) {
                double s = element.getConfig() != null ? element.getConfig().getScale() : 1.0;
                if (s <= 0) s = 1.0;
                double lh = Math.max(element.getHeight(), element.getConfiguredHeight());
                sh = lh * s;
            }
            return sh;
        }
        return w instanceof Scalable sc ? sc.getScaledHeight() : 0;
    }

    /**
     * 读取流式布局元素在屏幕上的包围盒：沿父链累加 left/top，
     * 再按根元素尺寸换算到屏幕坐标。
     */
    private static boolean readFlowElementBox(SceneNode element, WishSmartHudManager.Rect rect, int screenWidth, int screenHeight) {
        // A missing element or an empty screen makes any scale factor meaningless, so the caller
        // falls back to its fixed box.
        if (element == null || screenWidth <= 0 || screenHeight <= 0) {
            return false;
        }
        try {
            float figmaWidth = element.getLayoutWidth();
            float figmaHeight = element.getLayoutHeight();
            // The negated comparison also rejects NaN sizes, which a plain "<= 1" test would let
            // through.
            if (!(figmaWidth > 1.0f) || !(figmaHeight > 1.0f)) {
                return false;
            }
            double figmaX = 0.0;
            double figmaY = 0.0;
            Node2 cursor = element;
            Node2 rootLike = element;
            // Walks at most 32 ancestors, so a cyclic or very deep parent chain cannot loop
            // forever; NaN offsets are skipped rather than poisoning the sum.
            for (int i = 0; cursor != null && i++ < 32; ) {
                rootLike = cursor;
                float localX = cursor.getLeft();
                float localY = cursor.getTop();
                if (!Float.isNaN(localX)) {
                    figmaX += localX;
                }
                if (!Float.isNaN(localY)) {
                    figmaY += localY;
                }
                Optional<? extends Node2> parent = cursor.getParent2();
                cursor = parent != null && parent.isPresent() ? parent.get() : null;
            }
            // The outermost node reached sets the coordinate space; if it has no usable layout
            // size, the screen size is used, which gives a scale of 1.
            double parentFigmaWidth = rootLike instanceof SceneNode flowRoot && flowRoot.getLayoutWidth() > 1.0f
                    ? flowRoot.getLayoutWidth()
                    : screenWidth;
            double parentFigmaHeight = rootLike instanceof SceneNode flowRoot && flowRoot.getLayoutHeight() > 1.0f
                    ? flowRoot.getLayoutHeight()
                    : screenHeight;
            // Example: root 1920×1080, screen 960×540, element at summed (100,50) sized 200×40
            // gives scale 0.5 and a rect of (50,25,100,20).
            double scaleX = screenWidth / parentFigmaWidth;
            double scaleY = screenHeight / parentFigmaHeight;
            rect.set(figmaX * scaleX, figmaY * scaleY, figmaWidth * scaleX, figmaHeight * scaleY);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Depth-first search that returns the first node, the root itself included, whose style set
     * contains the name; any exception inside a subtree ends the search with null.
     */
    private static SceneNode findElementByClass(SceneNode root, String styleClass) {
        if (root == null) {
            return null;
        }
        try {
            if (root.getStyleSet() != null && root.getStyleSet().containsName(styleClass)) {
                return root;
            }
            for (SceneNode child : root.getChildrenOfType(SceneNode.class)) {
                SceneNode result = findElementByClass(child, styleClass);
                if (result != null) {
                    return result;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static SceneNode findElementById(SceneNode root, String elementId) {
        return null;
    }

    // 坐标与尺寸在宿主像素和 scale 归一化坐标之间换算；宿主 setter 接收的是中心点
    private static final WishSmartHudManager.HudWidgetAdapter<Object> WIDGET_ADAPTER = new WishSmartHudManager.HudWidgetAdapter<Object>() {
        // Anything that is not an AbstractLayoutElement counts as enabled, so plain Scalable
        // widgets are always considered.
        @Override
        public boolean isEnabled(Object widget) {
            return !(widget instanceof AbstractLayoutElement element) || element.isEnabled();
        }
        @Override
        public double getX(Object widget, double scale) {
            return widget instanceof Scalable sc ? sc.getX2() / scale : 0;
        }
        @Override public double getY(Object widget, double scale) {
            return widget instanceof Scalable sc ? sc.getY2() / scale : 0;
        }
        @Override
        public double getWidth(Object widget, double scale) { return getWidgetWidthPx(widget) / scale; }
        @Override
        public double getHeight(Object widget, double scale) { return getWidgetHeightPx(widget) / scale; }
        @Override
        public void setPosition(Object widget, double xGu, double yGu, double scale) {
            if (widget instanceof Scalable sc) {
                // 左上角 × scale 还原为宿主像素，再加半宽/半高得到中心点
                sc.setPosition(xGu * scale + getWidgetWidthPx(widget) * 0.5,
                        yGu * scale + getWidgetHeightPx(widget) * 0.5);
            }
        }
    };

    /** TextLayoutState.vsc 字段 */
    private static Field textLayoutVisibilityField;
    /** TextLayoutState.uwl 字段 */
    private static Field textLayoutUnwrapField;

    // ══════════════════════════════════════════════════════════════
    //  反射层
    // ══════════════════════════════════════════════════════════════

    private static void ensureReflection() {
        // The flag is set before the lookups, so a failed lookup is not retried; any field left
        // null is checked for null at each use.
        if (reflectionInitialized) return;
        reflectionInitialized = true;
        try {
            // All five host fields share one try, so one missing name leaves it and every later
            // field in this block null.
            hostRefField = HudEditor.class.getDeclaredField("ldp");
            hostRefField.setAccessible(true);
            hudEngineWidgetListField = SceneHudRenderer.class.getDeclaredField("elements");
            hudEngineWidgetListField.setAccessible(true);
            editorScreenField = HudEditor.class.getDeclaredField("dmh");
            editorScreenField.setAccessible(true);
            layoutManagerWidgetSetField = HudEditor.class.getDeclaredField("daj");
            layoutManagerWidgetSetField.setAccessible(true);
            hudEngineWidgetSetField = SceneHudRenderer.class.getDeclaredField("hudStack");
            hudEngineWidgetSetField.setAccessible(true);
        } catch (Throwable ignored) {
        }
        // 独立保护：这两个字段缺失不影响上面的反射
        try {
            Class<?> textLayoutClass = TextLayoutState.class;
            textLayoutVisibilityField = textLayoutClass.getDeclaredField("visible");
            textLayoutVisibilityField.setAccessible(true);
            textLayoutUnwrapField = textLayoutClass.getDeclaredField("uwl");
            textLayoutUnwrapField.setAccessible(true);
        } catch (Throwable e) {
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  Widget 提取
    // ══════════════════════════════════════════════════════════════

    /**
     * 从布局管理器提取 HUD Widget 列表。
     *
     * 采集来源：
     * 1. {@link HudEditor} 的 daj（为空时取宿主的 crs）中的 {@link EnabledHudModuleStack}
     * 2. {@link SceneHudRenderer} 的 elements 列表
     *
     * 按对象身份去重；返回的是复用列表。
     */
    public static java.util.List<Object> getAllWidgets(HudEditor mgr) {
        // Clearing both buffers first means the list returned by the previous call is emptied, so
        // callers must finish with it before calling again.
        reusableWidgets.clear();
        reusableSeen.clear();

        // A null argument falls back to the cached or injector-resolved manager; if that is also
        // null, the empty shared list is returned.
        if (mgr == null) {
            mgr = getLayoutManager();
        }
        if (mgr == null) return reusableWidgets;
        ensureReflection();
        try {
            Object host = hostRefField != null ? hostRefField.get(mgr) : null;
            Object unified = layoutManagerWidgetSetField != null ? layoutManagerWidgetSetField.get(mgr) : null;

            // The manager's own module stack takes priority; the host's hudStack is read only when
            // the manager holds none.
            if (unified == null && host != null && hudEngineWidgetSetField != null) {
                unified = hudEngineWidgetSetField.get(host);
            }

            // Module stack entries are added first, then elements-list entries not already seen,
            // so the list order follows that priority.
            if (unified instanceof EnabledHudModuleStack stack) {
                for (AbstractLayoutElement e : stack.getAllElements()) {
                    if (e == null) continue;
                    if (reusableSeen.add(e)) reusableWidgets.add(e);
                }
            }

            // 与上面的集合可能重叠，reusableSeen 保证去重
            if (host != null && hudEngineWidgetListField != null) {
                @SuppressWarnings("unchecked")
                List<Object> snm = (List<Object>) hudEngineWidgetListField.get(host);
                if (snm != null) {
                    for (int i = 0, n = snm.size(); i < n; i++) {
                        Object w = snm.get(i);
                        if (w == null) continue;
                        if (reusableSeen.add(w)) reusableWidgets.add(w);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return reusableWidgets;
    }

    /**
     * 获取并缓存宿主的布局管理器实例。
     */
    public static HudEditor getLayoutManager() {
        // Only a successful lookup is cached, so while the manager cannot be resolved, every call
        // repeats the reflective search.
        if (cachedLayoutMgr != null) return cachedLayoutMgr;
        try {
            Object overlayMgr = Class.forName("net.selvotro.feather.Bootstrapper")
                    .getMethod("getInjector").invoke(null);
            // Scans the injector's public methods for a getInstance that takes a single Class
            // parameter, then asks it for the HudEditor instance; the first match wins.
            for (Method m : overlayMgr.getClass().getMethods()) {
                if ("getInstance".equals(m.getName()) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == Class.class) {
                    m.setAccessible(true);
                    cachedLayoutMgr = (HudEditor) m.invoke(overlayMgr, HudEditor.class);
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        return cachedLayoutMgr;
    }

    // ══════════════════════════════════════════════════════════════
    //  每帧 tick 入口
    // ══════════════════════════════════════════════════════════════

    /** Convenience: resolve active screen/layout manager and run collision tick while a world is loaded. */
    public static void tickActiveScreen() {
        // Skips the tick while field_1687 is null, which the method's own doc ties to no world
        // being loaded.
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return;
        tick(mc.field_1755, getLayoutManager());
    }

    public static void tick(class_437 screen, HudEditor mgr) {
        if (mgr == null) mgr = getLayoutManager();
        if (mgr == null) return;
        // A manager passed in by the caller replaces the cached one, so later getLayoutManager
        // calls return it.
        cachedLayoutMgr = mgr;

        class_310 g = class_310.method_1551();
        if (g == null || g.method_22683() == null) return;

        // 同一渲染帧内多次调用直接早退（阈值 500μs）
        long fid = System.nanoTime();
        // Calls within 0.5 ms of the last accepted one are dropped. Example: a call at t and
        // another at t+0.3 ms run once. The first call passes because lastFrameId starts at -1.
        if (lastFrameId > 0 && fid - lastFrameId < 500_000L) return;
        lastFrameId = fid;

        int sw = g.method_22683().method_4486();
        int sh = g.method_22683().method_4502();
        double scale = g.method_22683().method_4495();
        // A non-positive scale would divide by zero in the adapter, so it is forced to 1.
        if (scale <= 0) scale = 1;

        ensureReflection();
        try {
            java.util.List<Object> widgets = getAllWidgets(mgr);
            if (widgets.isEmpty()) return;

            Object mediaScreen = null;
            // The editor screen object is read only for screens whose class name ends with ".HudEditorScreen".
            // For all other screens it stays null.
            if (screen != null && screen.getClass().getName().endsWith(".HudEditorScreen")) {
                mediaScreen = editorScreenField != null ? editorScreenField.get(mgr) : null;
            }
            computeGuiBox(screen, sw, sh, scale, reusableGuiBox);

            // A shared sentinel stands in for a null screen, so the manager always gets a non-null
            // key and the no-screen state is keyed consistently.
            Object screenKey = screen != null ? screen : NO_SCREEN_KEY;
            WishSmartHudManager mgr2 = WishSmartHudManager.getInstance();
            // fid doubles as the frame time passed to the manager, so the throttle timestamp and
            // the update time are the same value.
            mgr2.update(widgets, mediaScreen, reusableGuiBox, screenKey, sw, sh, scale, fid, WIDGET_ADAPTER);

            // 碰撞触发状态变化日志（相同配置不重复打印）
            int de = mgr2.getAutoRepositionedCount();
            // Logs when the displaced count changes, or on entering a different real screen whose
            // GuiBox is not empty; the last screen key is only updated when a log line is printed.
            if (de != lastLoggedDisplacedCount ||
                    (screenKey != NO_SCREEN_KEY && screenKey != lastLoggedScreenKey && !reusableGuiBox.isEmpty())) {
                lastLoggedDisplacedCount = de;
                lastLoggedScreenKey = screenKey;
                StringBuilder sb = new StringBuilder();
                sb.append("[WishSmartHud] Collision state: displaced=").append(de);
                sb.append(" guiBox=(").append(Math.round(reusableGuiBox.x)).append(",").append(Math.round(reusableGuiBox.y)).append(",").append(Math.round(reusableGuiBox.w)).append(",").append(Math.round(reusableGuiBox.h)).append(")");
                sb.append(" screen=").append(sw).append("x").append(sh).append(" scale=").append(scale);
                // Only widgets whose state marks them as auto-repositioned are listed, with
                // origin, target and current positions rounded to whole units.
                for (Object w : widgets) {
                    WishSmartHudManager.WidgetState st = mgr2.getState(w);
                    if (st != null && st.autoRepositioned) {
                        sb.append(" | ").append(w.getClass().getSimpleName());
                        sb.append(": origin=(").append(Math.round(st.originX)).append(",").append(Math.round(st.originY)).append(")");
                        sb.append(" -> target=(").append(Math.round(st.targetX)).append(",").append(Math.round(st.targetY)).append(")");
                        sb.append(" cur=(").append(Math.round(st.currentX)).append(",").append(Math.round(st.currentY)).append(")");
                    }
                }
                System.out.println(sb.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  序列化前恢复原始坐标
    // ══════════════════════════════════════════════════════════════

    public static void restoreBeforeSave(HudEditor mgr) {
        // Unlike tick, a null manager is not resolved here, so the call does nothing.
        if (mgr == null) return;
        ensureReflection();
        try {
            java.util.List<Object> widgets = getAllWidgets(mgr);
            if (widgets.isEmpty()) return;
            class_310 g = class_310.method_1551();
            // Without a window the scale defaults to 1, so origins are restored in unscaled units.
            double scale = g != null && g.method_22683() != null ? g.method_22683().method_4495() : 1;
            if (scale <= 0) scale = 1;
            WishSmartHudManager.getInstance().restoreOriginsBeforeSave(widgets, scale, WIDGET_ADAPTER);
        } catch (Throwable ignored) {
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  GuiBox 计算
    // ══════════════════════════════════════════════════════════════

    private static final Object NO_SCREEN_KEY = new Object();

    // 防重复日志：仅在位移数量或 screen 真正变化时输出
    private static int lastLoggedDisplacedCount = 0;

    /**
     * Starts null, so the first logged non-null screen always counts as a change.
     */
    private static Object lastLoggedScreenKey = null;

    /**
     * 计算当前 Screen 对应的 GuiBox。
     *
     * @param screen 当前 Screen (null 时 GuiBox 为空)
     * @param sw GUI 缩放后的屏幕宽度
     * @param sh GUI 缩放后的屏幕高度
     * @param out 输出参数
     */
    public static void computeGuiBox(class_437 screen, int sw, int sh, WishSmartHudManager.Rect out) {
        // Overload that passes a scale of 1.0 to the full version.
        computeGuiBox(screen, sw, sh, 1.0, out);
    }

    public static void computeGuiBox(class_437 screen, int sw, int sh, double scale, WishSmartHudManager.Rect out) {
        // A null screen yields an all-zero box, which the logging check treats as empty.
        if (screen == null) {
            out.set(0, 0, 0, 0);
            return;
        }
        String cn = screen.getClass().getName();
        // The shift menu is checked before any class-name test, so it matches first. It uses the
        // laid-out top island when one is available; otherwise center mode reserves a top strip.
        // Example: sw 400 gives a width of min(480, 368) = 368 at x 16.
        if (screen instanceof WishShiftMenuScreen) {
            WishShiftMenuPage page = ((WishShiftMenuScreen) screen).getPage();
            if (page != null && readFlowElementBox(page.getTopIsland(), out, sw, sh)) {
                return;
            }
            if (page != null && page.isCenterMode()) {
                double widgetWidth = Math.min(480.0, sw - 32.0);
                out.set((sw - widgetWidth) * 0.5, 16.0, widgetWidth, 56.0);
            } else {
                // Fixed left-hand panel, vertically centred but never above y 16. Example: sh 360
                // gives y = max(16, 40) = 40.
                out.set(16, Math.max(16, sh * 0.5 - 140), 210, 280);
            }
        } else if (cn.endsWith(".HudEditorScreen")) {
            if (screen instanceof FlowScreen) {
                try {
                    ScreenStack router = ((FlowScreen) screen).getRouter();
                    if (router != null) {
                        RoutedPanel panel = router.currentPage();
                        // Tries the dock, then the HUD menu, by style class on the router's
                        // current page; if neither yields a usable box, the fixed left panel below
                        // is used.
                        SceneNode target = findElementById(panel, "topIsland");
                        if (target == null) target = findElementByClass(panel, "wish-shift-dock");
                        if (target == null) target = findElementByClass(panel, "hud-menu");
                        if (readFlowElementBox(target, out, sw, sh)) {
                            return;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            out.set(16, Math.max(16, sh * 0.5 - 140), 210, 280);
        } else if (cn.endsWith(".WishPauseScreen") || cn.endsWith(".vz")) {
            // Centred box capped at 624×310. Example: 854×480 gives 624×310 at (115, 85).
            double widgetWidth = Math.min(624.0, sw - 32.0);
            double widgetHeight = Math.min(310.0, sh - 40.0);
            out.set((sw - widgetWidth) * 0.5, (sh - widgetHeight) * 0.5, widgetWidth, widgetHeight);
        } else if (screen instanceof WishModBrowserScreen
                || screen instanceof WishSettingsScreen
                || screen instanceof WishSingleplayerScreen
                || screen instanceof WishCreateWorldScreen
                || screen instanceof WishEditWorldScreen
                || cn.startsWith("net.selvotro.feather.")
                || cn.startsWith("gg.telvavio.feather.")) {
            // 全屏界面：四周留出固定边距
            double pad = 24;
            double topPad = 16;
            // Example: 854×480 gives (24, 16, 806, 448); the max(0, …) keeps tiny screens from
            // producing negative sizes.
            out.set(pad, topPad, Math.max(0, sw - pad * 2), Math.max(0, sh - topPad * 2));
        } else {
            // Screens that match no rule get an empty box.
            out.set(0, 0, 0, 0);
        }
    }

    private WishSmartHudBridge() {
    }
}
