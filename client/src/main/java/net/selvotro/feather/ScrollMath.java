package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

/**
 * Pure scroll math: offset clamping, a framerate-independent smooth approach, scrollbar thumb geometry
 * shared by both axes, and visible index ranges for fixed-extent items.
 *
 * <p>A per-axis extent {@code <= 0} is handled (no NaN, no div-by-zero) so an inert scrollbar or an
 * empty viewport settles instead of garbling.
 */
@ProfileClass
public final class ScrollMath {
    private ScrollMath() {}

    // ---- scroll clamp
    /** The largest scroll offset that keeps a viewport full: {@code max(0, content − viewport)}. */
    public static float maxOffset(float viewport, float content) {
        // For example, viewport 100 and content 250 give 150, while content 80 gives 0, never a
        // negative value.
        return Math.max(0f, content - viewport);
    }

    /** Clamp {@code offset} into {@code [0, maxOffset(viewport, content)]} — the overscroll clamp. Non-
     *  finite offset, viewport or content values are treated as zero before clamping. */
    public static float clampOffset(float offset, float viewport, float content) {
        float safeViewport = finiteOrZero(viewport);
        float safeContent = finiteOrZero(content);
        // For example, offset 200 with viewport 100 and content 250 clamps to 150, and a NaN
        // offset becomes 0.
        return Math.max(0f, Math.min(maxOffset(safeViewport, safeContent), finiteOrZero(offset)));
    }

    private static float finiteOrZero(float value) {
        return Float.isFinite(value) ? value : 0f;
    }

    // ---- smooth drift: framerate-independent exponential approach.
    /**
     * Advance {@code current} one frame of {@code dtMs} milliseconds toward {@code target} with time
     * constant {@code tauMs}: {@code next = current + (target − current)·(1 − exp(−dtMs/tauMs))}.
     * {@code tauMs <= 0}, or a gap to {@code target} smaller than half a unit, returns {@code target}
     * exactly. The decay is taken over real elapsed {@code dtMs}, not a fixed step.
     */
    public static float smoothApproach(float current, float target, float dtMs, float tauMs) {
        // The half-unit snap ends the approach, which on its own would keep closing in without
        // ever reaching target exactly.
        if (tauMs <= 0f || Math.abs(target - current) < 0.5f) {
            return target;
        }
        // For example, dtMs 16 and tauMs 100 give alpha of about 0.148, so moving from 0 toward
        // 100 lands near 14.8.
        float alpha = 1f - (float) Math.exp(-dtMs / tauMs);
        return current + (target - current) * alpha;
    }

    // ---- geometry: scrollbar math shared by the vertical and horizontal axis. ----
    /**
     * The thumb length for an axis: {@code trackSize × viewport/content}, clamped to
     * {@code [minThumb, trackSize]}. When there is nothing to scroll ({@code content <= viewport}, or
     * {@code content <= 0}) the thumb fills the whole track ({@code = trackSize}).
     */
    public static float thumbLength(float trackSize, float viewport, float content, float minThumb) {
        if (content <= viewport || content <= 0f) {
            return trackSize; // whole track — the axis is inert
        }
        // For example, track 200, viewport 100 and content 400 give 50; with minThumb 60 the
        // result is 60.
        float raw = trackSize * viewport / content;
        return Math.min(trackSize, Math.max(minThumb, raw));
    }

    /**
     * The thumb's position along the track for a scroll {@code offset}:
     * {@code (trackSize − thumbSize) × clampOffset(offset)/maxOffset}. {@code 0} when nothing scrolls
     * ({@code maxOffset(viewport, content) == 0}).
     */
    public static float thumbPositionForOffset(
            float offset, float trackSize, float thumbSize, float viewport, float content) {
        float mo = maxOffset(viewport, content);
        if (mo <= 0f) return 0f;
        // Clamp first so an overshoot pins the thumb to the track end rather than overshooting it.
        float frac = clampOffset(offset, viewport, content) / mo;
        // For example, track 200, thumb 50 and offset 150 out of a max of 300 place the thumb at
        // 75.
        return (trackSize - thumbSize) * frac;
    }

    /**
     * Inverse of {@link #thumbPositionForOffset} (the thumb's position along the track scaled back to a
     * content scroll offset): {@code (thumbPos/(trackSize − thumbSize)) × maxOffset}, then clamped to
     * {@code [0, maxOffset]}. {@code 0} when there is no traveling range ({@code trackSize − thumbSize <= 0}).
     */
    public static float offsetForThumb(
            float thumbPos, float trackSize, float thumbSize, float viewport, float content) {
        float range = trackSize - thumbSize;
        if (range <= 0f) return 0f;
        // For example, a thumb at 75 on a travel range of 150 with max offset 300 maps back to
        // offset 150.
        return clampOffset((thumbPos / range) * maxOffset(viewport, content), viewport, content);
    }

    // ---- virtualization: a fixed itemExtent means linear index math. ----
    /** The first visible item index for a scroll {@code offset}: {@code floor(offset/itemExtent)},
     *  clamped to {@code [0, count]}. {@code 0} for {@code itemExtent <= 0} or an empty set. */
    public static int firstVisibleIndex(float offset, float itemExtent, int count) {
        if (itemExtent <= 0f || count <= 0) return 0;
        // For example, offset 45 with itemExtent 20 gives index 2.
        int idx = (int) Math.floor(offset / itemExtent);
        return Math.max(0, Math.min(count, idx));
    }

    /** One past the last visible item index: {@code ceil((offset+viewport)/itemExtent)}, clamped to
     *  {@code [0, count]}. The render range is {@code [firstVisibleIndex, lastVisibleIndex)}. */
    public static int lastVisibleIndex(float offset, float viewport, float itemExtent, int count) {
        if (itemExtent <= 0f || count <= 0) return 0;
        // For example, offset 45, viewport 100 and itemExtent 20 give ceil(7.25) = 8, so items 2
        // through 7 are drawn.
        int idx = (int) Math.ceil((offset + viewport) / itemExtent);
        return Math.max(0, Math.min(count, idx));
    }
}
