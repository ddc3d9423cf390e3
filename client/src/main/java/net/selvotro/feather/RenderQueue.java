/*
 * Collects, for one compositing family, a depth-first snapshot of scene nodes into parallel
 * per-node arrays indexed 0 to count - 1, with four-float slots per node in imageMasks and bounds.
 * collectNodes appends from count, so reset must run before a new snapshot, and ensureCapacity
 * grows all the per-node arrays together. containsSegment, intersects and getImageMask then answer
 * queries for one index.
 */
package net.selvotro.feather;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Flat snapshot of the nodes of one compositing family, stored in paint order in parallel arrays.
 */
final class RenderQueue {
    static final float NAN_VALUE = 0.0f / 0.0f;

    final int kind;
    float left;
    float top;
    float right;
    float bottom;
    int count;
    SceneNode[] nodes = new SceneNode[16];
    float[] nodeX = new float[16];
    float[] nodeY = new float[16];
    float[] nodeWidth = new float[16];
    float[] nodeHeight = new float[16];
    float[] layerAlphas = new float[16];
    FlowTransform[] transforms = new FlowTransform[16];
    boolean[] visibleFlags = new boolean[16];
    int[] layerIndices = new int[16];
    DrawCommandList[] clipRegions = new DrawCommandList[16];
    // Per-node image-mask quad, four floats per node; NaN in the first slot marks a node without a mask.
    float[] imageMasks = new float[64];
    // Source of each node's image mask, or null when it has none.
    CornerRadii[] imageMaskSources = new CornerRadii[16];
    float[] bounds = new float[64]; // cached {minX,minY,maxX,maxY} per node as float4
    /**
     * Hold the layout state's hoverRunStart and hoverRunCount; containsSegment treats them as an
     * inclusive range, e.g. 3 and 5 accept segments 3, 4 and 5.
     */
    int[] segmentMin = new int[16];
    int[] segmentMax = new int[16];
    int[] subtreeEnds = new int[16]; // prefix bound: indices [i, subtreeEnds[i]) are the node plus all descendants
    /**
     * Reset to -1 and 0 for each node collectNodes appends.
     */
    long[] lastFrames = new long[16];
    int[] visitCounts = new int[16];

    RenderQueue(int kind) {
        this.kind = kind;
    }

    /**
     * Appends the node and, depth-first in sorted child order, its descendants that belong to {@code family}.
     */
    void collectNodes(SceneNode node, FlowCompositor.Layer family, boolean layerRoot) {
        TextLayoutState state = node.getLayoutState();
        FlowCompositor.Layer own = state.hover;
        if (!state.closed || own == null || own.family != family) {
            return;
        }
        int index = this.count;
        // Grow before writing, so index is within every array.
        this.ensureCapacity(index + 1);
        this.count = index + 1;
        this.nodes[index] = node;
        this.nodeX[index] = node.getLeft();
        this.nodeY[index] = node.getTop();
        this.nodeWidth[index] = node.getLayoutWidth();
        this.nodeHeight[index] = node.getLayoutHeight();
        boolean composited = layerRoot && family.owner == node;
        // The family's owner at the top call, for layer kinds 2 and 4, gets alpha 1 and no
        // transform; every other node keeps its own opacity and transform, with an identity
        // transform stored as null.
        if (composited && (family.kind == 2 || family.kind == 4)) {
            this.layerAlphas[index] = 1.0f;
            this.transforms[index] = null;
        } else {
            this.layerAlphas[index] = FlowCompositor.getOpacity(node);
            FlowTransform nodeTransform = node.getTransform();
            this.transforms[index] = nodeTransform.isIdentity() ? null : nodeTransform;
        }
        this.visibleFlags[index] = FlowCompositor.isClipping(node);
        // A node draws only when its layout is not valid and its active list is not empty;
        // non-drawing nodes get layer index -1, no clip list and no mask.
        boolean draws = !state.layoutValid && state.activeList.size() > 0;
        this.layerIndices[index] = draws ? own.segment : -1;
        this.clipRegions[index] = draws ? state.activeList : null;
        float[] imageMask = state.quadPath;
        int base = index * 4;
        if (imageMask != null && draws) {
            System.arraycopy(imageMask, 0, this.imageMasks, base, 4);
            this.imageMaskSources[index] = state.cornerRadii;
        } else {
            // Only the first of the four slots is marked; getImageMask checks just that slot, so
            // the other three may hold stale values.
            this.imageMasks[base] = Float.NaN;
            this.imageMaskSources[index] = null;
        }
        this.bounds[base] = state.boundsLeft;
        this.bounds[base + 1] = state.boundsTop;
        this.bounds[base + 2] = state.boundsRight;
        this.bounds[base + 3] = state.boundsBottom;
        this.segmentMin[index] = state.hoverRunStart;
        this.segmentMax[index] = state.hoverRunCount;
        this.lastFrames[index] = -1L;
        this.visitCounts[index] = 0;
        int children = node.getChildCount();
        if (children > 0) {
            SceneNode[] order = ZOrderSorter.sortChildren(node);
            for (int i = 0; i < children; ++i) {
                // Children pass layerRoot false, so only the starting node can count as the
                // composited owner.
                this.collectNodes(order[i], family, false);
            }
        }
        this.subtreeEnds[index] = this.count;
    }

