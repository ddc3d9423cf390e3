package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Render-graph atlas entries: where an entry points after it moves to another slot.
 */
class AtlasSlotEntryTest {

    private static SlotEntry<String> entryAt(AtlasSlot slot) {
        return new SlotEntry<>(slot, "stone", 1) {
        };
    }

    @Test
    void reassignedEntryReportsItsNewSlot() {
        SlotEntry<String> entry = entryAt(new AtlasSlot(0, 3, 0, 0, 16, 16, 256, 256));

        entry.reassign(2, new AtlasSlot(1, 7, 32, 0, 16, 16, 256, 256));

        assertEquals(1, entry.getPageIndex());
        assertEquals(7, entry.getSlotIndex());
        assertEquals(entry.getSlot().getSlotIndex(), entry.getSlotIndex());
    }
}
