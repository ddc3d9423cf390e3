/*
 * Atlas slot entry for an item stack, keyed by model identity, that records whether the item is
 * animated and the scale it was stored with. It is never a static entry. Callers compare a new
 * scale with isScaleChanged and update it with setScale.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

public class ItemEntry extends SlotEntry<ModelIdentityKey> {

    private static final FeatherAssert ASSERTS = Assertions.forName("RdgItemEntry");

    private final class_1799 itemStack;
    private final boolean animated;
    private float scale;

    public ItemEntry(AtlasSlot slot, ModelIdentityKey identityKey, class_1799 itemStack, int allocationId, boolean animated, float scale) {
        super(slot, identityKey, allocationId);
        // super has already run with the slot. If ASSERTS.fail returns, the exception below still
        // rejects a null slot.
        if (slot == null) {
            ASSERTS.fail("slot cannot be null");
            throw new IllegalArgumentException("slot cannot be null");
        }
        this.itemStack = itemStack;
        this.animated = animated;
        this.scale = scale;
    }

    @Override
    public boolean hasItem() {
        // False when there is no stack or when method_7960 returns true.
        return itemStack != null && !itemStack.method_7960();
    }

    @Override
    public boolean isAnimated() {
        return animated;
    }

    @Override
    public boolean isStaticEntry() {
        return false;
    }

    public boolean isScaleChanged(float currentScale) {
        // Differences up to 0.001 count as unchanged: a stored 1.0 against 1.0005 gives false,
        // against 1.002 gives true.
        return Math.abs(scale - currentScale) > 0.001f;
    }

    @Override
    public String toString() {
        return "RdgItemEntry{key=" + getIdentityKey() +
                ", item=" + (itemStack != null ? itemStack.method_7909() : "null") +
                ", animated=" + animated +
                ", scale=" + scale +
                ", ready=" + isReady() + "}";
    }

    public class_1799 getItemStack() {
        return itemStack;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