    void reset() {
        // Clear the populated reference slots so released nodes are not retained.
        Arrays.fill(this.nodes, 0, this.count, null);
        Arrays.fill(this.transforms, 0, this.count, null);
        Arrays.fill(this.clipRegions, 0, this.count, null);
        Arrays.fill(this.imageMaskSources, 0, this.count, null);
        this.count = 0;
        this.left = 0.0f;
        this.top = 0.0f;
        this.right = 0.0f;
        this.bottom = 0.0f;
    }

    boolean containsSegment(int i, int segment) {
        return segment >= this.segmentMin[i] && segment <= this.segmentMax[i];
    }

    /**
     * Strict comparisons: boxes that only share an edge do not intersect, e.g. node bounds
     * 0,0,10,10 against a query with left 10.
     */
    boolean intersects(int i, float left, float top, float right, float bottom) {
        int base = i * 4;
        return this.bounds[base] < right && this.bounds[base + 2] > left && this.bounds[base + 1] < bottom && this.bounds[base + 3] > top;
    }

    /**
     * Copies the node's stored image-mask quad into {@code out} and returns it, or returns {@code null} when the node
     * has no mask.
     */
    float @Nullable [] getImageMask(int i, float[] out) {
        int base = i * 4;
        // NaN marks a node without a mask.
        if (Float.isNaN(this.imageMasks[base])) {
            return null;
        }
        // out needs at least four elements; the same array is returned.
        System.arraycopy(this.imageMasks, base, out, 0, 4);
        return out;
    }

    /**
     * nodeX.length stands for the capacity of every array. Growth at least doubles: from 16,
     * needing 17 gives 32 per-node slots and 128 floats in imageMasks and bounds.
     */
    private void ensureCapacity(int needed) {
        if (needed <= this.nodeX.length) {
            return;
        }
        int size = Math.max(needed, this.nodeX.length * 2);
        this.nodes = Arrays.copyOf(this.nodes, size);
        this.nodeX = Arrays.copyOf(this.nodeX, size);
        this.nodeY = Arrays.copyOf(this.nodeY, size);
        this.nodeWidth = Arrays.copyOf(this.nodeWidth, size);
        this.nodeHeight = Arrays.copyOf(this.nodeHeight, size);
        this.layerAlphas = Arrays.copyOf(this.layerAlphas, size);
        this.transforms = Arrays.copyOf(this.transforms, size);
        this.visibleFlags = Arrays.copyOf(this.visibleFlags, size);
        this.layerIndices = Arrays.copyOf(this.layerIndices, size);
        this.clipRegions = Arrays.copyOf(this.clipRegions, size);
        this.imageMasks = Arrays.copyOf(this.imageMasks, size * 4);
        this.imageMaskSources = Arrays.copyOf(this.imageMaskSources, size);
        this.bounds = Arrays.copyOf(this.bounds, size * 4);
        this.segmentMin = Arrays.copyOf(this.segmentMin, size);
        this.segmentMax = Arrays.copyOf(this.segmentMax, size);
        this.subtreeEnds = Arrays.copyOf(this.subtreeEnds, size);
        this.lastFrames = Arrays.copyOf(this.lastFrames, size);
        this.visitCounts = Arrays.copyOf(this.visitCounts, size);
    }
}
