package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The cost-aware and the priority eviction policies: an access keeps a key, a removal drops it.
 */
class TtlCostCacheTest {

    @Test
    void accessKeepsTheKeyAndRemoveDropsIt() {
        TtlCostCache<String> cache = new TtlCostCache<>(10_000);
        cache.put("a", 4);
        cache.put("b", 4);

        cache.recordAccess("a");
        assertTrue(cache.contains("a"));
        assertEquals(2, cache.size());

        cache.remove("b");
        assertFalse(cache.contains("b"));
        assertEquals(1, cache.size());
    }

    @Test
    void thePriorityPolicyStillEvictsAnAccessedKeyAndNoRemovedOne() {
        PriorityEvictionCache<String> cache = new PriorityEvictionCache<>();
        cache.putWithPriority("a", 0);

        cache.recordAccess("a");
        assertEquals("a", cache.evict());

        cache.remove("a");
        assertNull(cache.evict());
    }
}
