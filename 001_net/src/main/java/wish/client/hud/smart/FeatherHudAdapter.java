/*
 * Bridges another client's HUD editor into SmartHudPositioningEngine. tick() gets the editor from
 * an injector and uses reflection to reach its private scene renderer, module registry and HUD
 * stack. It gathers every layout element into one shared list with no duplicates. It then
 * registers a FeatherWidgetHandle for each new element, drops handles whose ids were not seen, and
 * hands viewport metrics and menu rectangles to engine.tick. The handles call back into the static
 * helpers for activity, drag state and bounds, and these read the editor flag and drag selection
 * that the last tick wrote. The shared lists and flags have no locking; only a few fields are
 * volatile.
 */
package wish.client.hud.smart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.selvotro.feather.WidgetContainer;
import net.selvotro.feather.cto;
import net.selvotro.feather.AnchoredPosition;
import net.selvotro.feather.AbstractWidgetContainer;
import net.selvotro.feather.fpv;
import net.selvotro.feather.EnabledHudModuleStack;
import net.selvotro.feather.igs;
import net.selvotro.feather.AbstractLayoutElement;
import net.selvotro.feather.HudModule2;
import net.selvotro.feather.otf;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.SceneHudRenderer;
import net.selvotro.feather.ModBase;
import net.selvotro.feather.OverlayType;
import net.selvotro.feather.HudEditor;
import net.minecraft.class_310;
import net.minecraft.class_3928;
import net.minecraft.class_408;
import net.minecraft.class_437;

import wish.client.ui.WishShiftMenuScreen;

public final class FeatherHudAdapter {
    /**
     * Set to true before any lookup, so reflection is tried only once. A failed getDeclaredField
     * leaves that field and every later one in the sequence null, because the try block stops at
     * the first throw.
     */
    private static boolean reflectionInit = false;
    private static Field sceneRendererField;
    private static Field elementsField;
    private static Field selectionTargetField;
    private static Field selectionHolderField;
    private static Field editorHudStackField;
    private static Field moduleRegistryField;
    private static Field sceneHudStackField;
    private static Field lmuField;

    /**
     * Filled by getLayoutManager, and replaced by tick with whatever non-null manager it ends up
     * using.
     */
    private static volatile HudEditor cachedLayoutMgr = null;
    /**
     * The value -1 marks that no tick has run yet. Together with lastScreenRef it throttles tick
     * to one full pass per 0.5 ms for the same screen.
     */
    private static long lastFrameNanos = -1L;
    private static class_437 lastScreenRef = null;
    /**
     * Written by tick and read by isWidgetActive, so whether a disabled widget counts depends on
     * the most recent tick.
     */
    private static boolean lastScreenIsEditor = false;
    /**
     * One instance is changed in place by tick and beginSaveLayout, and endSaveLayout passes it on
     * as it was last set.
     */
    private static final HudElementBounds.ViewportMetrics VIEWPORT = new HudElementBounds.ViewportMetrics();

    /**
     * Refilled by FeatherMenuBoundsProvider, or cleared, on each full tick before engine.tick
     * reads it.
     */
    private static final List<HudElementBounds> MENU_RECTS = new ArrayList<HudElementBounds>(8);
    /**
     * collectAllWidgets returns this list itself, and each new call clears it. A caller must
     * finish with the list before the next collection.
     */
    private static final List<AbstractLayoutElement> DISCOVERED_WIDGETS = new ArrayList<AbstractLayoutElement>(64);
    /**
     * Tracks membership by reference, so two widgets that are equal by equals() are still both
     * kept, and one object is never listed twice.
     */
    private static final Set<AbstractLayoutElement> DISCOVERED_SET = Collections.newSetFromMap(new IdentityHashMap<AbstractLayoutElement, Boolean>(64));
    /**
     * Holds the ids built in the current tick; handles whose ids are not here get unregistered.
     */
    private static final Set<String> ACTIVE_IDS = new HashSet<String>(64);

    /**
     * Written by tick and read by isWidgetDragged from the handles; volatile so a reader on
     * another thread sees the latest selection.
     */
    private static volatile Object currentDraggedTarget = null;
    private static volatile fpv currentDraggedGroup = null;

