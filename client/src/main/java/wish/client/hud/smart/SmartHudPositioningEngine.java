package wish.client.hud.smart;

import java.util.List;

/**
 * Keeps HUD widgets clear of open menus. Each tick runs the layout coordinator over the registered
 * widgets; while a widget is moved aside, its render position replaces the one the widget reports.
 * During a layout save the replacement is suspended, so the saved positions are the user's own.
 */
public final class SmartHudPositioningEngine {

    private static final SmartHudPositioningEngine INSTANCE = new SmartHudPositioningEngine();

    private final HudElementRegistry registry = new HudElementRegistry();
    private final HudPositionStateManager stateManager = new HudPositionStateManager();
    private final HudLayoutCoordinator coordinator = new HudLayoutCoordinator(registry, stateManager,
            new HudCollisionDetector(), new HudPositionSolver(), new HudAnimationController());

    private volatile int saveGuardDepth;

    private SmartHudPositioningEngine() {}

    public static SmartHudPositioningEngine getInstance() {
        return INSTANCE;
    }

    public HudElementRegistry getRegistry() {
        return registry;
    }

    public HudPositionStateManager getStateManager() {
        return stateManager;
    }

    /**
     * Does nothing while a layout save is in progress.
     */
    public synchronized void tick(HudElementBounds.ViewportMetrics viewport, List<HudElementBounds> menuRects, long nowNanos) {
        if (saveGuardDepth > 0) {
            return;
        }
        coordinator.update(viewport, menuRects, nowNanos);
    }

    /**
     * Puts every moved-aside widget back at its user position until the matching endSaveGuard.
     */
    public synchronized void beginSaveGuard(HudElementBounds.ViewportMetrics viewport) {
        saveGuardDepth++;
        for (HudElementHandle handle : registry.getHandles()) {
            HudPositionStateManager.ElementState state = stateManager.get(handle.getId());
            if (state != null && state.hasUserPosition && (state.autoRepositioned || state.animating)) {
                handle.restoreUserPosition(state.userX, state.userY, viewport);
                handle.onRenderPositionChanged();
            }
        }
    }

    /**
     * Returns moved-aside widgets to their render positions once the outermost save has ended.
     */
    public synchronized void endSaveGuard(HudElementBounds.ViewportMetrics viewport) {
        if (saveGuardDepth > 0) {
            saveGuardDepth--;
        }
        if (saveGuardDepth > 0) {
            return;
        }
        for (HudElementHandle handle : registry.getHandles()) {
            HudPositionStateManager.ElementState state = stateManager.get(handle.getId());
            if (state != null && state.active && (state.autoRepositioned || state.animating)) {
                handle.applyRenderPosition(state.renderX, state.renderY, viewport);
                handle.onRenderPositionChanged();
            }
        }
    }

    /**
     * True when the widget is registered, not dragged, and currently moved aside or easing back.
     */
    public boolean shouldOverridePosition(Object nativeTarget) {
        HudPositionStateManager.ElementState state = overriddenState(nativeTarget);
        return state != null;
    }

    public double getRenderX(Object nativeTarget, double fallback) {
        HudPositionStateManager.ElementState state = overriddenState(nativeTarget);
        return state != null ? state.renderX : fallback;
    }

    public double getRenderY(Object nativeTarget, double fallback) {
        HudPositionStateManager.ElementState state = overriddenState(nativeTarget);
        return state != null ? state.renderY : fallback;
    }

    private HudPositionStateManager.ElementState overriddenState(Object nativeTarget) {
        if (nativeTarget == null || saveGuardDepth > 0) {
            return null;
        }
        HudElementHandle handle = registry.getByNativeTarget(nativeTarget);
        if (handle == null || handle.isDragged()) {
            return null;
        }
        HudPositionStateManager.ElementState state = stateManager.get(handle.getId());
        if (state == null || !state.active || !state.initialized || !(state.autoRepositioned || state.animating)) {
            return null;
        }
        return state;
    }
}
