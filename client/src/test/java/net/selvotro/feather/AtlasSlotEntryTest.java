package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Render-graph atlas entries: where an entry points after it moves to another slot, and what a
 * handle reports about its load.
 */
class AtlasSlotEntryTest {

    private static <K> SlotEntry<K> entryAt(AtlasSlot slot, K key) {
        return new SlotEntry<>(slot, key, 1) {
        };
    }

    @Test
    void reassignedEntryReportsItsNewSlot() {
        SlotEntry<String> entry = entryAt(new AtlasSlot(0, 3, 0, 0, 16, 16, 256, 256), "stone");

        entry.reassign(2, new AtlasSlot(1, 7, 32, 0, 16, 16, 256, 256));

        assertEquals(1, entry.getPageIndex());
        assertEquals(7, entry.getSlotIndex());
        assertEquals(entry.getSlot().getSlotIndex(), entry.getSlotIndex());
    }

    @Test
    void entityHandleIsLoadedOnlyAfterASuccessfulRender() {
        SlotEntry<Integer> entry = entryAt(new AtlasSlot(0, 0, 0, 0, 64, 64, 256, 256), 42);
        EntityHandle handle = new EntityHandle(new AtlasHandle<>(entry, null, 0), null);
        assertFalse(handle.isLoaded());

        entry.markReady();
        assertTrue(handle.isLoaded());

        entry.markFailed();
        assertFalse(handle.isLoaded());
    }
}
