/*
 * Tracks at most one pending menu and one closed menu, each keyed by a snapshot id and a menu id.
 * openMenu starts an undismissed pending entry and drops any closed one. requestClose and
 * confirmClose mark the pending entry dismissed, and finishClose turns only an undismissed pending
 * entry into the closed record before clearing pending. consumeClosed reads that record once; the
 * remove and reset methods discard entries matching an id, or everything.
 */
package net.selvotro.feather;

public final class MenuSnapshotTracker {
    private PendingMenu pending;
    private ClosedMenu closed;

    public PendingMenu getPending() {
        return this.pending;
    }

    public ClosedMenu getClosed() {
        return this.closed;
    }

    public void openMenu(long snapshotId, int menuId) {
        this.pending = new PendingMenu(snapshotId, menuId, false);
        this.closed = null;
    }

    public void requestClose(long snapshotId, int menuId) {
        // This replaces any pending entry, even one for another menu, with a dismissed one, so a
        // later finishClose records no closed menu.
        this.pending = new PendingMenu(snapshotId, menuId, true);
    }

    public void confirmClose() {
        if (this.pending != null) {
            this.pending = new PendingMenu(this.pending.snapshotId(), this.pending.menuId(), true);
        }
    }

    public void cancelPending() {
        this.pending = null;
    }

    /**
     * Example: openMenu(7, 3) then finishClose() leaves closed = (7, 3); with requestClose(7, 3)
     * between them, closed stays null.
     */
    public void finishClose() {
        if (this.pending != null && !this.pending.isDismissed()) {
            this.closed = new ClosedMenu(this.pending.snapshotId(), this.pending.menuId());
        }

        this.pending = null;
    }

    /**
     * Both ids must match. A match clears the record, so a second call with the same ids returns
     * false.
     */
    public boolean consumeClosed(long snapshotId, int menuId) {
        if (this.closed != null && this.closed.snapshotId() == snapshotId && this.closed.menuId() == menuId) {
            this.closed = null;
            return true;
        } else {
            return false;
        }
    }

    public void removeMenu(int menuId) {
        if (this.pending != null && this.pending.menuId() == menuId) {
            this.pending = null;
        }

        if (this.closed != null && this.closed.menuId() == menuId) {
            this.closed = null;
        }

    }

    public void removeSnapshot(long snapshotId) {
        if (this.pending != null && this.pending.snapshotId() == snapshotId) {
            this.pending = null;
        }

        if (this.closed != null && this.closed.snapshotId() == snapshotId) {
            this.closed = null;
        }

    }

    public void reset() {
        this.pending = null;
        this.closed = null;
    }

    /**
     * isDismissed returns the same value as the generated dismissed() accessor.
     */
    public record PendingMenu(long snapshotId, int menuId, boolean dismissed) {
        public PendingMenu(final long snapshotId, final int menuId, final boolean dismissed) {
            this.snapshotId = snapshotId;
            this.menuId = menuId;
            this.dismissed = dismissed;
        }

        public long snapshotId() {
            return this.snapshotId;
        }

        public int menuId() {
            return this.menuId;
        }

        public boolean isDismissed() {
            return this.dismissed;
        }
    }

    public record ClosedMenu(long snapshotId, int menuId) {
        public ClosedMenu(final long snapshotId, final int menuId) {
            this.snapshotId = snapshotId;
            this.menuId = menuId;
        }

        public long snapshotId() {
            return this.snapshotId;
        }

        public int menuId() {
            return this.menuId;
        }
    }
}
