/*
 * Atlas cache entry for an item stack, keyed by model identity, holding the stack, an animation
 * flag and a mutable scale. load reports success only when a stack is present and method_7960
 * returns false.
 */
package net.selvotro.feather;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_1799;

public class ItemEntry extends CacheEntry<ModelIdentityKey> {

    private static final NamedPreconditions LOGGER = FeatherLoggers.assertThat("RdgItemEntry");
    @Getter
    private final class_1799 itemStack;
    private final boolean animated;
    @Getter
    @Setter
    private float scale;

    public ItemEntry(final AtlasSlot slot, final ModelIdentityKey identityKey, class_1799 itemStack, int generation, boolean animated, float scale) {
        super(slot, identityKey, generation);
        // The null check runs after the super constructor has already received the slot. A null
        // slot is logged and then rejected with IllegalArgumentException.
        if (slot == null) {
            LOGGER.log("slot cannot be null");
            throw new IllegalArgumentException("slot cannot be null");
        } else {
          this.itemStack = itemStack;
          this.animated = animated;
          this.scale = scale;
        }
    }

    @Override
    public boolean load() {
        return itemStack != null && !itemStack.method_7960();
    }

    @Override
    public boolean isAnimated() {
        return this.animated;
    }

    @Override
    public boolean isLoadedCheck() {
        // Always false, whatever the stack.
        return false;
    }

    public boolean hasScaleChanged(float currentScale) {
        // Differences up to 0.001 count as equal. So 1.0 against 1.0005 is unchanged, while 1.0
        // against 1.002 counts as changed.
        return Math.abs(this.scale - currentScale) > 0.001F;
    }

    @Override
    public String toString() {
        String itemName = this.itemStack != null ? this.itemStack.method_7909().toString() : "null";
        return "RdgItemEntry{key=" + String.valueOf(this.getIdentityKey()) + ", item=" + itemName + ", animated=" + this.animated + ", scale=" + this.scale + ", ready=" + this.isReady() + "}";
    }
}
