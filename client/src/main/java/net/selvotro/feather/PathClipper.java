package net.selvotro.feather;

/**
 * Geometry helpers for clipping command lists and rounded rects against each other.
 */
final class PathClipper {

    /**
     * Static helpers only; never instantiated.
     */
    private PathClipper() {}

    /** Count added for each op of type 12 in {@link #countDrawOps}. */
    static final int LIST_OP_LIMIT = 2;

    /**
     * Slack in pixels for snapping edges, comparing insets, checking radii and edge overlap.
     */
    private static final float TOLERANCE = 0.5f;
    /** Largest inset a rounded corner may be trimmed by, in pixels. */
    private static final float MAX_INSET = 2f;
    /**
     * Eight steps give nine samples on a quarter arc, 11.25 degrees apart.
     */
    private static final int CORNER_STEPS = 8;

    /**
     * Counts the ops of a list, up to {@code limit}. Ops of type 12 count as
     * {@link #LIST_OP_LIMIT}; ops 4 to 7 are not counted.
     */
    static int countDrawOps(DrawCommandList list, int limit) {
        // An empty list returns before a reader is acquired.
        if (list.size() == 0) {
            return 0;
        }

        int count = 0;
        DrawCommandList.DrawCommandReader reader = new DrawCommandList.DrawCommandReader().startReading(list);
        // Stops once the limit is reached. An op 12 adds 2 and can overshoot by one, so limit 3
        // with ops 12, 12 counts 4.
        while (reader.hasNext() && count < limit) {
            int opType = reader.readOp();
            if (opType == 12) {
                count += LIST_OP_LIMIT;
            } else if (isCountedOp(opType)) {
                count++;
            }
        }
        reader.release();
        // Clamps the overshoot, so the result never exceeds limit.
        return Math.min(count, limit);
    }

    /**
     * Ops 4 to 7 are skipped by the counter.
     */
    private static boolean isCountedOp(int opType) {
        return opType != 4
                && opType != 5
                && opType != 6
                && opType != 7;
    }

    /**
     * Intersects the rects of a list's ops into {@code out} as {@code [left, top, right, bottom]}.
     * Returns false on any unsupported op, on more than one op of type 8, on an op 8 with
     * radii, or when the intersection is empty.
     */
    static boolean extractRectClip(DrawCommandList list, float[] out) {
        // Edges start unbounded, so the first op sets them. A list with no op 4 and no op 8 leaves
        // imageCount at 0 and fails.
        float left = Float.NEGATIVE_INFINITY;
        float top = Float.NEGATIVE_INFINITY;
        float right = Float.POSITIVE_INFINITY;
        float bottom = Float.POSITIVE_INFINITY;
        int imageCount = 0;

        DrawCommandList.DrawCommandReader reader = new DrawCommandList.DrawCommandReader().startReading(list);
        try {
            while (reader.hasNext()) {
                int opType = reader.readOp();
                switch (opType) {
                    case 4 -> {
                        float rx = reader.readFloat();
                        float ry = reader.readFloat();
                        float rw = reader.readFloat();
                        float rh = reader.readFloat();
                        reader.readRef();
                        // Op 4 is x, y, width, height. Rect (10, 20, 30, 40) narrows the edges to
                        // 10, 20, 40, 60.
                        left = Math.max(left, rx);
                        top = Math.max(top, ry);
                        right = Math.min(right, rx + rw);
                        bottom = Math.min(bottom, ry + rh);
                    }
                    case 5 -> {
                        reader.readFloat();
                    }
                    case 7 -> {}
                    case 8 -> {
                        // A second op 8 rejects the whole list.
                        if (++imageCount > 1) {
                            return false;
                        }
                        // The first four floats are skipped. The next four are read as edges, not
                        // as a size.
                        for (int i = 0; i < 4; i++) {
                            reader.readFloat();
                        }
                        left = Math.max(left, reader.readFloat());
                        top = Math.max(top, reader.readFloat());
                        right = Math.min(right, reader.readFloat());
                        bottom = Math.min(bottom, reader.readFloat());
                        // The remaining fields are read so the reader stays aligned, even though
                        // only radii is checked.
                        reader.readFloat();
                        reader.readRef();
                        Object radii = reader.readRef();
                        reader.readRef();
                        if (radii != null) {
                            return false;
                        }
                    }
                    default -> {
                        return false;
                    }
                }
            }
        } finally {
            reader.release();
        }

        // out is written whenever the loop finishes, including when the result is false.
        out[0] = left;
        out[1] = top;
        out[2] = right;
        out[3] = bottom;
        return imageCount == 1 && left < right && top < bottom;
    }

