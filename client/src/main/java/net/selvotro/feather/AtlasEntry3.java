/*
 * Abstract atlas entry that tracks a movable allocation: reassign swaps in a new slot and
 * allocation id and flags the entry for update, and the slot-based getters read the current slot.
 * It also carries a render cost of at least one, an optional target object of any type, and a
 * failure flag that markReady clears.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public abstract class AtlasEntry3<K> extends AtlasEntry<K> {
    private int allocationId;
    /**
     * Kept apart from the slot handed to the superclass so that reassign can replace it; getSlot
     * returns this one.
     */
    private AtlasSlot slot2;
    private int cost = 1;
    /**
     * Volatile, so a flag set by markFailed on one thread is visible to readers on another.
     */
    private volatile boolean failed;
    @Nullable
    private Object target;

    protected AtlasEntry3(AtlasSlot slot, K identityKey, int allocationId) {
        super(slot, identityKey);
        this.slot2 = slot;
        this.allocationId = allocationId;
    }

    @Override
    public AtlasSlot getSlot() {
        return this.slot2;
    }

    /**
     * The page, slot index and UV getters read slot2, so they follow reassign.
     */
    @Override
    public int getPageIndex() {
        return this.slot2.getPageIndex();
    }

    @Override
    public int getSlotIndex() {
        return this.slot2.getSlotIndex();
    }

    @Override
    public float getU0() {
        return this.slot2.getU0();
    }

    @Override
    public float getV0() {
        return this.slot2.getV0();
    }

    @Override
    public float getU1() {
        return this.slot2.getU1();
    }

    @Override
    public float getV1() {
        return this.slot2.getV1();
    }

    public void reassign(int newAllocationId, AtlasSlot newSlot) {
        this.allocationId = newAllocationId;
        this.slot2 = newSlot;
        this.markNeedsUpdate();
    }

    public int getAllocationId() {
        return this.allocationId;
    }

    public int getCost() {
        return this.cost;
    }

    public void setCost(int cost) {
        // Clamped to a minimum of one: setCost(0) and setCost(-5) both store 1.
        this.cost = Math.max(1, cost);
    }

    @Nullable
    public <T> T getTarget() {
        // Unchecked cast: the caller picks T, and a mismatched type only fails where the result is
        // used as T.
        return (T) this.target;
    }

    public void setTarget(@Nullable Object target) {
        this.target = target;
    }

    public void clearTarget() {
        this.target = null;
    }

    public boolean isAllocated() {
        // A negative allocation id marks the entry as not allocated; zero counts as allocated.
        return this.allocationId >= 0;
    }

    /**
     * Whether the last render of this entry failed; a later successful render clears it.
     */
    public boolean isFailed() {
        return this.failed;
    }

    public void markFailed() {
        this.failed = true;
    }

    @Override
    public synchronized void markReady() {
        super.markReady();
        this.failed = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key=" + getIdentityKey() +
                ", allocId=" + this.allocationId +
                ", ready=" + this.isReady() +
                ", cost=" + this.cost +
                "}";
    }
}
