package net.selvotro.feather;

/**
 * Atlas entry of the render-graph atlases (items, entities). The subclass says what it holds;
 * an animated entry is redrawn every time, a persistent one is resident and never goes stale.
 */
public abstract class SlotEntry<K> extends AtlasEntry3<K> {

    protected SlotEntry(AtlasSlot slot, K identityKey, int allocationId) {
        super(slot, identityKey, allocationId);
    }

    public boolean hasItem() {
        return false;
    }

    public boolean isAnimated() {
        return false;
    }

    public boolean isStaticEntry() {
        return false;
    }

    public boolean isEntityAlive() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean isTransient() {
        return !isPersistent();
    }

    @Override
    public boolean isDirty() {
        return isAnimated();
    }

    @Override
    public boolean isResident() {
        return isPersistent();
    }
}
