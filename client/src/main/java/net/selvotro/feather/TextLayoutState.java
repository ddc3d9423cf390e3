package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Per-node mutable layout state, holding the active draw command list and a
 * reusable spare list for the next rebuild.
 */
public final class TextLayoutState implements AutoCloseable {

    /**
     * Shared empty list used while the state is closed.
     */
    private static final DrawCommandList EMPTY_LIST = new DrawCommandList();

    /**
     * The command list currently in use for this node.
     */
    DrawCommandList activeList = new DrawCommandList();

    /**
     * Reusable list carried over from the previous rebuild. Cleared on
     * {@link #close()}.
     */
    @Nullable
    private DrawCommandList spareList;

    /**
     * NaN marks the bounds as unset; every comparison with NaN is false, so test with Float.isNaN.
     */
    float minX = Float.NaN;
    float minY = Float.NaN;

    boolean dirty = true;

    boolean pending = true;

    boolean visible;

    /**
     * Earliest deadline recorded; {@link Long#MAX_VALUE} means none.
     */
    long deadlineMillis = Long.MAX_VALUE;

    @Nullable
    FlowCompositor.Layer hover;

    int hoverRunStart;

    int hoverRunCount;

    long uploadStamp = -1L;
    int runCount;
    boolean closed;
    boolean layoutValid;
    float boundsLeft;
    float boundsTop;
    float boundsRight;
    float boundsBottom;
    float offsetX;
    float offsetY;
    float scale;
    boolean triangleMode;
    @Nullable
    SceneNode startNode;
    @Nullable
    SceneNode endNode;
    float @Nullable [] quadPath;
    @Nullable
    CornerRadii cornerRadii;
    boolean flagged;
    long flagGeneration = -1;
    long treeGeneration = -1;
    float charSpacing;
    boolean cascadeMode;
    SceneNode[] glyphs = new SceneNode[0];
    int cachedVersion = -1;
    int cachedCount = -1;

    /**
     * Marks this node as needing a rebuild.
     */
    public void markPending() {
        this.pending = true;
    }

    /**
     * Marks this node's command list dirty.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Keeps the earliest of the recorded deadline and {@code millis}.
     */
    public void setDeadline(long millis) {
        // Recording 500 then 300 keeps 300; a later 800 still keeps 300.
        this.deadlineMillis = Math.min(this.deadlineMillis, millis);
    }

    public boolean isFlagged() {
        return flagged;
    }

    public DrawCommandList getActiveList() {
        return activeList;
    }

    /**
     * Hands out the reusable spare list for the next rebuild, cleared, or a
     * new list when there is no spare.
     */
    DrawCommandList takeSpareList() {
        // The spare is handed out once and cleared before reuse.
        DrawCommandList list = this.spareList;
        if (list == null) {
            return new DrawCommandList();
        }
        this.spareList = null;
        list.clear();
        return list;
    }

    /**
     * Installs {@code list} as the active list and keeps the previous one as
     * the next rebuild's spare, unless it is the shared {@link #EMPTY_LIST}.
     */
    void recycleList(DrawCommandList list) {
        // The old active list becomes the spare and is cleared by the next takeSpareList, so
        // nothing may keep drawing from it afterwards. The shared EMPTY_LIST is never kept, so it
        // is never cleared.
        this.spareList = activeList == EMPTY_LIST ? null : activeList;
        this.activeList = list;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Drops the drawing data and resets the bounds.
     */
    @Override
    public void close() {
        // After this the shared empty list is active, and the next recycleList discards it instead
        // of keeping it as the spare. Deadline, hover and generation fields are left as they were.
        this.activeList = EMPTY_LIST;
        this.spareList = null;
        this.minX = Float.NaN;
        this.minY = Float.NaN;
        this.dirty = true;
        this.closed = false;
    }
}
