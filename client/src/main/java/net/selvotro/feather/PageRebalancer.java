/*
 * Moves entries off lightly used atlas pages onto fuller pages that still have room. planRebalance
 * only reads the packing strategy and the entry cache, and returns RelocationPlans. applyPlans
 * then allocates each entry's new slot, passes it to an EntryUpdater and releases the old
 * allocation. A plan can go stale between the two calls, so applyPlans checks each one again and
 * skips any that no longer match. hasSparsePages runs the sparse test on its own, without
 * planning.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

public class PageRebalancer<K, E extends SlotEntry<K>> {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("PageRebalancer");

    /**
     * A page whose occupancy is above zero and below this value is a source to move entries off.
     */
    public static final float DEFAULT_SPARSE_THRESHOLD = 0.3f;

    /**
     * A page below this value that is not sparse can receive entries.
     */
    public static final float DEFAULT_TARGET_THRESHOLD = 0.7f;

    private final float sparseThreshold;
    private final float targetThreshold;

    public PageRebalancer() {
        this(DEFAULT_SPARSE_THRESHOLD, DEFAULT_TARGET_THRESHOLD);
    }

    /**
     * Requires 0 < sparse < target <= 1. The defaults 0.3 and 0.7 pass, while 0.5 and 0.5 are
     * rejected.
     */
    public PageRebalancer(final float sparseThreshold, final float targetThreshold) {
        if (sparseThreshold <= 0.0f || sparseThreshold >= 1.0f) {
            throw new IllegalArgumentException("sparseThreshold must be in (0, 1)");
        }
        if (targetThreshold <= sparseThreshold || targetThreshold > 1.0f) {
            throw new IllegalArgumentException("targetThreshold must be in (sparseThreshold, 1]");
        }
        this.sparseThreshold = sparseThreshold;
        this.targetThreshold = targetThreshold;
    }

    public List<RelocationPlan<K>> planRebalance(List<AtlasPage> pages, MultiPagePackingStrategy packingStrategy, Map<K, E> entryCache) {
        // With one page or none, there is nowhere to move entries.
        if (pages.size() <= 1) {
            return Collections.emptyList();
        }

        List<PageAnalysis> analyses = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // Analyses are added in page order, so analyses.get(p) later returns page p's
            // analysis.
            analyses.add(analyzePage(i, packingStrategy));
        }

        // An empty page, with occupancy 0, is never sparse because there is nothing to move off
        // it.
        List<Integer> sparsePages = analyses.stream()
                .filter(a -> a.utilization < sparseThreshold && a.utilization > 0.0f)
                .map(a -> a.pageIndex)
                .collect(Collectors.toList());

        if (sparsePages.isEmpty()) {
            LOGGER.debug("No sparse pages found (threshold={})", sparseThreshold);
            return Collections.emptyList();
        }

        // The fullest candidates come first. With occupancies 0.1, 0.5, 0.8 and 0.0, page 0 is
        // sparse and page 2 is too full. The targets are page 1 and then page 3, so the empty page
        // comes last.
        List<Integer> targetPages = analyses.stream()
                .filter(a -> a.utilization < targetThreshold && !sparsePages.contains(a.pageIndex))
                .map(a -> a.pageIndex)
                .sorted(Comparator.comparingDouble((Integer p) -> analyses.get(p).utilization).reversed())
                .collect(Collectors.toList());

        if (targetPages.isEmpty()) {
            LOGGER.debug("No target pages available for rebalancing");
            return Collections.emptyList();
        }

        List<RelocationPlan<K>> plans = new ArrayList<>();

        for (Integer sparsePageIndex : sparsePages) {
            // Scans the whole cache for each sparse page and keeps the entries whose encoded
            // allocation id decodes to that page. They are sorted largest area first, so big slots
            // claim target space before small ones.
            List<E> entriesOnPage = entryCache.values().stream()
                    .filter(entry -> PagedAllocation.decodePageIndex(entry.getAllocationId()) == sparsePageIndex)
                    .sorted(Comparator.comparingInt((E entry) -> entry.getSlot().getWidth() * entry.getSlot().getHeight()).reversed())
                    .collect(Collectors.toList());

            for (E entry : entriesOnPage) {
                final int width = entry.getSlot().getWidth();
                int height = entry.getSlot().getHeight();

                // Each entry goes to the first target, in fullest-first order, that can fit it. An
                // entry that fits nowhere gets no plan and stays where it is.
                for (Integer targetPageIndex : targetPages) {
                    // Nothing is allocated while planning, so later plans don't account for space
                    // that earlier plans will take. applyPlans skips any plan whose allocation
                    // fails.
                    if (packingStrategy.canFitOnPage(targetPageIndex, width, height)) {
                        plans.add(new RelocationPlan<>(
                                entry.getIdentityKey(),
                                entry.getAllocationId(),
                                sparsePageIndex,
                                targetPageIndex,
                                width,
                                height
                        ));
                        break;
                    }
                }
            }
        }

        LOGGER.debug("Created {} relocation plans from {} sparse pages", plans.size(), sparsePages.size());
        return plans;
    }

    public DefragmentationResult applyPlans(
            List<RelocationPlan<K>> plans,
            MultiPagePackingStrategy packingStrategy,
            Map<K, E> entryCache,
            EntryUpdater<K, E> entryUpdater
    ) {
        if (plans.isEmpty()) {
            return DefragmentationResult.empty();
        }

        // Taken before any move, for the before and after figures in the log and the result.
        final float utilizationBefore = packingStrategy.getUtilization();
        final Map<Integer, Integer> relocations = new HashMap<>();
        int entriesRelocated = 0;

        for (RelocationPlan<K> plan : plans) {
            // An entry removed from the cache since planning is skipped with a warning.
            E entry = entryCache.get(plan.getKey());
            if (entry == null) {
                LOGGER.warn("Entry for key {} not found during rebalancing", plan.getKey());
                continue;
            }

            // A changed allocation id means the entry was reallocated after planning, so the
            // plan's old id no longer belongs to it.
            if (entry.getAllocationId() != plan.getOldAllocationId()) {
                LOGGER.debug("Entry {} allocation changed during planning, skipping", plan.getKey());
                continue;
            }

            AtlasStats.PackedRect newAlloc = packingStrategy.getPage(plan.getTargetPageIndex())
                    .allocate(plan.getWidth(), plan.getHeight());

            if (newAlloc == null) {
                LOGGER.debug("Could not allocate {}x{} on page {} for {}",
                        plan.getWidth(), plan.getHeight(), plan.getTargetPageIndex(), plan.getKey());
                continue;
            }

            // Packs the target page and the in-page id into one id, which decodePageIndex reads
            // back.
            final int newEncodedId = PagedAllocation.encodeId(plan.getTargetPageIndex(), newAlloc.getId());

            // The entry is pointed at its new slot before the old one is released, so it never
            // refers to freed space.
            entryUpdater.updateAllocationId(entry, newEncodedId, plan.getTargetPageIndex(), newAlloc);

            packingStrategy.release(plan.getOldAllocationId());

            // Maps each old encoded id to its new one and is returned in the result.
            relocations.put(plan.getOldAllocationId(), newEncodedId);
            entriesRelocated++;
        }

        float utilizationAfter = packingStrategy.getUtilization();
        // Utilization is logged as a percentage with one decimal, so 0.456 prints as 45.6.
        LOGGER.info("Rebalanced {} entries, utilization {}% → {}%",
                entriesRelocated, String.format("%.1f", utilizationBefore * 100), String.format("%.1f", utilizationAfter * 100));

        return new DefragmentationResult(
                relocations,
                entriesRelocated,
                0,
                utilizationBefore,
                utilizationAfter
        );
    }

    /**
     * Applies the same sparse test as planRebalance, using only page occupancy.
     */
    public boolean hasSparsePages(List<AtlasPage> pages, MultiPagePackingStrategy packingStrategy) {
        if (pages.size() <= 1) {
            return false;
        }

        int sparseCount = 0;
        for (int i = 0; i < pages.size(); i++) {
            final float utilization = packingStrategy.getPageOccupancy(i);
            if (utilization < sparseThreshold && utilization > 0.0f) {
                sparseCount++;
            }
        }

        return sparseCount > 0;
    }

    /**
     * A snapshot of one page. A null page size becomes 0 by 0.
     */
    private PageAnalysis analyzePage(int pageIndex, MultiPagePackingStrategy packingStrategy) {
        float utilization = packingStrategy.getPageOccupancy(pageIndex);
        int allocations = packingStrategy.getPageAllocationCount(pageIndex);
        int[] dims = packingStrategy.getPageSize(pageIndex);
        int width = dims != null ? dims[0] : 0;
        int height = dims != null ? dims[1] : 0;

        return new PageAnalysis(pageIndex, utilization, allocations, width, height);
    }

    static class PageAnalysis {
        final int pageIndex;
        final float utilization;
        final int allocationCount;
        final int width;
        final int height;

        PageAnalysis(int pageIndex, float utilization, int allocationCount, int width, int height) {
            this.pageIndex = pageIndex;
            this.utilization = utilization;
            this.allocationCount = allocationCount;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * An immutable record of one planned move. oldAllocationId serves both as the staleness check
     * and as the allocation released when the move is applied.
     */
    public static final class RelocationPlan<K> {
        private final K key;
        private final int oldAllocationId;
        private final int sourcePageIndex;
        private final int targetPageIndex;
        private final int width;
        private final int height;

        public RelocationPlan(K key, int oldAllocationId, int sourcePageIndex, int targetPageIndex, int width, int height) {
            this.key = key;
            this.oldAllocationId = oldAllocationId;
            this.sourcePageIndex = sourcePageIndex;
            this.targetPageIndex = targetPageIndex;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "RelocationPlan{" +
                    "key=" + key +
                    ", page=" + sourcePageIndex + "→" + targetPageIndex +
                    ", size=" + width + "x" + height + '}';
        }

        public K getKey() {
            return key;
        }

        public int getOldAllocationId() {
            return oldAllocationId;
        }

        public int getSourcePageIndex() {
            return sourcePageIndex;
        }

        public int getTargetPageIndex() {
            return targetPageIndex;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Called by applyPlans with the new encoded id, page and rectangle, before the old allocation
     * is released.
     */
    @FunctionalInterface
    public interface EntryUpdater<K, E extends SlotEntry<K>> {
        void updateAllocationId(E entry, int newEncodedId, int newPageIndex, AtlasStats.PackedRect newAllocation);
    }
}
