package net.selvotro.feather;

import java.util.Arrays;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable path recording. Verbs and point coordinates are stored in separate
 * primitive arrays:
 *
 * <ul>
 *   <li>{@link #moveTo} appends {@code VERB_MOVE} with one point</li>
 *   <li>{@link #lineTo} appends {@code VERB_LINE} with one point</li>
 *   <li>{@link #quadTo} appends {@code VERB_QUAD} with the control point
 *       and the end point</li>
 *   <li>{@link #cubicTo} appends {@code VERB_CUBIC} with both control
 *       points and the end point</li>
 *   <li>{@link #close2} appends {@code VERB_CLOSE} with no points</li>
 * </ul>
 *
 * <p>Every mutation releases the cached native path handle.
 *
 * <p><b>Thread safety:</b> NOT thread-safe. Callers must serialize
 * access externally.
 */
public final class PathBuilder implements AutoCloseable {

    /**
     * Path verb codes.
     */
    public static final int VERB_MOVE = 0;
    public static final int VERB_LINE = 1;
    public static final int VERB_QUAD = 2;
    public static final int VERB_CUBIC = 3;
    public static final int VERB_CLOSE = 4;

    /**
     * Package-private aliases of the verb codes above.
     */
    static final int VERB_MOVE_PKG = VERB_MOVE;
    static final int VERB_LINE_PKG = VERB_LINE;
    static final int VERB_QUAD_PKG = VERB_QUAD;
    static final int VERB_CUBIC_PKG = VERB_CUBIC;
    static final int VERB_CLOSE_PKG = VERB_CLOSE;

    // Initial capacity: 8 verbs / 16 floats
    private int[] verbs = new int[8];
    /**
     * Two floats per point: moveTo and lineTo add 2, quadTo 4, cubicTo 6, close2 0. For example,
     * moveTo, lineTo, close2 gives 3 verbs and 4 floats.
     */
    private float[] points = new float[16];
    private int verbCount;
    private int pointCount;

    // Fill rule tracking
    private boolean evenOdd;

    // Cached native path handle, released on every mutation
    private @Nullable AutoCloseable nativePath;

    // Mutation

    /** Start a new subpath at {@code (x, y)}. */
    public PathBuilder moveTo(float x, float y) {
        return append(VERB_MOVE, x, y);
    }

    /** Straight line to {@code (x, y)}. */
    public PathBuilder lineTo(float x, float y) {
        return append(VERB_LINE, x, y);
    }

    /**
     * Quadratic curve with control point {@code (cx, cy)} ending at {@code (x, y)}.
     */
    public PathBuilder quadTo(float cx, float cy, float x, float y) {
        // append stores the control point and releases the native handle. The end point follows,
        // so each verb's points stay contiguous in verb order.
        append(VERB_QUAD, cx, cy);
        points = growPoints(points, pointCount + 2);
        points[pointCount++] = x;
        points[pointCount++] = y;
        return this;
    }

    /**
     * Cubic curve with control points {@code (c1x, c1y)} and {@code (c2x, c2y)}
     * ending at {@code (x, y)}.
     */
    public PathBuilder cubicTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
        append(VERB_CUBIC, c1x, c1y);
        points = growPoints(points, pointCount + 4);
        points[pointCount++] = c2x;
        points[pointCount++] = c2y;
        points[pointCount++] = x;
        points[pointCount++] = y;
        return this;
    }

    /** Close the current subpath. */
    public PathBuilder closePath() {
        // The NaN arguments are never stored, because append skips points for VERB_CLOSE.
        return append(VERB_CLOSE, Float.NaN, Float.NaN);
    }

    /** Set the fill rule. {@code true} → even-odd; {@code false} → nonzero winding. */
    public PathBuilder setEvenOdd(boolean evenOdd) {
        this.evenOdd = evenOdd;
        releaseNativePath();
        return this;
    }

    /** Reset to an empty recording. Cached native handle is released. */
    public PathBuilder reset() {
        // Only the counts are cleared. The arrays keep their capacity, and later appends overwrite
        // the old values. The fill rule is kept.
        this.verbCount = 0;
        this.pointCount = 0;
        releaseNativePath();
        return this;
    }

    // Accessors

    /** Number of entries in the verb array. */
    public int getVerbCount() {
        return verbCount;
    }

    /**
     * Read the verb at {@code index}.
     */
    public int getVerb(int index) {
        // Only indexes below getVerbCount() hold recorded verbs.
        return verbs[index];
    }

    /** Read a point coordinate (flat {@code x, y, x, y, ...} indexing). */
    public float getPoint(int index) {
        // Point i has its x at 2i and its y at 2i+1. How many floats each verb uses follows from
        // the verb sequence.
        return points[index];
    }

    /** Current fill rule. */
    public boolean isEvenOdd() {
        return evenOdd;
    }

    /**
     * The cached native path handle, or {@code null} if none is set.
     */
    @ApiStatus.Internal
    public @Nullable AutoCloseable getNativePath() {
        return nativePath;
    }

    /**
     * Assign the cached native path handle. Any previous handle
     * is closed first.
     */
    @ApiStatus.Internal
    public void setNativePath(@Nullable AutoCloseable nativePath) {
        // The previous handle is closed before the new one is stored. A stored handle is closed on
        // the next mutation or on close().
        releaseNativePath();
        this.nativePath = nativePath;
    }

    @Override
    public void close() {
        releaseNativePath();
    }

    // Internals

    private PathBuilder append(int verb, float x, float y) {
        verbs = growVerbs(verbs, verbCount + 1);
        verbs[verbCount++] = verb;
        if (verb != VERB_CLOSE) {
            points = growPoints(points, pointCount + 2);
            points[pointCount++] = x;
            points[pointCount++] = y;
        }
        releaseNativePath();
        return this;
    }

    private void releaseNativePath() {
        // The field is cleared before close(), so no handle stays cached even if close() throws.
        // Exceptions from close() are discarded.
        AutoCloseable old = nativePath;
        nativePath = null;
        if (old != null) {
            try {
                old.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static int[] growVerbs(int[] a, int needed) {
        if (needed <= a.length) {
            return a;
        }
        // Capacity at least doubles, so appends take amortized constant time. For example, 8 full
        // slots needing 9 grow to 16.
        return Arrays.copyOf(a, Math.max(needed, a.length * 2));
    }

    private static float[] growPoints(float[] a, int needed) {
        if (needed <= a.length) {
            return a;
        }
        // For example, 16 floats needing 18 grow to 32. A request larger than double the capacity
        // grows to exactly the needed size.
        return Arrays.copyOf(a, Math.max(needed, a.length * 2));
    }
}