    /**
     * Clips {@code rect} to {@code box}, writing the corner radii the clipped rect keeps
     * into {@code radii}. Every corner the clip touches must either be untouched by the
     * rect's edges or be trimmed by a small, roughly equal inset on both axes.
     */
    static boolean clipRoundedRect(float[] rect, float[] box, float[] radii) {
        // rect is [left, top, right, bottom]. box adds corner radii at 4 to 7: top-left,
        // top-right, bottom-right, bottom-left.
        float cl = Math.max(rect[0], box[0]);
        float ct = Math.max(rect[1], box[1]);
        float cr = Math.min(rect[2], box[2]);
        float cb = Math.min(rect[3], box[3]);
        // The negated test also rejects NaN edges.
        if (!(cl < cr && ct < cb)) {
            return false;
        }

        // Distance from each box edge to the clipped edge; never negative.
        float il = cl - box[0];
        float it = ct - box[1];
        float ir = box[2] - cr;
        float ib = box[3] - cb;

        // && stops at the first failing corner, so later radii entries are not written.
        boolean ok = clipCorner(cl, ct, cr, cb, box[0], box[1], box[0] + box[4], box[1] + box[4], il, it, box[4], radii, 0)
                && clipCorner(cl, ct, cr, cb, box[2] - box[5], box[1], box[2], box[1] + box[5], ir, it, box[5], radii, 1)
                && clipCorner(cl, ct, cr, cb, box[2] - box[6], box[3] - box[6], box[2], box[3], ir, ib, box[6], radii, 2)
                && clipCorner(cl, ct, cr, cb, box[0], box[3] - box[7], box[0] + box[7], box[3], il, ib, box[7], radii, 3);

        // Snap to the box edge when the inset is within tolerance.
        rect[0] = il <= TOLERANCE ? box[0] : cl;
        // rect is overwritten even when a corner failed.
        rect[1] = it <= TOLERANCE ? box[1] : ct;
        rect[2] = ir <= TOLERANCE ? box[2] : cr;
        rect[3] = ib <= TOLERANCE ? box[3] : cb;

        // Reject radii larger than half the clipped rect's shorter side.
        float maxRadius = Math.min(rect[2] - rect[0], rect[3] - rect[1]) / 2;
        return ok && Math.max(Math.max(radii[0], radii[1]), Math.max(radii[2], radii[3])) <= maxRadius + TOLERANCE;
    }

    private static boolean clipCorner(float cl, float ct, float cr, float cb, float minX, float minY, float maxX, float maxY,
                                      float insetX, float insetY, float boxRadius, float[] radii, int corner) {
        // A corner with radius 0 never touches. Otherwise its square region must overlap the
        // clipped rect.
        boolean touches = boxRadius > 0 && cl < maxX && cr > minX && ct < maxY && cb > minY;
        // Reset first, so skipped and rejected corners both report 0.
        radii[corner] = 0;
        if (!touches) {
            return true; // The clip misses this corner's region.
        }
        if (insetX <= TOLERANCE && insetY <= TOLERANCE) {
            radii[corner] = boxRadius; // Rect edges are untouched, inherit.
            return true;
        }
        // Otherwise the insets must be roughly equal, small and below the radius.
        if (Math.abs(insetX - insetY) <= TOLERANCE && insetX <= MAX_INSET && insetX < boxRadius) {
            radii[corner] = boxRadius - insetX;
            return true;
        }
        return false;
    }

    /** Whether the rounded rect {@code inner} lies within the rounded rect {@code outer}. */
    static boolean fitsInside(float[] inner, float[] outer) {
        // Each corner is tested in its own frame: origin at the outer corner, axes pointing
        // inward. So all four use the top-left math.
        for (int corner = 0; corner < 4; corner++) {
            float boxRadius = outer[4 + corner];
            boolean rightSide = corner == 1 || corner == 2;
            boolean bottomSide = corner >= 2;
            float inset = rightSide ? outer[2] - inner[2] : inner[0] - outer[0];
            float dropOffset = bottomSide ? outer[3] - inner[3] : inner[1] - outer[1];
            // An inner edge past the outer edge by more than TOLERANCE fails even on square
            // corners.
            if (inset < -TOLERANCE || dropOffset < -TOLERANCE) {
                return false;
            }
            // Square outer corners need only the edge check above.
            if (boxRadius > 0) {
                if (!isCornerCovered(inset, dropOffset, inner[4 + corner], boxRadius)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether an inner corner with the given insets and radius stays inside an outer
     * corner of radius {@code radius} px.
     */
    private static boolean isCornerCovered(float inset, float dropOffset, float innerRadius, float radius) {
        // Sample the inner arc, then the straight edges up to the outer radius.
        float centerX = inset + innerRadius;
        // Centre of the inner arc, in the corner frame.
        float centerY = dropOffset + innerRadius;
        for (int step = 0; step <= CORNER_STEPS; step++) {
            double theta = (Math.PI / 2) * step / CORNER_STEPS;
            float px = centerX - innerRadius * (float) Math.cos(theta);
            float py = centerY - innerRadius * (float) Math.sin(theta);
            if (!isInsideCircle(px, py, radius)) {
                return false;
            }
        }
        // Walks the top edge in 1 px steps. Points at or past radius are always covered, so the
        // walk stops there.
        for (float px = centerX; px < radius; px++) {
            if (!isInsideCircle(px, dropOffset, radius)) {
                return false;
            }
        }
        // Same walk down the left edge.
        for (float py = centerY; py < radius; py++) {
            if (!isInsideCircle(inset, py, radius)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isInsideCircle(float px, float py, float radius) {
        // The outer arc's centre is (radius, radius). Only points up and left of it can fall
        // outside.
        if (px >= radius || py >= radius) {
            return true; // Outside the corner's square, not affected by the rounding.
        }
        float dx = radius - px;
        float dy = radius - py;
        // Half a pixel of slack. Radius 4: (1, 1) gives 18 <= 20.25 and is covered; (0, 0) gives
        // 32 and is not.
        float margin = radius + 0.5f;
        return dx * dx + dy * dy <= margin * margin;
    }
}
