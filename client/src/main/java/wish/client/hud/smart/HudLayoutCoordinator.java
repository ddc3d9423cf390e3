/*
 * Runs once per frame to keep HUD elements clear of open menu rectangles. Each registered
 * element's bounds are read and synced into its per-element state. Elements are then sorted into
 * pinned obstacles, a group that overlaps a menu, and displaced elements that should return home.
 * The solver is run when needed, and animations are stepped toward the resulting targets. A change
 * check over viewport size, GUI scale, registry mutation version and menu rectangles decides
 * whether to solve, and bounds and group items come from pools that are refilled on every update.
 */
package wish.client.hud.smart;

import java.util.ArrayList;
import java.util.List;

public final class HudLayoutCoordinator {
    private final HudElementRegistry registry;
    private final HudPositionStateManager stateManager;
    private final HudCollisionDetector collisionDetector;
    private final HudPositionSolver solver;
    private final HudAnimationController animationController;

    /**
     * Scratch bounds overwritten by every readLiveBounds/readUserBounds call, so values are copied
     * into locals before the next read.
     */
    private final HudElementBounds tempBounds = new HudElementBounds();
    /**
     * Private copies of the menu rectangles from the last detected layout change, compared against
     * liveMenuRects to spot movement.
     */
    private final List<HudElementBounds> cachedMenuRects = new ArrayList<HudElementBounds>(8);
    /**
     * Holds references to the caller's non-empty menu rectangles for the current update only.
     */
    private final List<HudElementBounds> liveMenuRects = new ArrayList<HudElementBounds>(8);
    /**
     * Rectangles the solver must avoid but not move: dragged elements, non-repositionable ones,
     * and repositionable ones not overlapping a menu.
     */
    private final List<HudElementBounds> pinnedObstacles = new ArrayList<HudElementBounds>(64);
    // Reused across updates to avoid allocating bounds and group items every frame
    private final List<HudElementBounds> obstaclePool = new ArrayList<HudElementBounds>(64);
    /**
     * Count of pool entries handed out this update; update resets it to 0, so earlier obstacles
     * are overwritten and only last one frame.
     */
    private int obstaclePoolUsed = 0;
    /**
     * Repositionable elements overlapping a menu; after solveGroup, their solvedX/solvedY are read
     * back as temporary targets.
     */
    private final List<HudPositionSolver.GroupItem> collidingGroup = new ArrayList<HudPositionSolver.GroupItem>(32);
    private final List<HudPositionSolver.GroupItem> groupItemPool = new ArrayList<HudPositionSolver.GroupItem>(32);
    private int groupPoolUsed = 0;
    /**
     * Elements flagged as auto-repositioned that no longer overlap a menu and need a
     * return-to-user target.
     */
    private final List<HudElementHandle> restoringHandles = new ArrayList<HudElementHandle>(32);

    /**
     * Single instance filled by the solver on each solve and handed out as-is by
     * getLastSolveReport.
     */
    private final HudPositionSolver.SolveReport lastSolveReport = new HudPositionSolver.SolveReport();

    /**
     * Sentinel width and height of -1 can never match a real viewport, because update rejects
     * sizes of 0 or less, so the first update always counts as a layout change.
     */
    private int lastScreenW = -1;
    private int lastScreenH = -1;
    private double lastScale = -1.0D;
    private long lastRegistryVersion = -1L;
    private boolean lastMenuActive = false;

    /**
     * Metrics only; they are never read by the layout logic and are cleared independently through
     * resetMetrics.
     */
    private long totalUpdates = 0L;
    private long totalSolves = 0L;
    private long skippedSolves = 0L;
    private long lastUpdateNanos = 0L;
    private long lastSolveNanos = 0L;
    private long maxSolveNanos = 0L;

    public HudLayoutCoordinator(HudElementRegistry registry,
                                HudPositionStateManager stateManager,
                                HudCollisionDetector collisionDetector,
                                HudPositionSolver solver,
                                HudAnimationController animationController) {
        this.registry = registry;
        this.stateManager = stateManager;
        this.collisionDetector = collisionDetector;
        this.solver = solver;
        this.animationController = animationController;
    }

