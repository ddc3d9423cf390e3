/*
 * Keeps HUD widgets out of an on-screen GUI rectangle by moving colliding widgets to free spots
 * around it, then easing them back when the rectangle moves away or disappears. A caller passes
 * its widget list and a HudWidgetAdapter to update once per frame; per-widget WidgetState records,
 * kept in an identity map, hold each widget's origin, animated position and target across calls.
 * Each update runs three passes: sync state from the adapter and find collisions, place colliding
 * widgets while reserving occupied rectangles, then step animations and write positions back
 * through the adapter. The singleton shares its scratch lists, rect pool and layout cache across
 * calls without any locking.
 */
package wish.client.ui;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class WishSmartHudManager {

    /**
     * Single shared instance; the private constructor prevents any other.
     */
    private static final WishSmartHudManager INSTANCE = new WishSmartHudManager();

    public static WishSmartHudManager getInstance() {
        return INSTANCE;
    }

    /**
     * Overlap inset for a widget not yet moved: its box must reach more than 2 px inside the GUI
     * box to count as colliding.
     */
    public static final double HYSTERESIS_ENTER_PX = 2.0;
    /**
     * Applied as negative padding, so a moved widget still counts as colliding until it is more
     * than 6 px clear of the GUI box.
     */
    public static final double HYSTERESIS_EXIT_PX = 6.0;
    /**
     * Minimum distance from every screen edge, enforced by clampX, clampY and isFreeSpot.
     */
    public static final double VIEWPORT_MARGIN_PX = 6.0;
    /**
     * Distance under which an animating widget snaps onto its target and stops.
     */
    public static final double SNAP_EPSILON_PX = 0.25;
    /**
     * Rate in the smoothing factor 1 - exp(-18 * dt); at dt = 0.016 that is about 0.25 of the
     * remaining distance per frame.
     */
    public static final double INTERP_SPEED = 18.0;
    /**
     * Spacing kept between placed widgets; half of it is used against the GUI box.
     */
    public static final double STACK_GAP_PX = 8.0;

    /**
     * Bridges any widget type to the manager; scale is passed through unchanged, and the positions
     * it returns are compared directly with the screen width and height given to update.
     */
    public interface HudWidgetAdapter<T> {
        boolean isEnabled(T element);
        double getX(T element, double scale);
        double getY(T element, double scale);
        double getWidth(T element, double scale);
        double getHeight(T element, double scale);
        /**
         * Called only when a widget is animated, or when a saved origin is written back.
         */
        void setPosition(T element, double x, double y, double scale);
    }

    /**
     * Mutable box reused from pools and scratch fields, so its fields can change between calls.
     */
    public static final class Rect {
        public double x, y, w, h;

        public Rect() {}

        public Rect(double x, double y, double w, double h) {
            set(x, y, w, h);
        }

        public void set(double x, double y, double w, double h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /**
         * Width or height at or below zero counts as empty.
         */
        public boolean isEmpty() {
            return w <= 0.0 || h <= 0.0;
        }

        /**
         * Positive padding shrinks this box on every side and negative padding grows it; strict
         * comparisons mean touching edges never overlap, and empty boxes never overlap. Example: x
         * = 100, w = 50, padding 2 needs ox < 148 and ox + ow > 102.
         */
        public boolean overlaps(double ox, double oy, double ow, double oh, double padding) {
            if (isEmpty() || ow <= 0.0 || oh <= 0.0) return false;
            return ox < x + w - padding
                    && ox + ow > x + padding
                    && oy < y + h - padding
                    && oy + oh > y + padding;
        }
    }

    /**
     * Per-widget memory kept across update calls.
     */
    public static final class WidgetState {
        /**
         * Origin is where the widget sat before it was moved, recorded with the screen size so it
         * can be rescaled.
         */
        public boolean hasSavedOrigin;
        public double originX;
        public double originY;
        public double originScreenW;
        public double originScreenH;
        /**
         * Current is the animated position, target is where the animation heads.
         */
        public double currentX;
        public double currentY;
        public double targetX;
        public double targetY;
        /**
         * Last size seen; also the size used when placing and reserving the widget.
         */
        public double lastW;
        public double lastH;
        /**
         * Set while the widget sits away from its origin because of a collision.
         */
        public boolean autoRepositioned;
        public boolean animating;
        /**
         * Set while the widget is the drag key, so the frame after release can adopt the drop
         * point as origin.
         */
        public boolean wasDragged;
        /**
         * False until a frame reports a positive size for the widget.
         */
        public boolean initialized;
    }

    /**
     * Keyed by reference, not equals; entries are removed only by reset.
     */
    private final Map<Object, WidgetState> states = new IdentityHashMap<>();
    /**
     * Scratch list of widgets found colliding this frame, cleared at the start of each update.
     */
    private final List<Object> tempCollidingKeys = new ArrayList<>(32);
    /**
     * occupiedRects holds rects taken from rectPool; rectPoolUsed is reset each placement pass, so
     * a rect is valid only until the next pass.
     */
    private final List<Rect> occupiedRects = new ArrayList<>(64);
    private final List<Rect> rectPool = new ArrayList<>(64);
    private int rectPoolUsed = 0;

    /**
     * Copy of the GUI rectangle from the last layout change, all zeros when there is none.
     */
    private final Rect cachedGuiBox = new Rect();
    /**
     * Scratch strips around the GUI box, filled and ranked by computeSafeCenterTarget.
     */
    private final Rect stripLeft = new Rect();
    private final Rect stripRight = new Rect();
    private final Rect stripTop = new Rect();
    private final Rect stripBottom = new Rect();
    private final Rect[] orderedStrips = new Rect[4];

    /**
     * Layout seen by the last update that passed the idle check; -1 makes the first call count as
     * a change.
     */
    private int lastScreenW = -1;
    private int lastScreenH = -1;
    private double lastScale = -1;
    private Object lastScreenObj = null;
    private boolean lastGuiActive = false;

    /**
     * Zero means no earlier frame, so update falls back to a fixed time step.
     */
    private long lastUpdateNanos = 0;

    /**
     * Totals from the last update's final pass; the idle shortcut relies on both being zero.
     */
    private int animatingCount = 0;
    private int autoRepositionedCount = 0;

    private WishSmartHudManager() {}

    /**
     * Forgets all widget state and resets the layout sentinels so the next update treats the
     * layout as changed; widget positions are not written back here.
     */
    public void reset() {
        states.clear();
        tempCollidingKeys.clear();
        cachedGuiBox.set(0, 0, 0, 0);
        lastScreenW = -1;
        lastScreenH = -1;
        lastScale = -1;
        lastScreenObj = null;
        lastGuiActive = false;
        lastUpdateNanos = 0;
        animatingCount = 0;
        autoRepositionedCount = 0;
    }

    /**
     * Returns null for a widget no update has seen yet.
     */
    public WidgetState getState(Object key) {
        return states.get(key);
    }

    public int getAutoRepositionedCount() {
        return autoRepositionedCount;
    }

    public int getAnimatingCount() {
        return animatingCount;
    }

    /**
     * dragKey is the widget being dragged or null, guiRect is the area to avoid (null or empty
     * means none), screenKey is compared by reference to notice a screen switch, and nowNanos
     * supplies the frame time.
     */
    public <T> void update(List<T> elements,
                           Object dragKey,
                           Rect guiRect,
                           Object screenKey,
                           int screenW,
                           int screenH,
                           double scale,
                           long nowNanos,
                           HudWidgetAdapter<T> adapter) {
        // Bad input makes the call do nothing, not even advance the clock.
        if (elements == null || adapter == null || screenW <= 0 || screenH <= 0) return;
        // A non-positive scale is replaced by 1.
        if (scale <= 0) scale = 1.0;

        boolean hasGui = guiRect != null && !guiRect.isEmpty();

        // Nothing to do while idle on an unchanged screen: only keep the frame clock current
        if (!hasGui && animatingCount == 0 && autoRepositionedCount == 0 && dragKey == null && !lastGuiActive) {
            // Scale and screenKey are not checked on this path, and lastScale and lastScreenObj
            // stay untouched, so a change to either takes effect on the next update that gets past
            // this test.
            if (screenW == lastScreenW && screenH == lastScreenH) {
                lastUpdateNanos = nowNanos;
                return;
            }
        }

        // With no usable previous timestamp the step is 0.016 s; otherwise it is clamped to
        // 0.001..0.15 s, so after a long pause one frame covers at most about 93% of the remaining
        // distance.
        double dt = 0.016;
        if (lastUpdateNanos > 0 && nowNanos > lastUpdateNanos) {
            dt = (nowNanos - lastUpdateNanos) / 1_000_000_000.0;
            if (dt < 0.001) dt = 0.001;
            if (dt > 0.15) dt = 0.15;
        }
        lastUpdateNanos = nowNanos;

        boolean screenChanged = screenW != lastScreenW || screenH != lastScreenH;
        // Scale differences up to 0.0001 are ignored.
        boolean scaleChanged = Math.abs(scale - lastScale) > 0.0001;
        boolean screenObjChanged = screenKey != lastScreenObj;
        // The GUI counts as changed when it appears or disappears, or any edge differs from the
        // cached copy by more than 0.5 px.
        boolean guiChanged = hasGui != lastGuiActive
                || (hasGui && (Math.abs(guiRect.x - cachedGuiBox.x) > 0.5
                || Math.abs(guiRect.y - cachedGuiBox.y) > 0.5
                || Math.abs(guiRect.w - cachedGuiBox.w) > 0.5
                || Math.abs(guiRect.h - cachedGuiBox.h) > 0.5));

        boolean layoutChanged = screenChanged || scaleChanged || screenObjChanged || guiChanged;

        // The cache only updates on a change, so drifts under 0.5 px are compared against the old
        // copy until together they cross the threshold.
        if (layoutChanged) {
            lastScreenW = screenW;
            lastScreenH = screenH;
            lastScale = scale;
            lastScreenObj = screenKey;
            lastGuiActive = hasGui;
            if (hasGui) {
                cachedGuiBox.set(guiRect.x, guiRect.y, guiRect.w, guiRect.h);
            } else {
                cachedGuiBox.set(0, 0, 0, 0);
            }
        }

        // Frame-rate independent exponential smoothing factor
        double alpha = 1.0 - Math.exp(-INTERP_SPEED * dt);

        tempCollidingKeys.clear();
        // A layout change alone forces the placement pass.
        boolean anyCollision = layoutChanged;

        int n = elements.size();
        for (int i = 0; i < n; i++) {
            T k = elements.get(i);
            if (k == null) continue;

            // State is created for every non-null element, enabled or not.
            WidgetState st = states.get(k);
            if (st == null) {
                st = new WidgetState();
                states.put(k, st);
            }

            if (!isWidgetEnabled(k, adapter)) {
                // Disabling a moved widget clears its moved flags and writes its saved origin
                // back.
                if (st.autoRepositioned && st.hasSavedOrigin) {
                    setWidgetPos(k, adapter, st.originX, st.originY, scale);
                    st.currentX = st.originX;
                    st.currentY = st.originY;
                    st.targetX = st.originX;
                    st.targetY = st.originY;
                    st.autoRepositioned = false;
                    st.animating = false;
                    st.hasSavedOrigin = false;
                }
                // Disabled widgets are left out of sizing, collision checks and placement.
                continue;
            }

            double elemX = getWidgetX(k, adapter, scale);
            double elemY = getWidgetY(k, adapter, scale);
            double elemW = getWidgetW(k, adapter, scale);
            double elemH = getWidgetH(k, adapter, scale);

            // Widgets reporting no size are skipped; one that never reports a size is never
            // initialized.
            if (elemW <= 0.0 || elemH <= 0.0) continue;

            // On first sighting, all positions come from the adapter.
            if (!st.initialized) {
                st.initialized = true;
                st.currentX = elemX;
                st.currentY = elemY;
                st.targetX = elemX;
                st.targetY = elemY;
                st.lastW = elemW;
                st.lastH = elemH;
            } else if (!st.autoRepositioned && !st.animating && k != dragKey) {
                st.currentX = elemX;
                st.currentY = elemY;
                st.targetX = elemX;
                st.targetY = elemY;
                st.hasSavedOrigin = false;
            }

            // Scale the saved origin proportionally when the screen size changes
            if (layoutChanged && st.hasSavedOrigin && st.originScreenW > 0 && st.originScreenH > 0) {
                // Origins scale with the screen: 300 on a 1280-wide screen becomes 300 / 1280 *
                // 1920 = 450 on a 1920-wide one.
                if (st.originScreenW != screenW || st.originScreenH != screenH) {
                    st.originX = st.originX / st.originScreenW * screenW;
                    st.originY = st.originY / st.originScreenH * screenH;
                    st.originScreenW = screenW;
                    st.originScreenH = screenH;
                }
            }

            // A held widget takes its drag position as origin and skips the collision test, so it
            // is never pushed while dragged.
            if (k == dragKey) {
                st.wasDragged = true;
                st.animating = false;
                st.autoRepositioned = false;
                st.currentX = elemX;
                st.currentY = elemY;
                st.targetX = elemX;
                st.targetY = elemY;
                st.originX = elemX;
                st.originY = elemY;
                st.originScreenW = screenW;
                st.originScreenH = screenH;
                st.hasSavedOrigin = true;
                st.lastW = elemW;
                st.lastH = elemH;
                continue;
            }

            // On the first frame after release the drop point becomes the origin, and a placement
            // pass is forced in case it was dropped onto the GUI.
            if (st.wasDragged) {
                st.wasDragged = false;
                st.currentX = elemX;
                st.currentY = elemY;
                st.targetX = elemX;
                st.targetY = elemY;
                st.originX = elemX;
                st.originY = elemY;
                st.originScreenW = screenW;
                st.originScreenH = screenH;
                st.hasSavedOrigin = true;
                anyCollision = true;
            }

            // A size change beyond 0.5 px forces a placement pass, since the reserved boxes use
            // lastW and lastH.
            if (Math.abs(elemW - st.lastW) > 0.5 || Math.abs(elemH - st.lastH) > 0.5) {
                st.lastW = elemW;
                st.lastH = elemH;
                anyCollision = true;
            }

            // Without a GUI nothing is recorded as colliding, but the placement pass can still run
            // to send moved widgets home.
            if (!hasGui) continue;

            // The test uses the origin, not the moved position, so a moved widget is judged by
            // where it would return to.
            double originX = st.hasSavedOrigin ? st.originX : st.currentX;
            double originY = st.hasSavedOrigin ? st.originY : st.currentY;
            // Already moved widgets need a larger overlap to stay moved, avoiding flicker at the edge
            double padding = st.autoRepositioned ? -HYSTERESIS_EXIT_PX : HYSTERESIS_ENTER_PX;

            // Example: an unmoved widget needs more than 2 px of overlap, while a moved one stays
            // colliding up to 6 px outside the box.
            if (cachedGuiBox.overlaps(originX, originY, elemW, elemH, padding)) {
                tempCollidingKeys.add(k);
            }
        }

        int collCount = tempCollidingKeys.size();
        // Also runs when widgets were moved last frame, so they get a chance to return.
        if (anyCollision || collCount > 0 || autoRepositionedCount > 0) {
            // Sorting makes placement order fixed, so higher widgets claim spots first and results
            // do not depend on list order.
            sortCollidingKeys(tempCollidingKeys);

            occupiedRects.clear();
            // Recycles the pooled rects from the previous pass.
            rectPoolUsed = 0;

            // The GUI box must be entry 0, because isFreeSpot gives index 0 the smaller gap
            // whenever cachedGuiBox is non-empty.
            if (hasGui) {
                occupiedRects.add(allocRect(cachedGuiBox.x, cachedGuiBox.y, cachedGuiBox.w, cachedGuiBox.h));
            }

            // Every enabled, initialized widget that does not collide reserves its origin, so
            // moved widgets are never placed on top of it.
            int elemCount = elements.size();
            for (int i = 0; i < elemCount; i++) {
                T k = elements.get(i);
                if (k == null || !isWidgetEnabled(k, adapter)) continue;
                WidgetState st = states.get(k);
                if (st == null || !st.initialized || st.lastW <= 0.0 || st.lastH <= 0.0) continue;

                boolean isColliding = false;
                // Linear membership test over the colliding list.
                for (int c = 0; c < collCount; c++) {
                    if (tempCollidingKeys.get(c) == k) {
                        isColliding = true;
                        break;
                    }
                }
                if (isColliding) continue;

                double keepX = st.hasSavedOrigin ? st.originX : st.currentX;
                double keepY = st.hasSavedOrigin ? st.originY : st.currentY;
                occupiedRects.add(allocRect(keepX, keepY, st.lastW, st.lastH));
            }

            // Each placed widget reserves its target right away, so later ones in sorted order
            // avoid it.
            for (int i = 0; i < collCount; i++) {
                Object k = tempCollidingKeys.get(i);
                WidgetState st = states.get(k);
                if (st == null) continue;

                double w = st.lastW;
                double h = st.lastH;

                // The origin is saved only once, on the first move, so later frames never
                // overwrite it with a moved position.
                if (!st.hasSavedOrigin) {
                    st.originX = st.currentX;
                    st.originY = st.currentY;
                    st.originScreenW = screenW;
                    st.originScreenH = screenH;
                    st.hasSavedOrigin = true;
                }

                computeSafeCenterTarget(cachedGuiBox, w, h, screenW, screenH, st);
                occupiedRects.add(allocRect(st.targetX, st.targetY, w, h));
                st.autoRepositioned = true;

                // Only a target more than 0.25 px away starts an animation.
                if (Math.abs(st.targetX - st.currentX) > SNAP_EPSILON_PX
                        || Math.abs(st.targetY - st.currentY) > SNAP_EPSILON_PX) {
                    st.animating = true;
                }
            }

            // Moved widgets no longer colliding return to their origin unless it is still covered
            for (int i = 0; i < elements.size(); i++) {
                Object k = elements.get(i);
                if (k == null || k == dragKey) continue;
                WidgetState st = states.get(k);
                if (st == null || !st.initialized || !st.autoRepositioned) continue;

                boolean isColliding = false;
                for (int c = 0; c < collCount; c++) {
                    if (tempCollidingKeys.get(c) == k) {
                        isColliding = true;
                        break;
                    }
                }
                if (isColliding) continue;

                // Without a saved origin there is nowhere to return to.
                if (!st.hasSavedOrigin) continue;

                double w = st.lastW;
                double h = st.lastH;
                // The origin is clamped into the viewport, which can move it from the unclamped
                // point tested earlier and so into the GUI box.
                double clX = clampX(st.originX, w, screenW);
                double clY = clampY(st.originY, h, screenH);

                // A clamped origin still covered gets a new safe target and stays marked as moved.
                if (hasGui && cachedGuiBox.overlaps(clX, clY, w, h, HYSTERESIS_ENTER_PX)) {
                    computeSafeCenterTarget(cachedGuiBox, w, h, screenW, screenH, st);
                    occupiedRects.add(allocRect(st.targetX, st.targetY, w, h));
                } else {
                    // Going home clears the moved flag, but the origin stays saved until the
                    // animation snaps.
                    st.targetX = clX;
                    st.targetY = clY;
                    st.autoRepositioned = false;
                }
                // Set even when already at the target; the final pass then snaps and stops it.
                st.animating = true;
            }
        }

        int animCount = 0;
        int autoRepCount = 0;

        // Animation pass; the dragged widget is skipped so its position is never overwritten.
        for (int i = 0; i < elements.size(); i++) {
            T k = elements.get(i);
            if (k == null || k == dragKey) continue;
            WidgetState st = states.get(k);
            if (st == null || !st.initialized) continue;

            if (st.animating) {
                double dx = st.targetX - st.currentX;
                double dy = st.targetY - st.currentY;
                // Only widgets that have returned drop their origin on snapping; moved ones keep
                // it for the trip back.
                if (Math.abs(dx) <= SNAP_EPSILON_PX && Math.abs(dy) <= SNAP_EPSILON_PX) {
                    st.currentX = st.targetX;
                    st.currentY = st.targetY;
                    st.animating = false;
                    if (!st.autoRepositioned) {
                        st.hasSavedOrigin = false;
                    }
                } else {
                    // Example with alpha 0.25: a gap of 100 px shrinks to 75, then about 56, and
                    // so on until it is within 0.25.
                    st.currentX += dx * alpha;
                    st.currentY += dy * alpha;
                    animCount++;
                }
                // Positions are written on every animating frame, including the one that snaps.
                setWidgetPos(k, adapter, st.currentX, st.currentY, scale);
            }
            if (st.autoRepositioned) autoRepCount++;
        }

        // A widget that snapped this frame is not counted as animating.
        animatingCount = animCount;
        autoRepositionedCount = autoRepCount;
    }

    /**
     * Puts every moved or still-animating widget back on its saved origin through the adapter and
     * zeroes both counters. Saved origins stay set, and on the next update these widgets adopt
     * their adapter position, so any still covering the GUI are found colliding and moved again.
     */
    public <T> void restoreOriginsBeforeSave(List<T> elements, double scale, HudWidgetAdapter<T> adapter) {
        if (elements == null || adapter == null) return;
        if (scale <= 0) scale = 1.0;
        for (int i = 0; i < elements.size(); i++) {
            T k = elements.get(i);
            if (k == null) continue;
            WidgetState st = states.get(k);
            if (st == null || !st.hasSavedOrigin || (!st.autoRepositioned && !st.animating)) continue;

            setWidgetPos(k, adapter, st.originX, st.originY, scale);
            st.currentX = st.originX;
            st.currentY = st.originY;
            st.targetX = st.originX;
            st.targetY = st.originY;
            st.autoRepositioned = false;
            st.animating = false;
        }
        animatingCount = 0;
        autoRepositionedCount = 0;
    }

    /**
     * Reuses a pooled rect when one is free, otherwise grows the pool; the pool never shrinks.
     */
    private Rect allocRect(double x, double y, double w, double h) {
        if (rectPoolUsed < rectPool.size()) {
            Rect r = rectPool.get(rectPoolUsed++);
            r.set(x, y, w, h);
            return r;
        }
        Rect r = new Rect(x, y, w, h);
        rectPool.add(r);
        rectPoolUsed++;
        return r;
    }

    // Insertion sort by origin, top to bottom then left to right
    private void sortCollidingKeys(List<Object> keys) {
        int n = keys.size();
        for (int i = 1; i < n; i++) {
            Object key = keys.get(i);
            WidgetState ks = states.get(key);
            // Keys sort by origin when saved, else by current position; a key without state sorts
            // as 0.
            double ky = ks != null ? (ks.hasSavedOrigin ? ks.originY : ks.currentY) : 0.0;
            double kx = ks != null ? (ks.hasSavedOrigin ? ks.originX : ks.currentX) : 0.0;
            int j = i - 1;
            while (j >= 0) {
                Object cur = keys.get(j);
                WidgetState cs = states.get(cur);
                double curY = cs != null ? (cs.hasSavedOrigin ? cs.originY : cs.currentY) : 0.0;
                double curX = cs != null ? (cs.hasSavedOrigin ? cs.originX : cs.currentX) : 0.0;
                // Y values within 0.5 px count as one row, ordered by x; strict comparisons keep
                // equal keys in their order. Example: (x 50, y 10) and (x 20, y 10.3) share a row,
                // so x 20 comes first.
                if (curY > ky + 0.5 || (Math.abs(curY - ky) <= 0.5 && curX > kx)) {
                    keys.set(j + 1, cur);
                    j--;
                } else {
                    break;
                }
            }
            keys.set(j + 1, key);
        }
    }

    /**
     * A spot must stay inside the viewport margin, with 0.5 px tolerance, and keep a gap from
     * every occupied rect.
     */
    private boolean isFreeSpot(double cx, double cy, double w, double h, int screenW, int screenH) {
        if (cx < VIEWPORT_MARGIN_PX - 0.5 || cy < VIEWPORT_MARGIN_PX - 0.5) return false;
        if (cx + w > screenW - VIEWPORT_MARGIN_PX + 0.5 || cy + h > screenH - VIEWPORT_MARGIN_PX + 0.5) return false;

        int n = occupiedRects.size();
        for (int i = 0; i < n; i++) {
            Rect o = occupiedRects.get(i);
            // The first rect is the GUI box when present and uses a smaller gap
            double gap = (i == 0 && !cachedGuiBox.isEmpty()) ? STACK_GAP_PX * 0.5 : STACK_GAP_PX;
            // Each rect is grown by gap on its right and bottom sides and the candidate on its
            // right and bottom sides, so the gap holds on all sides. Example: with o.x = 100, o.w
            // = 50 and gap 8, a candidate needs cx >= 158 or cx + w <= 92.
            if (cx < o.x + o.w + gap && cx + w + gap > o.x
                    && cy < o.y + o.h + gap && cy + h + gap > o.y) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills state.targetX and state.targetY. It builds four strips around the GUI inside the
     * margins, ranks them, and tries each strip's center, then rings around that center. If those
     * fail it scans a grid over the whole screen, and as a last resort takes the top strip's
     * center.
     */
    private void computeSafeCenterTarget(Rect gui,
                                         double w,
                                         double h,
                                         int screenW,
                                         int screenH,
                                         WidgetState state) {
        final double M = VIEWPORT_MARGIN_PX;

        // Example: screen 800x600 with GUI (200, 100, 400, 300) gives left (6, 6, 188, 588), right
        // (606, 6, 188, 588), top (6, 6, 788, 88) and bottom (6, 406, 788, 188); side strips run
        // full height, so they overlap the top and bottom ones.
        stripLeft.set(M, M, Math.max(0.0, gui.x - 2 * M), Math.max(0.0, screenH - 2 * M));
        stripRight.set(
                gui.x + gui.w + M,
                M,
                Math.max(0.0, screenW - (gui.x + gui.w) - 2 * M),
                Math.max(0.0, screenH - 2 * M)
        );
        stripTop.set(M, M, Math.max(0.0, screenW - 2 * M), Math.max(0.0, gui.y - 2 * M));
        stripBottom.set(
                M,
                gui.y + gui.h + M,
                Math.max(0.0, screenW - 2 * M),
                Math.max(0.0, screenH - (gui.y + gui.h) - 2 * M)
        );

        // Starting order bottom, right, left, top; the sort below only swaps for a better fit or a
        // strictly larger area.
        orderedStrips[0] = stripBottom;
        orderedStrips[1] = stripRight;
        orderedStrips[2] = stripLeft;
        orderedStrips[3] = stripTop;

        // Strips that fit the widget come first, larger area first among equals
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 4; j++) {
                Rect a = orderedStrips[i];
                Rect b = orderedStrips[j];
                boolean aFits = a.w >= w && a.h >= h;
                boolean bFits = b.w >= w && b.h >= h;
                double aSize = a.w * a.h;
                double bSize = b.w * b.h;
                if ((bFits && !aFits) || (aFits == bFits && bSize > aSize)) {
                    orderedStrips[i] = b;
                    orderedStrips[j] = a;
                }
            }
        }

        // Steps are at least 16 px and at least the widget size plus the gap, so neighboring
        // candidates never overlap each other.
        double stepX = Math.max(16.0, w + STACK_GAP_PX);
        double stepY = Math.max(16.0, h + STACK_GAP_PX);

        for (int s = 0; s < 4; s++) {
            Rect strip = orderedStrips[s];
            if (strip.w < w || strip.h < h) continue;

            // Example: centering 100x50 in the bottom strip gives (6 + 688 / 2, 406 + 138 / 2) =
            // (350, 475).
            double startX = strip.x + (strip.w - w) * 0.5;
            double startY = strip.y + (strip.h - h) * 0.5;

            double clX = clampX(startX, w, screenW);
            double clY = clampY(startY, h, screenH);
            if (isFreeSpot(clX, clY, w, h, screenW, screenH)) {
                state.targetX = clX;
                state.targetY = clY;
                return;
            }

            // Search outward in square rings around the strip center
            int maxRing = 12;
            for (int ring = 1; ring <= maxRing; ring++) {
                for (int oy = -ring; oy <= ring; oy++) {
                    for (int ox = -ring; ox <= ring; ox++) {
                        // Only cells on the ring's border are tried, 8 * ring per ring; candidates
                        // that leave the strip by more than 0.5 px are skipped.
                        if (Math.abs(ox) != ring && Math.abs(oy) != ring) continue;
                        double cx = clampX(clX + ox * stepX, w, screenW);
                        double cy = clampY(clY + oy * stepY, h, screenH);
                        if (cx < strip.x - 0.5 || cx + w > strip.x + strip.w + 0.5) continue;
                        if (cy < strip.y - 0.5 || cy + h > strip.y + strip.h + 0.5) continue;
                        if (isFreeSpot(cx, cy, w, h, screenW, screenH)) {
                            state.targetX = cx;
                            state.targetY = cy;
                            return;
                        }
                    }
                }
            }
        }

        // Scans the whole screen row by row from the top-left corner, ignoring the strips.
        double gridStepX = Math.max(12.0, w + STACK_GAP_PX);
        double gridStepY = Math.max(12.0, h + STACK_GAP_PX);
        for (double py = M; py + h <= screenH - M + 0.5; py += gridStepY) {
            for (double px = M; px + w <= screenW - M + 0.5; px += gridStepX) {
                double clX = clampX(px, w, screenW);
                double clY = clampY(py, h, screenH);
                if (isFreeSpot(clX, clY, w, h, screenW, screenH)) {
                    state.targetX = clX;
                    state.targetY = clY;
                    return;
                }
            }
        }

        // Used even when it overlaps occupied rects or the widget does not fit the strip.
        Rect bestStrip = orderedStrips[0];
        double fallbackX = clampX(bestStrip.x + (bestStrip.w - w) * 0.5, w, screenW);
        double fallbackY = clampY(bestStrip.y + (bestStrip.h - h) * 0.5, h, screenH);
        state.targetX = fallbackX;
        state.targetY = fallbackY;
    }

    /**
     * Keeps x within [6, screenW - w - 6]; a widget too wide for that range gets 6. Example:
     * screenW 800 and w 100 clamp x = 750 to 694.
     */
    public static double clampX(double x, double w, int screenW) {
        return Math.max(VIEWPORT_MARGIN_PX, Math.min(x, Math.max(VIEWPORT_MARGIN_PX, screenW - w - VIEWPORT_MARGIN_PX)));
    }

    /**
     * Same as clampX, applied to the vertical axis.
     */
    public static double clampY(double y, double h, int screenH) {
        return Math.max(VIEWPORT_MARGIN_PX, Math.min(y, Math.max(VIEWPORT_MARGIN_PX, screenH - h - VIEWPORT_MARGIN_PX)));
    }

    /**
     * Thin pass-throughs to the adapter, used by every read and write in the manager.
     */
    private static <T> boolean isWidgetEnabled(T element, HudWidgetAdapter<T> adapter) {
        return adapter.isEnabled(element);
    }

    private static <T> double getWidgetX(T element, HudWidgetAdapter<T> adapter, double scale) {
        return adapter.getX(element, scale);
    }

    private static <T> double getWidgetY(T element, HudWidgetAdapter<T> adapter, double scale) {
        return adapter.getY(element, scale);
    }

    private static <T> double getWidgetW(T element, HudWidgetAdapter<T> adapter, double scale) {
        return adapter.getWidth(element, scale);
    }

    private static <T> double getWidgetH(T element, HudWidgetAdapter<T> adapter, double scale) {
        return adapter.getHeight(element, scale);
    }

    private static <T> void setWidgetPos(T element, HudWidgetAdapter<T> adapter, double x, double y, double scale) {
        adapter.setPosition(element, x, y, scale);
    }
}