    private FeatherHudAdapter() {
    }

    /**
     * getDeclaredField finds only fields declared on the named class itself, not inherited ones.
     */
    private static void ensureReflection() {
        if (reflectionInit) {
            return;
        }
        reflectionInit = true;
        try {
            sceneRendererField = HudEditor.class.getDeclaredField("ldp");
            sceneRendererField.setAccessible(true);
            elementsField = SceneHudRenderer.class.getDeclaredField("elements");
            elementsField.setAccessible(true);
            selectionTargetField = HudEditor.class.getDeclaredField("dmh");
            selectionTargetField.setAccessible(true);
            selectionHolderField = HudEditor.class.getDeclaredField("sxl");
            selectionHolderField.setAccessible(true);
            editorHudStackField = HudEditor.class.getDeclaredField("daj");
            editorHudStackField.setAccessible(true);
            moduleRegistryField = HudEditor.class.getDeclaredField("ooe");
            moduleRegistryField.setAccessible(true);
            sceneHudStackField = SceneHudRenderer.class.getDeclaredField("hudStack");
            sceneHudStackField.setAccessible(true);
            lmuField = HudEditor.class.getDeclaredField("lmu");
            lmuField.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gets the instance through the injector returned by Bootstrapper.getInjector(), using its one-argument
     * getInstance(Class). Only a non-null result is cached, so a failed lookup is retried on the
     * next call.
     */
    public static HudEditor getLayoutManager() {
        if (cachedLayoutMgr != null) {
            return cachedLayoutMgr;
        }
        try {
            final Class<?> bootClass = Class.forName("net.selvotro.feather.Bootstrapper");
            final Object injector = bootClass.getMethod("getInjector").invoke(null);
            for (final Method m : injector.getClass().getMethods()) {
                if ("getInstance".equals(m.getName())
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == Class.class) {
                    m.setAccessible(true);
                    // If the result is not a HudEditor, the cast throws, the throw is swallowed,
                    // and the cache stays null.
                    cachedLayoutMgr = (HudEditor) m.invoke(injector, HudEditor.class);
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        return cachedLayoutMgr;
    }

    /**
     * Reads three sources in order: the module registry, then a HUD stack, then the scene
     * renderer's elements list. The list keeps the order in which widgets were first found. With
     * no manager it returns the empty list, and a throw partway through keeps whatever was
     * gathered before it.
     */
    public static List<AbstractLayoutElement> collectAllWidgets(final HudEditor layoutMgr) {
        DISCOVERED_WIDGETS.clear();
        DISCOVERED_SET.clear();
        HudEditor mgr = layoutMgr;
        if (mgr == null) {
            mgr = getLayoutManager();
        }
        if (mgr == null) {
            return DISCOVERED_WIDGETS;
        }
        ensureReflection();
        try {
            final Object sceneRenderer = sceneRendererField != null ? sceneRendererField.get(mgr) : null;
            // The editor's own stack is preferred. The scene renderer's stack is used only when
            // the editor field is missing or holds null.
            Object hudStack = editorHudStackField != null ? editorHudStackField.get(mgr) : null;
            if (hudStack == null && sceneRenderer != null && sceneHudStackField != null) {
                hudStack = sceneHudStackField.get(sceneRenderer);
            }
            final Object registry = moduleRegistryField != null ? moduleRegistryField.get(mgr) : null;
            if (registry instanceof ModuleRegistry2) {
                // Each module contributes its primary element plus three collections that may
                // overlap. The identity set drops the repeats.
                for (final ModBase mod : ((ModuleRegistry2) registry).getAll()) {
                    if (mod instanceof HudModule2) {
                        final HudModule2 hm = (HudModule2) mod;
                        addWidgetAndChildren(hm.getPrimaryElement());
                        for (final AbstractLayoutElement wi : (Iterable<AbstractLayoutElement>) hm.getElements()) {
                            addWidgetAndChildren(wi);
                        }
                        for (final AbstractLayoutElement wi : (Iterable<AbstractLayoutElement>) hm.getEnabledElements()) {
                            addWidgetAndChildren(wi);
                        }
                        for (final AbstractLayoutElement wi : (Iterable<AbstractLayoutElement>) hm.getVisibleElements()) {
                            addWidgetAndChildren(wi);
                        }
                    }
                }
            }
            if (hudStack instanceof EnabledHudModuleStack) {
                for (final HudModule2 hm2 : ((EnabledHudModuleStack) hudStack).getModules()) {
                    // The stack may hold null modules; in the registry loop the instanceof check
                    // already rules nulls out.
                    if (hm2 == null) {
                        continue;
                    }
                    addWidgetAndChildren(hm2.getPrimaryElement());
                    for (final AbstractLayoutElement wi2 : (Iterable<AbstractLayoutElement>) hm2.getElements()) {
                        addWidgetAndChildren(wi2);
                    }
                    for (final AbstractLayoutElement wi2 : (Iterable<AbstractLayoutElement>) hm2.getEnabledElements()) {
                        addWidgetAndChildren(wi2);
                    }
                    for (final AbstractLayoutElement wi2 : (Iterable<AbstractLayoutElement>) hm2.getVisibleElements()) {
                        addWidgetAndChildren(wi2);
                    }
                }
                // getAllElements also reaches elements that are not found through any module's
                // collections.
                for (final AbstractLayoutElement wi3 : ((EnabledHudModuleStack) hudStack).getAllElements()) {
                    addWidgetAndChildren(wi3);
                }
            }
            if (sceneRenderer != null && elementsField != null) {
                final List<?> elems = (List<?>) elementsField.get(sceneRenderer);
                if (elems != null) {
                    for (int i = 0, len = elems.size(); i < len; i++) {
                        final Object eo = elems.get(i);
                        // Entries of any other type in the renderer's list are skipped.
                        if (eo instanceof AbstractLayoutElement) {
                            addWidgetAndChildren((AbstractLayoutElement) eo);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return DISCOVERED_WIDGETS;
    }

    /**
     * Adds the widget, and for an AbstractWidgetContainer also the WidgetContainer leaf of each
     * pair from getPairs(). This goes only one level down: leaves are not expanded. A throw while
     * reading pairs keeps the leaves already added.
     */
    private static void addWidgetAndChildren(final AbstractLayoutElement w) {
        if (w == null) {
            return;
        }
        // The list is only added to when the set reports the widget as new, which keeps list and
        // set in step.
        if (DISCOVERED_SET.add(w)) {
            DISCOVERED_WIDGETS.add(w);
        }
        if (w instanceof AbstractWidgetContainer) {
            try {
                final List<?> pairs = ((AbstractWidgetContainer) w).getPairs();
                if (pairs != null) {
                    for (int i = 0, size = pairs.size(); i < size; i++) {
                        final AbstractWidgetContainer.WidgetLeafPair pair = (AbstractWidgetContainer.WidgetLeafPair) pairs.get(i);
                        if (pair == null) {
                            continue;
                        }
                        final WidgetContainer leaf = pair.getLeaf();
                        if (leaf != null && DISCOVERED_SET.add(leaf)) {
                            DISCOVERED_WIDGETS.add(leaf);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Does nothing unless the client and its field_1687 are non-null. It then ticks with the
     * client's field_1755 screen.
     */
    public static void tickActiveScreen() {
        final class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) {
            return;
        }
        tick(mc.field_1755, getLayoutManager());
    }

    /**
     * Work is skipped when the same screen returns within 500,000 ns. For example, passes at
     * 1,000,000 and 1,300,000 ns on one screen differ by 300,000, so the second pass returns at
     * once. A change of screen always does a full pass.
     */
    public static void tick(final class_437 currentScreen, final HudEditor layoutMgr) {
        HudEditor mgr = layoutMgr;
        if (mgr == null) {
            mgr = getLayoutManager();
        }
        if (mgr == null) {
            return;
        }
        // Stores even a manager that was passed in, so later getLayoutManager calls return it.
        cachedLayoutMgr = mgr;
        final class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) {
            return;
        }
        final long nowNanos = System.nanoTime();
        if (currentScreen == lastScreenRef && lastFrameNanos > 0 && (nowNanos - lastFrameNanos) < 500_000L) {
            return;
        }
        // These are recorded before the size check, so a pass that meets a zero-sized viewport
        // still counts toward the throttle.
        lastScreenRef = currentScreen;
        lastFrameNanos = nowNanos;
        final int viewportWidth = mc.method_22683().method_4486();
        final int viewportHeight = mc.method_22683().method_4502();
        final double mcScale = mc.method_22683().method_4495();
        // 4 + 2 = 6.0, the same padding beginSaveLayout sets as a literal.
        final double safePadding = 4.0D + 2.0D;
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        // A non-positive GUI scale is replaced with 1.0.
        VIEWPORT.set(viewportWidth, viewportHeight, mcScale > 0.0D ? mcScale : 1.0D, safePadding);
        ensureReflection();
        try {
            // Editor mode means a screen class name ending in ".HudEditorScreen", or WishShiftMenuScreen.
            // Outside it the dragged target and group are reset to null.
            lastScreenIsEditor = currentScreen != null && (currentScreen.getClass().getName().endsWith(".HudEditorScreen") || (currentScreen instanceof WishShiftMenuScreen));
            final boolean editorActive = lastScreenIsEditor;
            // The holder value only gates the lookup; the target itself is read from a different
            // field of the manager.
            final Object holder = editorActive && selectionHolderField != null ? selectionHolderField.get(mgr) : null;
            final Object selectedTarget = editorActive && holder != null && selectionTargetField != null ? selectionTargetField.get(mgr) : null;
            currentDraggedTarget = selectedTarget;
            // A group is recorded only when the selected target is an fpv. Otherwise
            // isWidgetDragged falls back to matching the target by identity.
            currentDraggedGroup = (selectedTarget instanceof fpv)
                    ? (fpv) selectedTarget
                    : null;
            final List<AbstractLayoutElement> allWidgets = collectAllWidgets(mgr);
            final SmartHudPositioningEngine engine = SmartHudPositioningEngine.getInstance();
            final HudElementRegistry registry = engine.getRegistry();
            ACTIVE_IDS.clear();
            // A widget that already has a handle keeps it, but its id is still marked active.
            // Because buildWidgetId uses the identity hash, the same object yields the same id on
            // every tick.
            for (int i = 0, size = allWidgets.size(); i < size; i++) {
                final AbstractLayoutElement widget = allWidgets.get(i);
                final String widgetId = buildWidgetId(widget);
                ACTIVE_IDS.add(widgetId);
                HudElementHandle handle = registry.getByNativeTarget(widget);
                if (handle == null) {
                    registry.register(new FeatherWidgetHandle(widgetId, classifyRenderer(widget), widget));
                }
            }
            final List<HudElementHandle> handles = registry.getHandles();
            // Walks from the end, so no later entry is skipped if unregister removes from this
            // same list. Only FeatherWidgetHandle entries are pruned; handles of other types are
            // left alone.
            for (int i = handles.size() - 1; i >= 0; i--) {
                final HudElementHandle handle = handles.get(i);
                if (handle instanceof FeatherWidgetHandle && !ACTIVE_IDS.contains(handle.getId())) {
                    registry.unregister(handle.getId());
                }
            }
            // Menu rectangles are gathered with no screen open, for class_3928 and class_408
            // screens, and in editor mode. On any other screen the engine gets an empty list.
            final boolean shouldCollectMenuBounds = currentScreen == null
                    || currentScreen instanceof class_3928
                    || currentScreen instanceof class_408
                    || editorActive;
            if (shouldCollectMenuBounds) {
                FeatherMenuBoundsProvider.collectMenuBounds(currentScreen, viewportWidth, viewportHeight, false, MENU_RECTS);
            } else {
                MENU_RECTS.clear();
            }
            // Passes the same nowNanos used for throttling, along with the shared viewport and
            // menu list.
            engine.tick(VIEWPORT, MENU_RECTS, nowNanos);
        } catch (Throwable tickError) {
            System.err.println("[FeatherHudAdapter] tick error: " + tickError);
            tickError.printStackTrace();
        }
    }

    /**
     * Refreshes VIEWPORT from the window when there is one. Otherwise beginSaveGuard gets whatever
     * values the last tick or save left.
     */
    public static void beginSaveLayout() {
        final class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_22683() != null) {
            final int viewportWidth = mc.method_22683().method_4486();
            final int viewportHeight = mc.method_22683().method_4502();
            final double mcGuiScale = mc.method_22683().method_4495();
            VIEWPORT.set(viewportWidth, viewportHeight, mcGuiScale > 0.0D ? mcGuiScale : 1.0D, 6.0D);
        }
        SmartHudPositioningEngine.getInstance().beginSaveGuard(VIEWPORT);
    }

    /**
     * Passes VIEWPORT without refreshing it, so it matches the preceding beginSaveLayout unless a
     * tick ran in between.
     */
    public static void endSaveLayout() {
        SmartHudPositioningEngine.getInstance().endSaveGuard(VIEWPORT);
    }

    /**
     * Tests whether any active widget overlaps a dock that is 256 wide and up to 400 tall, centred
     * vertically and clamped to the screen. Height 600 gives rows 100 to 500. Height 300 gives 0
     * to 300, since 150 − 200 clamps to 0 and 150 + 200 clamps to 300. This refills the shared
     * widget list, so it must not be called while a caller is still iterating that list.
     */
    public static boolean hasUserWidgetInLeftDock(final HudEditor layoutMgr, final int viewportWidth, final int viewportHeight) {
        HudEditor mgr = layoutMgr;
        if (mgr == null) {
            mgr = getLayoutManager();
        }
        if (mgr == null || viewportWidth <= 0 || viewportHeight <= 0) {
            return false;
        }
        final List<AbstractLayoutElement> allWidgets = collectAllWidgets(mgr);
        final HudPositionStateManager sm = SmartHudPositioningEngine.getInstance().getStateManager();
        final int dockLeft = 0;
        final int dockRight = 256;
        final int dockTop = Math.max(0, viewportHeight / 2 - 200);
        final int dockBottom = Math.min(viewportHeight, viewportHeight / 2 + 200);
        final HudElementBounds userBounds = new HudElementBounds();
        final HudElementBounds.ViewportMetrics metricsRef = new HudElementBounds.ViewportMetrics(
                viewportWidth, viewportHeight, 1.0D, 6.0D);
        for (int i = 0, size = allWidgets.size(); i < size; i++) {
            final AbstractLayoutElement widget = allWidgets.get(i);
            if (widget == null || !isWidgetActive(widget)) {
                continue;
            }
            double stateUserX;
            double stateUserY;
            double stateWidth;
            double stateHeight;
            final String widgetId = buildWidgetId(widget);
            final HudPositionStateManager.ElementState state = sm.get(widgetId);
            // A size from the state manager is trusted only when a user position is recorded and
            // both sides exceed 0.5. Otherwise the bounds are read from the widget's own config.
            if (state != null && state.hasUserPosition && state.width > 0.5D && state.height > 0.5D) {
                stateUserX = state.userX;
                stateUserY = state.userY;
                stateWidth = state.width;
                stateHeight = state.height;
            } else {
                if (!readWidgetUserBounds(widget, userBounds, metricsRef)) {
                    continue;
                }
                stateUserX = userBounds.x;
                stateUserY = userBounds.y;
                stateWidth = userBounds.width;
                stateHeight = userBounds.height;
            }
            // Axis-aligned overlap with strict edges. For example, x 250 with width 20 overlaps,
            // because 250 < 256 and 270 > 0. A widget whose right edge is exactly 0 does not.
            if (stateUserX < dockRight
                    && stateUserX + stateWidth > dockLeft
                    && stateUserY < dockBottom
                    && stateUserY + stateHeight > dockTop) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the selected target by reference first, then asks the selected group through
     * el(widget). A throw from the group counts as not dragged.
     */
    public static boolean isWidgetDragged(final AbstractLayoutElement widget) {
        if (widget == null) {
            return false;
        }
        final Object draggedTarget = currentDraggedTarget;
        if (draggedTarget == widget) {
            return true;
        }
        final fpv draggedGroup = currentDraggedGroup;
        if (draggedGroup != null) {
            try {
                return draggedGroup.el(widget);
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds "feather:", then the module's simple class name and a colon when there is a module,
     * then the widget's simple class name, "@" and its identity hash. The widget must be non-null,
     * because getClass() here is outside the try. Identity hashes are not guaranteed unique, and
     * they differ between runs.
     */
    public static String buildWidgetId(final AbstractLayoutElement widget) {
        String owner = "";
        try {
            final HudModule2 parent = widget.getModule();
            if (parent != null) {
                owner = parent.getClass().getSimpleName() + ":";
            }
        } catch (Throwable ignored) {
        }
        return "feather:" + owner + widget.getClass().getSimpleName() + "@" + System.identityHashCode(widget);
    }

    /**
     * The checks run in order, so an igs or cto that is also a container gets the flow label. For
     * any other widget, a null getMainWidget() or a throw gives the canvas label; otherwise it
     * gets the custom label.
     */
    public static String classifyRenderer(final AbstractLayoutElement widget) {
        if (widget instanceof igs) {
            return "feather-flow-oo";
        }
        if (widget instanceof cto) {
            return "feather-flow-xg";
        }
        if (widget instanceof AbstractWidgetContainer || widget instanceof WidgetContainer) {
            return "feather-container";
        }
        try {
            if (widget.getMainWidget() == null) {
                return "feather-canvas-or-mixin";
            }
        } catch (Throwable ignored) {
            return "feather-canvas-or-mixin";
        }
        return "feather-flow-custom";
    }

    /**
     * getConfig() must be non-null, and an enabled widget is active. A disabled one counts only in
     * editor mode, and only when it is an otf whose parent has ruj(), whose getConfig().isEnabled() is true,
     * and which appears by identity in the parent's getEnabledElements().
     */
    static boolean isWidgetActive(final AbstractLayoutElement widget) {
        if (widget == null) {
            return false;
        }
        try {
            if (widget.getConfig() == null) {
                return false;
            }
            if (widget.isEnabled()) {
                return true;
            }
            if (!lastScreenIsEditor || !(widget instanceof otf)) {
                return false;
            }
            final HudModule2 parent = widget.getModule();
            if (parent == null || !parent.ruj() || !widget.getConfig().isEnabled()) {
                return false;
            }
            for (final AbstractLayoutElement enabledElement : (Iterable<AbstractLayoutElement>) parent.getEnabledElements()) {
                if (enabledElement == widget) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses getScaledWidth() when positive. Otherwise it uses max(mer, getConfiguredWidth) × scale, calling el(MOD_LAYOUT)
     * once first if both are zero. For example, mer 80, getConfiguredWidth 60 and scale 1.5 give 120. A
     * non-positive scale becomes 1.0, and any throw gives 0.
     */
    static double resolveWidgetWidth(final AbstractLayoutElement widget) {
        try {
            // A null config means scale 1.0 here. That config is also required for isWidgetActive
            // and readWidgetUserBounds to accept the widget.
            double scale = widget.getConfig() != null ? widget.getConfig().getScale() : 1.0D;
            if (scale <= 0.0D) {
                scale = 1.0D;
            }
            double width = widget.getScaledWidth();
            if (width <= 0.0D) {
                int logicalWidth = Math.max(widget.getWidth(), widget.getConfiguredWidth());
                if (logicalWidth <= 0) {
                    try {
                        widget.renderLayer(OverlayType.MOD_LAYOUT);
                    } catch (Throwable ignored) {
                    }
                    logicalWidth = Math.max(widget.getWidth(), widget.getConfiguredWidth());
                }
                // The int size is multiplied by the double scale, so logical width 0 after the
                // retry gives 0. readWidgetUserBounds then rejects it.
                width = logicalWidth * scale;
            }
            return width;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Same steps as the width: getScaledHeight(), then max(ryd, getConfiguredHeight) × scale, with one el(MOD_LAYOUT) retry
     * and 0 on a throw.
     */
    static double resolveWidgetHeight(final AbstractLayoutElement widget) {
        try {
            double scale = widget.getConfig() != null ? widget.getConfig().getScale() : 1.0D;
            if (scale <= 0.0D) {
                scale = 1.0D;
            }
            double height = widget.getScaledHeight();
            if (height <= 0.0D) {
                int logicalHeight = Math.max(widget.getHeight(), widget.getConfiguredHeight());
                if (logicalHeight <= 0) {
                    try {
                        widget.renderLayer(OverlayType.MOD_LAYOUT);
                    } catch (Throwable ignored) {
                    }
                    logicalHeight = Math.max(widget.getHeight(), widget.getConfiguredHeight());
                }
                // Logical height 0 after the retry gives 0, which readWidgetUserBounds and
                // readLiveBounds both reject through the 0.5 limit.
                height = logicalHeight * scale;
            }
            return height;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Position comes from the config's getX(width) and getY(height), so the size is resolved
     * first. For example, a width of 0.4 fails before any position is read.
     */
    static boolean readWidgetUserBounds(final AbstractLayoutElement widget, final HudElementBounds outBounds, final HudElementBounds.ViewportMetrics metrics) {
        if (widget == null || outBounds == null) {
            return false;
        }
        try {
            final AnchoredPosition position = widget.getConfig();
            if (position == null) {
                return false;
            }
            final double width = resolveWidgetWidth(widget);
            final double height = resolveWidgetHeight(widget);
            if (width <= 0.5D || height <= 0.5D) {
                return false;
            }
            final double userX = position.getX(width);
            final double userY = position.getY(height);
            // Rejects NaN and infinite coordinates, so outBounds is left unchanged whenever false
            // is returned.
            if (Double.isNaN(userX)
                    || Double.isNaN(userY)
                    || Double.isInfinite(userX)
                    || Double.isInfinite(userY)) {
                return false;
            }
            outBounds.set(userX, userY, width, height);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Wraps one widget under an id and renderer label fixed when the handle is built. Its queries
     * go through the adapter's static helpers, so they see the editor and drag state from the last
     * tick.
     */
    public static final class FeatherWidgetHandle implements HudElementHandle {
        private final String id;
        private final String rendererId;
        private final AbstractLayoutElement widget;

        public FeatherWidgetHandle(final String widgetId, final String widgetRendererId, final AbstractLayoutElement nativeWidget) {
            this.id = widgetId;
            this.rendererId = widgetRendererId;
            this.widget = nativeWidget;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getRendererId() {
            return rendererId;
        }

        @Override
        public Object getNativeTarget() {
            return widget;
        }

        @Override
        public boolean isActive() {
            return FeatherHudAdapter.isWidgetActive(widget);
        }

        @Override
        public boolean isRepositionable() {
            // A throw from isRepositionable() counts as repositionable.
            try {
                return widget.isRepositionable();
            } catch (Throwable ignored) {
                return true;
            }
        }

        @Override
        public boolean isDragged() {
            return FeatherHudAdapter.isWidgetDragged(widget);
        }

        @Override
        public boolean readUserBounds(final HudElementBounds outBounds, final HudElementBounds.ViewportMetrics metrics) {
            return FeatherHudAdapter.readWidgetUserBounds(widget, outBounds, metrics);
        }

        /**
         * Uses the same size resolution as readUserBounds, but the position comes from the
         * widget's getX2()/getY2() instead of its config.
         */
        @Override
        public boolean readLiveBounds(final HudElementBounds outBounds, final HudElementBounds.ViewportMetrics metrics) {
            if (outBounds == null) {
                return false;
            }
            try {
                final double width = FeatherHudAdapter.resolveWidgetWidth(widget);
                final double height = FeatherHudAdapter.resolveWidgetHeight(widget);
                if (width <= 0.5D || height <= 0.5D) {
                    return false;
                }
                final double screenX = widget.getX2();
                final double screenY = widget.getY2();
                if (Double.isNaN(screenX) || Double.isNaN(screenY)) {
                    return false;
                }
                outBounds.set(screenX, screenY, width, height);
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }

        /**
         * Only calls AbstractLayoutElement.incrementRenderCount(), swallowing any throw;
         * restoreUserPosition and onRenderPositionChanged below do the same.
         */
        @Override
        public void applyRenderPosition(final double x, final double y, final HudElementBounds.ViewportMetrics metrics) {
            try {
                AbstractLayoutElement.incrementRenderCount();
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void restoreUserPosition(final double x, final double y, final HudElementBounds.ViewportMetrics metrics) {
            try {
                AbstractLayoutElement.incrementRenderCount();
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onRenderPositionChanged() {
            try {
                AbstractLayoutElement.incrementRenderCount();
            } catch (Throwable ignored) {
            }
        }
    }
}