    /**
     * Clears caches and restores the sentinels so the next update treats the layout as changed.
     * Pools, metrics and per-element state in the state manager are left alone.
     */
    public void reset() {
        cachedMenuRects.clear();
        liveMenuRects.clear();
        pinnedObstacles.clear();
        collidingGroup.clear();
        restoringHandles.clear();
        lastScreenW = -1;
        lastScreenH = -1;
        lastScale = -1.0D;
        lastRegistryVersion = -1L;
        lastMenuActive = false;
        animationController.reset();
    }

    public void update(HudElementBounds.ViewportMetrics viewport,
                       List<HudElementBounds> menuRects,
                       long nowNanos) {
        // A missing or zero-sized viewport returns before any counter or state changes.
        if (viewport == null || viewport.screenWidth <= 0 || viewport.screenHeight <= 0) {
            return;
        }

        long updateStart = System.nanoTime();
        totalUpdates++;

        // Null and empty rectangles are dropped, so a list holding only empty rectangles means no
        // menu is active.
        liveMenuRects.clear();
        if (menuRects != null) {
            for (int i = 0, n = menuRects.size(); i < n; i++) {
                HudElementBounds rect = menuRects.get(i);
                if (rect != null && !rect.isEmpty()) {
                    liveMenuRects.add(rect);
                }
            }
        }
        boolean menuActive = !liveMenuRects.isEmpty();
        List<HudElementHandle> elements = registry.getHandles();
        long registryVersion = registry.getMutationVersion();

        // Scale uses a 0.0001 tolerance and menu rectangles use 0.5 px. Because of
        // short-circuiting, menuRectsChanged runs only when every cheaper check found no change.
        boolean layoutChanged =
                viewport.screenWidth != lastScreenW ||
                viewport.screenHeight != lastScreenH ||
                Math.abs(viewport.guiScale - lastScale) > 0.0001D ||
                registryVersion != lastRegistryVersion ||
                menuActive != lastMenuActive ||
                menuRectsChanged(liveMenuRects, cachedMenuRects);

        // The cache is refreshed only on a detected change, so slow drift is measured against the
        // snapshot. For example, a menu moving 0.3 px per frame is flagged on the second frame
        // (0.6 > 0.5).
        if (layoutChanged) {
            lastScreenW = viewport.screenWidth;
            lastScreenH = viewport.screenHeight;
            lastScale = viewport.guiScale;
            lastRegistryVersion = registryVersion;
            lastMenuActive = menuActive;
            syncCachedMenuRects(liveMenuRects);
        }

        // Delta and alpha are computed on every valid update, even when the solve is later
        // skipped, so animation timing stays continuous.
        double deltaSeconds = animationController.computeDeltaSeconds(nowNanos);
        double smoothingAlpha = animationController.computeSmoothingAlpha(deltaSeconds);

        boolean needsSolve = layoutChanged;

        obstaclePoolUsed = 0;
        groupPoolUsed = 0;
        pinnedObstacles.clear();
        collidingGroup.clear();
        restoringHandles.clear();

        for (int i = 0, n = elements.size(); i < n; i++) {
            HudElementHandle handle = elements.get(i);
            if (handle == null) {
                continue;
            }

            HudPositionStateManager.ElementState state = stateManager.getOrCreate(handle.getId());
            // An element that becomes inactive requests a solve so the others can reclaim its
            // space. If it was displaced or animating, it snaps straight to its user position with
            // no animation and is not added as an obstacle.
            if (!handle.isActive()) {
                if (state.active) {
                    state.active = false;
                    needsSolve = true;
                }
                if (state.autoRepositioned || state.animating) {
                    state.autoRepositioned = false;
                    state.animating = false;
                    if (state.hasUserPosition) {
                        state.targetX = state.userX;
                        state.targetY = state.userY;
                        state.renderX = state.userX;
                        state.renderY = state.userY;
                        handle.restoreUserPosition(state.userX, state.userY, viewport);
                    }
                }
                continue;
            }

            if (!state.active) {
                state.active = true;
                needsSolve = true;
            }

            // While dragged, the element's live bounds update its state and pin it as an obstacle,
            // and a solve is requested on every frame its bounds read successfully.
            if (handle.isDragged()) {
                if (handle.readLiveBounds(tempBounds, viewport) && !tempBounds.isEmpty()) {
                    stateManager.onDragging(state, tempBounds.x, tempBounds.y, tempBounds.width, tempBounds.height, viewport.screenWidth, viewport.screenHeight);
                    pinnedObstacles.add(allocObstacle(tempBounds.x, tempBounds.y, tempBounds.width, tempBounds.height));
                    needsSolve = true;
                }
                continue;
            }

            // Elements whose user bounds are unreadable or empty take no part this frame: they are
            // neither obstacles nor group members.
            if (!handle.readUserBounds(tempBounds, viewport) || tempBounds.isEmpty()) {
                continue;
            }

            double currentX = tempBounds.x;
            double currentY = tempBounds.y;
            double currentWidth = tempBounds.width;
            double currentHeight = tempBounds.height;

            // Just released from a drag: live bounds take precedence over stored user bounds when
            // available.
            if (state.wasDragged) {
                if (handle.readLiveBounds(tempBounds, viewport) && !tempBounds.isEmpty()) {
                    currentX = tempBounds.x;
                    currentY = tempBounds.y;
                    currentWidth = tempBounds.width;
                    currentHeight = tempBounds.height;
                }
                stateManager.onDragReleased(state, currentX, currentY, currentWidth, currentHeight, viewport.screenWidth, viewport.screenHeight);
                needsSolve = true;
            } else if (!state.initialized) {
                stateManager.syncIdleUserPosition(state, currentX, currentY, currentWidth, currentHeight, viewport.screenWidth, viewport.screenHeight);
                needsSolve = true;
            } else if (!state.autoRepositioned && !state.animating) {
                if (Math.abs(currentX - state.userX) > 0.5D || Math.abs(currentY - state.userY) > 0.5D) {
                    needsSolve = true;
                }
                stateManager.syncIdleUserPosition(state, currentX, currentY, currentWidth, currentHeight, viewport.screenWidth, viewport.screenHeight);
            } else {
                stateManager.rescaleUserPositionIfViewportChanged(state, viewport.screenWidth, viewport.screenHeight);
                if (Math.abs(currentX - state.userX) > 0.5D || Math.abs(currentY - state.userY) > 0.5D) {
                    state.userX = currentX;
                    state.userY = currentY;
                    needsSolve = true;
                }
            }

            // A width or height change beyond 0.5 px alters the space needed, so the solver must
            // rerun.
            if (Math.abs(currentWidth - state.width) > 0.5D || Math.abs(currentHeight - state.height) > 0.5D) {
                state.width = currentWidth;
                state.height = currentHeight;
                needsSolve = true;
            }

            // Non-repositionable elements are never moved and only block others at their user
            // position.
            if (!handle.isRepositionable()) {
                pinnedObstacles.add(allocObstacle(state.userX, state.userY, currentWidth, currentHeight));
                continue;
            }

            // Overlap is tested at the user position rather than the render position, so a
            // displaced element stays in the group while its home spot is still covered.
            boolean currentlyOverlappingMenu = menuActive && collisionDetector.collidesWithAnyMenu(state.userX, state.userY, currentWidth, currentHeight, liveMenuRects, state.autoRepositioned);
            if (currentlyOverlappingMenu) {
                // An element that is already displaced and still overlapping does not force a
                // solve by itself.
                if (!state.autoRepositioned) {
                    needsSolve = true;
                }
                HudPositionSolver.GroupItem item = allocGroupItem(handle.getId(), state.userX, state.userY, currentWidth, currentHeight);
                collidingGroup.add(item);
            } else {
                // The clamped user position is used, so the solver keeps clear of the spot this
                // element occupies or returns to.
                double restoreX = viewport.clampX(state.userX, currentWidth);
                double restoreY = viewport.clampY(state.userY, currentHeight);
                pinnedObstacles.add(allocObstacle(restoreX, restoreY, currentWidth, currentHeight));
                if (state.autoRepositioned) {
                    restoringHandles.add(handle);
                    needsSolve = true;
                }
            }
        }

        // Nothing changed, nothing overlaps and nothing animates, so the rest of the frame is
        // skipped.
        if (!needsSolve && collidingGroup.isEmpty() && stateManager.countAnimating() == 0) {
            skippedSolves++;
            lastUpdateNanos = System.nanoTime() - updateStart;
            return;
        }

        // With collisions or running animations but no trigger, the solve is skipped and counted
        // as such, while the animation loop below still runs.
        if (needsSolve) {
            long solveStart = System.nanoTime();

            if (!collidingGroup.isEmpty()) {
                solver.solveGroup(collidingGroup, pinnedObstacles, liveMenuRects, viewport, collisionDetector, lastSolveReport);
                for (int i = 0, n = collidingGroup.size(); i < n; i++) {
                    HudPositionSolver.GroupItem item = collidingGroup.get(i);
                    HudPositionStateManager.ElementState state = stateManager.get(item.id);
                    if (state != null) {
                        // Solved positions become temporary targets; items whose state has
                        // disappeared are ignored.
                        stateManager.setTemporaryTarget(state, item.solvedX, item.solvedY, 0.25D);
                    }
                }
            }

            for (int i = 0, n = restoringHandles.size(); i < n; i++) {
                HudElementHandle handle = restoringHandles.get(i);
                HudPositionStateManager.ElementState state = stateManager.get(handle.getId());
                if (state == null || !state.hasUserPosition) {
                    continue;
                }
                // The raw user position is kept when it lies within the viewport; otherwise the
                // clamped one is used. Stored width and height are used because the handle is not
                // re-read here.
                double restoreX = viewport.clampX(state.userX, state.width);
                double restoreY = viewport.clampY(state.userY, state.height);
                if (!viewport.isOutOfBounds(state.userX, state.userY, state.width, state.height)) {
                    restoreX = state.userX;
                    restoreY = state.userY;
                }
                stateManager.setReturnToUserTarget(state, restoreX, restoreY, 0.25D);
            }

            // With no menu open, every displaced element heads back to its user position
            if (!menuActive) {
                // This repeats the same clamped target for elements already in restoringHandles.
                // It also catches elements that are animating without being flagged as
                // auto-repositioned.
                for (int i = 0, n = elements.size(); i < n; i++) {
                    HudElementHandle handle = elements.get(i);
                    if (handle == null || handle.isDragged()) {
                        continue;
                    }
                    HudPositionStateManager.ElementState state = stateManager.get(handle.getId());
                    if (state == null || !state.active || (!state.autoRepositioned && !state.animating) || !state.hasUserPosition) {
                        continue;
                    }
                    double restoreX = viewport.isOutOfBounds(state.userX, state.userY, state.width, state.height) ? viewport.clampX(state.userX, state.width) : state.userX;
                    double restoreY = viewport.isOutOfBounds(state.userX, state.userY, state.width, state.height) ? viewport.clampY(state.userY, state.height) : state.userY;
                    stateManager.setReturnToUserTarget(state, restoreX, restoreY, 0.25D);
                }
            }

            // Covers only the solve and targeting block; the animation loop below is excluded.
            lastSolveNanos = System.nanoTime() - solveStart;
            if (lastSolveNanos > maxSolveNanos) {
                maxSolveNanos = lastSolveNanos;
            }
            totalSolves++;
        } else {
            skippedSolves++;
        }

        // Runs whether or not a solve happened, so animations started on earlier frames keep
        // advancing.
        for (int i = 0, n = elements.size(); i < n; i++) {
            HudElementHandle handle = elements.get(i);
            if (handle == null || handle.isDragged()) {
                continue;
            }
            HudPositionStateManager.ElementState state = stateManager.get(handle.getId());
            if (state == null || !state.active || !state.initialized || !state.animating) {
                continue;
            }

            // The handle is updated only when step reports a change, which avoids redundant
            // position writes.
            if (animationController.step(state, smoothingAlpha)) {
                handle.applyRenderPosition(state.renderX, state.renderY, viewport);
                handle.onRenderPositionChanged();
            }

            // Elements that were animating at the top of the loop and have now finished at home
            // snap to their exact user position. Because of the animating guard above, this
            // happens only on the frame the animation ends.
            if (!state.animating && !state.autoRepositioned && state.hasUserPosition) {
                handle.restoreUserPosition(state.userX, state.userY, viewport);
                handle.onRenderPositionChanged();
            }
        }

        lastUpdateNanos = System.nanoTime() - updateStart;
    }

