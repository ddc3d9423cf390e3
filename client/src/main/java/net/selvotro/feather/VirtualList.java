/*
 * Virtualizes a long list inside a ScrollView. A LazyItemPanel builds only the rows in a window
 * around the viewport, and top and bottom padding stand in for the rows outside it. offsets holds
 * prefix sums of row heights, taken from an identity-keyed cache of measured heights or else from
 * the estimator. A frame callback, added when the view registers, watches the scroll offset and
 * viewport size, measures visible rows, and schedules applyWindow when the window or heights
 * change. After height changes or a new item list, a scroll anchor keeps the top visible item in
 * place; with stickToBottom set, the list stays pinned to the end instead.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaJustify;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public final class VirtualList<T> {

    private final ScrollView view;
    private final LazyItemPanel<T> rowContainer;
    /**
     * Supplies items to the row panel; setItems refills it in reverse list order.
     */
    private final RingQueue<T> rowPool = new RingQueue<>(64);
    private final ToDoubleFunction<T> estimator;
    private final boolean measure;
    private final boolean fillViewport;
    /**
     * Measured heights keyed by object identity, so equal but distinct items are measured
     * separately.
     */
    private final Map<T, Float> heightCache = new IdentityHashMap<>();
    /**
     * Kept in a field so the same reference is added and later removed.
     */
    private final RenderScene.FrameCallback frameCallback = this::onFrame;

    private List<T> items = Collections.emptyList();
    /**
     * offsets[i] is the top of row i and the last entry is the total height; the initial {0} makes
     * an empty list 0 tall.
     */
    private float[] offsets = {0f};
    /**
     * The current window, as the half-open range from firstVisible up to but not including
     * lastVisible.
     */
    private int firstVisible, lastVisible;
    private boolean layoutDirty = true;
    private boolean needsMeasure;
    private boolean stickToBottom;

    /**
     * The -1 sentinels make the first frame always count as a scroll or resize.
     */
    private float lastOffset = -1f;
    private float lastViewport = -1f;
    /**
     * A scroll target not yet applied, with NaN meaning none. While it is set, it drives the
     * window and the anchor instead of the view's current scroll position.
     */
    private float pendingOffset = Float.NaN;

    @Nullable
    private ScrollListener scrollListener;

    public VirtualList(ScrollView view, Function<T, SceneNode> factory,
                       ToDoubleFunction<T> estimatedHeight, boolean measureHeights, boolean fillViewport) {
        this.view = view;
        this.estimator = estimatedHeight;
        this.measure = measureHeights;
        this.fillViewport = fillViewport;
        this.rowContainer = new LazyItemPanel<>("Virtual Rows", rowPool, factory);
        // Keeps the row container from shrinking below its padded height.
        this.rowContainer.setFlexShrink(0f);
        view.getScrollContent().addChild(rowContainer);
        if (fillViewport) {
            // Fill the viewport so content stays bottom-anchored (FLEX_END) while it is
            // shorter than the viewport.
            view.getScrollContent().setMinHeight(LayoutValue.ofPercent(100));
            view.getScrollContent().setJustifyContent(YogaJustify.FLEX_END);
        }
        // The frame callback is added only when the view has a scene at registration, and the
        // disposable removes it again.
        view.register(container -> {
            RenderScene scene = view.getScene();
            if (scene != null) {
                scene.addFrameCallback(frameCallback);
                container.add(Disposable.fromAction(() -> scene.removeFrameCallback(frameCallback)));
            }
        });
    }

    public void setScrollListener(@Nullable ScrollListener l) {
        this.scrollListener = l;
    }

    public void setStickToBottom(boolean stick) {
        this.stickToBottom = stick;
    }

    public boolean isStickToBottom() {
        return stickToBottom;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> newItems) {
        // The anchor is captured before the items change, while offsets still describe the old
        // list.
        ScrollAnchor anchor = captureAnchor();
        this.items = new ArrayList<>(newItems);
        rowPool.clear();
        for (int i = items.size() - 1; i >= 0; i--) {
            rowPool.addLast(items.get(i));
        }
        // Prunes only when the cache outgrows the list, for example beyond 264 entries for 100
        // items.
        if (heightCache.size() > items.size() * 2 + 64) {
            pruneHeights();
        }
        rebuildOffsets();
        restoreAnchor(anchor);
        // The rows on screen belong to the old window, so measuring waits for the next
        // applyWindow.
        needsMeasure = false;
        layoutDirty = true;
    }

    public void scrollToBottom(boolean smooth) {
        stickToBottom = true;
        float target = getContentHeight();
        view.scrollTo(target, smooth);
        // A non-smooth jump is replayed from onFrame once the laid-out content height matches the
        // target.
        if (!smooth) {
            pendingOffset = target;
        }
    }

    public float getContentHeight() {
        return offsets[offsets.length - 1];
    }

    private boolean onFrame(long frameTimeNanos) {
        float offset = view.getScrollY();
        float viewport = view.getViewportHeight();
        // The pending jump is replayed only when the view's content height is within 1 of the
        // expected height, so it is not clamped to a stale height.
        if (!Float.isNaN(pendingOffset) && isAtTarget(viewport)) {
            view.scrollTo(pendingOffset, false);
            pendingOffset = Float.NaN;
        }
        if (needsMeasure) {
            measureVisible();
        }
        if (offset != lastOffset || viewport != lastViewport) {
            lastOffset = offset;
            lastViewport = viewport;
            // Only a change in the computed row range marks the layout dirty, not every small
            // scroll.
            layoutDirty |= windowChanged(offset, viewport);
            if (scrollListener != null) {
                scrollListener.onScroll(offset, viewport, getContentHeight());
            }
        }
        if (layoutDirty) {
            layoutDirty = false;
            // applyWindow runs as a structure change before submit, not inside the frame callback.
            view.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.BEFORE_SUBMIT)
                .scheduleDirect(this::applyWindow);
        }
        return false;
    }

    private boolean isAtTarget(float viewport) {
        float target = fillViewport ? Math.max(getContentHeight(), viewport) : getContentHeight();
        return Math.abs(view.getContentHeight() - target) < 1f;
    }

    private boolean windowChanged(float offset, float viewport) {
        int[] range = computeWindow(offset, viewport);
        return range[0] != firstVisible || range[1] != lastVisible;
    }

    private void applyWindow() {
        float offset = Float.isNaN(pendingOffset) ? view.getScrollY() : pendingOffset;
        int[] range = computeWindow(offset, view.getViewportHeight());
        firstVisible = range[0];
        lastVisible = range[1];
        rowContainer.loadWindow(firstVisible, lastVisible);
        // Padding replaces the rows outside the window. With ten 20-tall rows and window [2,6),
        // the top padding is 40 and the bottom padding is 200 - 120 = 80.
        rowContainer.setPadding(YogaEdge.TOP, LayoutValue.ofPoints(offsets[firstVisible]));
        rowContainer.setPadding(YogaEdge.BOTTOM, LayoutValue.ofPoints(getContentHeight() - offsets[lastVisible]));
        // Measuring is wanted only when measurement is enabled and the window holds rows.
        needsMeasure = measure && lastVisible > firstVisible;
    }

    private int[] computeWindow(float offset, float viewport) {
        int count = items.size();
        if (count == 0) {
            return new int[]{0, 0};
        }
        // The window extends half a viewport (at least 1) above and below. With 20-tall rows,
        // offset 100 and viewport 60, the margin is 30, first = indexAt(70) = 3 and last =
        // indexAt(190) + 1 = 10, capped at the item count.
        float margin = Math.max(viewport / 2f, 1f);
        int first = indexAt(Math.max(0f, offset - margin));
        int last = Math.min(count, indexAt(offset + viewport + margin) + 1);
        return new int[]{first, last};
    }

    // Binary search for the last row whose top edge is at or above y.
    private int indexAt(float y) {
        int lo = 0;
        int hi = items.size() - 1;
        while (lo < hi) {
            // Rounding mid up keeps lo advancing when hi equals lo + 1, which avoids an endless
            // loop. An empty list or a y below 0 returns 0.
            int mid = (lo + hi + 1) >>> 1;
            if (offsets[mid] <= y) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return Math.max(0, lo);
    }

    private void measureVisible() {
        int rows = rowContainer.getChildCount();
        // The panel has not built the current window yet, so measuring retries next frame.
        if (rows != lastVisible - firstVisible) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < rows; i++) {
            float height = rowContainer.getChild(i).getLayoutHeight();
            // A row without a layout height yet aborts without clearing needsMeasure, so measuring
            // retries next frame.
            if (height <= 0f) {
                return;
            }
            T item = items.get(firstVisible + i);
            // Differences under half a unit are ignored, so rounding noise does not force an
            // offsets rebuild.
            if (Math.abs(height - heightOf(item)) >= 0.5f) {
                heightCache.put(item, height);
                changed = true;
            }
        }
        needsMeasure = false;
        if (!changed) {
            return;
        }
        // Rebuilding between capture and restore keeps the top visible row at the same screen
        // position.
        ScrollAnchor anchor = captureAnchor();
        rebuildOffsets();
        restoreAnchor(anchor);
        layoutDirty = true;
    }

    private float heightOf(T item) {
        Float cached = heightCache.get(item);
        if (cached != null) {
            return cached;
        }
        return (float) estimator.applyAsDouble(item);
    }

    private void rebuildOffsets() {
        float[] next = new float[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            next[i + 1] = next[i] + heightOf(items.get(i));
        }
        offsets = next;
        // Clamped so that offsets[firstVisible] and offsets[lastVisible] stay in bounds after the
        // list shrinks.
        firstVisible = Math.min(firstVisible, items.size());
        lastVisible = Math.min(lastVisible, items.size());
    }

    @Nullable
    private ScrollAnchor captureAnchor() {
        // There is no anchor when pinned to the bottom, because restoreAnchor handles that case
        // itself, or when the list is empty.
        if (stickToBottom || items.isEmpty()) {
            return null;
        }
        float offset = Float.isNaN(pendingOffset) ? view.getScrollY() : pendingOffset;
        int index = indexAt(offset);
        // offsetDelta is at most 0 because the anchor row starts at or above the offset; a row top
        // of 200 and an offset of 230 give -30.
        return new ScrollAnchor(items.get(index), offsets[index] - offset);
    }

    private void restoreAnchor(@Nullable ScrollAnchor anchor) {
        if (stickToBottom) {
            // Stay pinned to the bottom of the content.
            pendingOffset = getContentHeight();
            view.scrollTo(pendingOffset, false);
            return;
        }
        if (anchor == null) {
            return;
        }
        // Looked up by identity; if the anchor item is no longer in the list, the scroll is left
        // alone.
        int index = indexOf(anchor.item);
        if (index < 0) {
            return;
        }
        // Continuing the example, if the row now starts at 260 the target is 290, clamped to at
        // least 0.
        float target = Math.max(0f, offsets[index] - anchor.offsetDelta);
        // Moves of less than half a unit are skipped.
        if (Math.abs(target - view.getScrollY()) < 0.5f) {
            return;
        }
        pendingOffset = target;
        view.scrollTo(target, false);
    }

    private int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private void pruneHeights() {
        Map<T, Float> kept = new IdentityHashMap<>();
        for (T item : items) {
            Float height = heightCache.get(item);
            if (height != null) {
                kept.put(item, height);
            }
        }
        heightCache.clear();
        heightCache.putAll(kept);
    }

    public float clampedOffsetDelta(float offset, float viewport) {
        // The content height is raised to at least the viewport before calling
        // ScrollMath.maxOffset, and the given offset is subtracted from the result.
        return ScrollMath.maxOffset(viewport, Math.max(getContentHeight(), viewport)) - offset;
    }

    @FunctionalInterface
    public interface ScrollListener {
        void onScroll(float scrollY, float viewportHeight, float contentHeight);
    }

    static final class ScrollAnchor {
        final Object item;
        final float offsetDelta;

        ScrollAnchor(Object item, float offsetDelta) {
            this.item = item;
            this.offsetDelta = offsetDelta;
        }
    }
}
