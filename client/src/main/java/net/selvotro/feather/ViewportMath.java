package net.selvotro.feather;

/**
 * Layout math for the viewport-following ring of paged content: window sizing,
 * rectangle subtraction and splitting rectangles at the ring seams.
 */
final class ViewportMath {
    static final int RECT_STRIDE = 6;

    /** Values written per ring fragment: source rect plus the ring lap offset. */
    static final int RING_STRIDE = 6;

    /** Minimum padding added around the viewport. */
    static final int MIN_VIEW_PADDING = 128;

    /**
     * 4 * 3 * 1024 * 1024 = 12,582,912 bytes. The 3,145,728 used in computeMaxRows is this value
     * divided by 4.
     */
    static final long TEXTURE_BUDGET_BYTES = 4L * 3L * 1024L * 1024L;

    private ViewportMath() {
    }

    /**
     * Clamps the prefetch size to at most the viewport dimension plus half of it, but at
     * least {@link #MIN_VIEW_PADDING}, and to {@code maxPx}.
     */
    static int clampPrefetchSize(int requested, int viewportPx, int maxPx) {
        // For a 600 px viewport, need = 600 + 300 = 900. For a 100 px viewport, need = 100 + 128 =
        // 228. A negative request is clamped to 0.
        int need = viewportPx + Math.max(viewportPx / 2, MIN_VIEW_PADDING);
        return Math.max(0, Math.min(requested, Math.min(maxPx, need)));
    }

    /**
     * Caps rows by a byte budget per column. The cap never drops below the viewport rows
     * plus {@link #MIN_VIEW_PADDING}, and never exceeds {@code maxRows}.
     */
    static int computeMaxRows(int cols, int viewportRows, int maxRows) {
        // Zero or negative column counts skip the budget and return maxRows unchanged.
        if (cols <= 0) {
            return maxRows;
        }
        // With cols = 2048 the budget allows 1536 rows. With viewportRows = 1000 the floor is
        // 1128, so the result is 1536, still capped by maxRows.
        long budgetRows = 3145728L / cols;
        return (int) Math.min(maxRows, Math.max(viewportRows + MIN_VIEW_PADDING, budgetRows));
    }

    /**
     * Computes the window start for one axis, centring the ring on the viewport and
     * clamping inside {@code [0, contentExtent - ringExtent]}.
     */
    static int computeRingStart(float viewStart, int viewExtent, int ringExtent, int contentExtent) {
        // Example: viewStart 100, view 400 and ring 1000 give start -200, clamped to 0. If the
        // content is shorter than the ring, the start is also 0.
        int start = Math.round(viewStart - (ringExtent - viewExtent) / 2f);
        return Math.max(0, Math.min(start, contentExtent - ringExtent));
    }

    /**
     * Splits the window rectangle {@code (dL, dT, dR, dB)} minus the viewport
     * {@code (vL, vT, vR, vB)} into at most four disjoint sub‑rectangles written to
     * {@code out} as {@code (left, top, right, bottom)} groups, returning the fragment
     * count.
     */
    static int subtractRect(int dL, int dT, int dR, int dB, int vL, int vT, int vR, int vB,
            int[] out) {
        int n = 0;
        // Edges are half-open, so rectangles that only touch do not intersect, and the whole
        // window becomes a single fragment.
        boolean intersects = vL < dR && dL < vR && vT < dB && dT < vB;
        if (!intersects) {
            return addRect(out, n, dL, dT, dR, dB);
        }
        // Top and bottom bands span the full width. The side bands cover only the middle rows so
        // that no two fragments overlap. out needs room for 16 ints.
        if (dT < vT) {
            n = addRect(out, n, dL, dT, dR, vT);
        }
        if (vB < dB) {
            n = addRect(out, n, dL, vB, dR, dB);
        }
        int midTop = Math.max(dT, vT);
        int midBottom = Math.min(dB, vB);
        if (dL < vL) {
            n = addRect(out, n, dL, midTop, vL, midBottom);
        }
        if (vR < dR) {
            n = addRect(out, n, vR, midTop, dR, midBottom);
        }
        return n;
    }

    private static int addRect(int[] out, int n, int left, int top, int right, int bottom) {
        // Empty or inverted rectangles are dropped and the count is unchanged.
        if (left < right && top < bottom) {
            int off = n * 4;
            out[off] = left;
            out[off + 1] = top;
            out[off + 2] = right;
            out[off + 3] = bottom;
            return n + 1;
        }
        return n;
    }

    /**
     * Splits the rect at the ring seams and writes each fragment to {@code out} starting at
     * fragment index {@code first}, as ring-local {@code (left, top, right, bottom)} plus the
     * lap offset {@code (offsetX, offsetY)}. Returns the new fragment end index.
     */
    static int tileRingRects(int srcL, int srcT, int srcR, int srcB,
            int ringWidth, int ringHeight, int[] out, int first) {
        int n = first;
        int srcY = srcT;
        while (srcY < srcB) {
            // floorDiv keeps negative coordinates in the lap below zero. ringWidth and ringHeight
            // must not be zero, because floorDiv then throws ArithmeticException. Example with
            // ringWidth 256 and source x 200..600: fragments local 200..256 at offset 0, 0..256 at
            // offset 256, and 0..88 at offset 512.
            int ry = Math.floorDiv(srcY, ringHeight);
            int sy1 = Math.min(srcB, (ry + 1) * ringHeight);
            int srcX = srcL;
            while (srcX < srcR) {
                int rx = Math.floorDiv(srcX, ringWidth);
                int sx1 = Math.min(srcR, (rx + 1) * ringWidth);
                // out is not bounds-checked here, so the caller sizes it for six ints per
                // fragment.
                int off = n * 6;
                out[off] = srcX - rx * ringWidth;
                out[off + 1] = srcY - ry * ringHeight;
                out[off + 2] = sx1 - rx * ringWidth;
                out[off + 3] = sy1 - ry * ringHeight;
                out[off + 4] = rx * ringWidth;
                out[off + 5] = ry * ringHeight;
                n++;
                srcX = sx1;
            }
            srcY = sy1;
        }
        return n;
    }

    /**
     * Allocation‑free ring splitting into a caller-owned float buffer: writes at most 4
     * fragments as {@code (left, top, right, bottom, offsetX, offsetY)}.
     */
    static int tileRingRectsLimited(float srcL, float srcT, float srcR, float srcB, int ringWidth,
            int ringHeight, float[] out) {
        int n = 0;
        float srcY = srcT;
        // Stops after four fragments, so out needs 24 floats. Area past the fourth fragment is not
        // written. Unlike tileRingRects, the edges stay in source coordinates rather than
        // ring-local ones.
        while (srcY < srcB && n < 4) {
            int ry = (int) Math.floor(srcY / ringHeight);
            float sy1 = Math.min(srcB, (ry + 1) * (float) ringHeight);
            float srcX = srcL;
            while (srcX < srcR && n < 4) {
                int rx = (int) Math.floor(srcX / ringWidth);
                float sx1 = Math.min(srcR, (rx + 1) * (float) ringWidth);
                int off = n * 6;
                out[off] = srcX;
                out[off + 1] = srcY;
                out[off + 2] = sx1;
                out[off + 3] = sy1;
                out[off + 4] = rx * (float) ringWidth;
                out[off + 5] = ry * (float) ringHeight;
                n++;
                srcX = sx1;
            }
            srcY = sy1;
        }
        return n;
    }
}