    /**
     * Reuses pooled bounds when available and otherwise grows the pool. For example, with 64
     * pooled entries, the 65th request allocates a new one that is kept for later frames.
     */
    private HudElementBounds allocObstacle(double x, double y, double w, double h) {
        if (obstaclePoolUsed < obstaclePool.size()) {
            HudElementBounds obs = obstaclePool.get(obstaclePoolUsed++);
            obs.set(x, y, w, h);
            return obs;
        }
        HudElementBounds obs = new HudElementBounds(x, y, w, h);
        obstaclePool.add(obs);
        obstaclePoolUsed++;
        return obs;
    }

    /**
     * Same pooling scheme as allocObstacle, applied to solver group items.
     */
    private HudPositionSolver.GroupItem allocGroupItem(String id, double x, double y, double w, double h) {
        if (groupPoolUsed < groupItemPool.size()) {
            HudPositionSolver.GroupItem item = groupItemPool.get(groupPoolUsed++);
            item.set(id, x, y, w, h);
            return item;
        }
        HudPositionSolver.GroupItem item = new HudPositionSolver.GroupItem();
        item.set(id, x, y, w, h);
        groupItemPool.add(item);
        groupPoolUsed++;
        return item;
    }

    /**
     * Comparison is by position in the list, so the same rectangles in a different order count as
     * changed.
     */
    private boolean menuRectsChanged(List<HudElementBounds> current, List<HudElementBounds> cached) {
        if (current.size() != cached.size()) {
            return true;
        }
        for (int i = 0, n = current.size(); i < n; i++) {
            HudElementBounds a = current.get(i);
            HudElementBounds b = cached.get(i);
            if (Math.abs(a.x - b.x) > 0.5D || Math.abs(a.y - b.y) > 0.5D || Math.abs(a.width - b.width) > 0.5D || Math.abs(a.height - b.height) > 0.5D) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cache is resized to match and then filled with value copies, so it never aliases the
     * caller's rectangle objects.
     */
    private void syncCachedMenuRects(List<HudElementBounds> current) {
        while (cachedMenuRects.size() < current.size()) {
            cachedMenuRects.add(new HudElementBounds());
        }
        while (cachedMenuRects.size() > current.size()) {
            cachedMenuRects.remove(cachedMenuRects.size() - 1);
        }
        for (int i = 0, n = current.size(); i < n; i++) {
            cachedMenuRects.get(i).copyFrom(current.get(i));
        }
    }

    /**
     * Returns the shared instance, which the next solve overwrites in place.
     */
    public HudPositionSolver.SolveReport getLastSolveReport() {
        return lastSolveReport;
    }

    public long getTotalUpdates() {
        return totalUpdates;
    }

    public long getTotalSolves() {
        return totalSolves;
    }

    public long getSkippedSolves() {
        return skippedSolves;
    }

    public long getLastUpdateNanos() {
        return lastUpdateNanos;
    }

    public long getLastSolveNanos() {
        return lastSolveNanos;
    }

    public long getMaxSolveNanos() {
        return maxSolveNanos;
    }

    /**
     * Clears only the metrics; cached layout and per-element state are untouched.
     */
    public void resetMetrics() {
        totalUpdates = 0;
        totalSolves = 0;
        skippedSolves = 0;
        lastUpdateNanos = 0;
        lastSolveNanos = 0;
        maxSolveNanos = 0;
    }
}
