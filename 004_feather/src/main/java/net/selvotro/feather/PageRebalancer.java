package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

import org.apache.logging.log4j.Logger;

/**
 * Defragments sparse pages by relocating entries to better-packed pages.
 * <p>
 * Identifies sparse pages (utilization below threshold), plans relocations
 * to fuller pages, then executes the moves.
 * </p>
 * 
 * @param <K> Cache entry key type
 * @param <E> Cache entry type
 * 
 * @see MultiPagePackingStrategy
 * @see CacheEntry
 */
public class PageRebalancer<K, E extends CacheEntry<K>> {

    private static final Logger logger = DevLog.getLogger("PageRebalancer");
    
    /** Pages below 30% utilization are candidates for relocation */
    public static final float DEFAULT_SPARSE_THRESHOLD = 0.30f;
    /**
     * Pages below 70% utilization can receive relocated entries.
     */
    public static final float DEFAULT_TARGET_THRESHOLD = 0.70f;
    
    private final float sparseThreshold;
    private final float targetThreshold;
    
    /**
     * Constructs a PageRebalancer with default thresholds.
     */
    public PageRebalancer() {
        this(DEFAULT_SPARSE_THRESHOLD, DEFAULT_TARGET_THRESHOLD);
    }
    
    /**
     * Constructs a PageRebalancer with custom thresholds.
     * 
     * @param sparseThreshold  pages below this fraction are sparse
     * @param targetThreshold  pages below this fraction can receive entries
     */
    public PageRebalancer(float sparseThreshold, float targetThreshold) {
        // Sparse must lie strictly between 0 and 1. Target must be above sparse and at most 1:
        // (0.3, 0.7) passes, (0.5, 0.5) throws.
        if (sparseThreshold <= 0 || sparseThreshold >= 1) {
            throw new IllegalArgumentException("sparseThreshold must be in (0, 1)");
        }
        if (targetThreshold <= sparseThreshold || targetThreshold > 1) {
            throw new IllegalArgumentException("targetThreshold must be in (sparseThreshold, 1]");
        }
        this.sparseThreshold = sparseThreshold;
        this.targetThreshold = targetThreshold;
    }
    
    /**
     * Identifies sparse pages and plans entry relocations.
     * <p>
     * Takes the entries on sparse pages, largest first, and matches them to
     * underfilled target pages. Does not execute moves - returns plans.
     * </p>
     * 
     * @param pages     current page list
     * @param strategy  packing strategy with page tracking
     * @param entries   map of all cache entries for analysis
     * @return relocation plans (empty if no rebalancing needed)
     */
    public List<RelocationPlan<K>> planRelocations(
        List<AtlasPage> pages,
        MultiPagePackingStrategy strategy,
        Map<K, E> entries) {
        
        // With zero or one page there is nowhere to move entries.
        if (pages.size() <= 1) {
            return Collections.emptyList();
        }
        
        List<PageStats> stats = new ArrayList<>();
        
        // stats is indexed by page, so stats.get(i) in the target sort returns page i.
        for (int i = 0; i < pages.size(); i++) {
            stats.add(analyzePage(i, strategy));
        }
        
        // Pages at 0 are skipped because they hold nothing to move.
        List<Integer> sparsePages = stats.stream()
            .filter(s -> s.utilization < sparseThreshold && s.utilization > 0)
            .map(s -> s.pageIndex)
            .collect(Collectors.toList());
        
        if (sparsePages.isEmpty()) {
            logger.debug("No sparse pages found (threshold={})", sparseThreshold);
            return Collections.emptyList();
        }
        
        // Sparse pages never receive entries. Targets are ordered fullest first, so entries go to
        // the most-used page that still fits them.
        List<Integer> targetPages = stats.stream()
            .filter(s -> s.utilization < targetThreshold && !sparsePages.contains(s.pageIndex))
            .map(s -> s.pageIndex)
            .sorted(Comparator.comparingDouble((Integer i) -> stats.get(i).utilization).reversed())
            .collect(Collectors.toList());
        
        if (targetPages.isEmpty()) {
            logger.debug("No target pages available for rebalancing");
            return Collections.emptyList();
        }
        
        List<RelocationPlan<K>> plans = new ArrayList<>();
        
        for (Integer sourcePageIdx : sparsePages) {
            // The page is recovered from the packed allocation ID. The largest areas come first,
            // while targets still have the most room.
            List<E> pageEntries = entries.values().stream()
                .filter(e -> PagedAllocation.unpackPage(e.getAllocId()) == sourcePageIdx)
                .sorted(Comparator.comparingInt((E e) -> 
                    e.getSlot().getWidth() * e.getSlot().getHeight()).reversed())
                .collect(Collectors.toList());
            
            for (E entry : pageEntries) {
                int width = entry.getSlot().getWidth();
                int height = entry.getSlot().getHeight();
                
                for (Integer targetPageIdx : targetPages) {
                    // canFit reserves nothing, so several plans may count on the same free area.
                    // applyRelocations allocates for real and skips plans that no longer fit.
                    if (strategy.canFit(targetPageIdx, width, height)) {
                        plans.add(new RelocationPlan<>(
                            entry.getKey(),
                            entry.getAllocId(),
                            sourcePageIdx,
                            targetPageIdx,
                            width,
                            height
                        ));
                        // The first fitting target wins. An entry that fits nowhere gets no plan
                        // and stays where it is.
                        break;
                    }
                }
            }
        }
        
        logger.debug("Created {} relocation plans from {} sparse pages", plans.size(), sparsePages.size());
        
        return plans;
    }
    
    /**
     * Executes planned relocations by updating allocations.
     * <p>
     * Releases allocations on source pages and creates new ones on target pages.
     * </p>
     * 
     * @param plans      relocation plans from {@link #planRelocations}
     * @param strategy   packing strategy (source allocations released here)
     * @param entries    cache entries to update with new allocation IDs
     * @param updater    callback to update each entry's allocation ID
     * @return defragmentation statistics
     */
    public DefragResult applyRelocations(
        List<RelocationPlan<K>> plans,
        MultiPagePackingStrategy strategy,
        Map<K, E> entries,
        AllocationUpdater<K, E> updater) {
        
        // Returns before reading occupancy, so an empty plan list has no side effects.
        if (plans.isEmpty()) {
            return DefragResult.noOp();
        }
        
        float utilizationBefore = strategy.getOccupancy();
        Map<Integer, Integer> remapped = new HashMap<>();
        int entriesRelocated = 0;
        
        for (RelocationPlan<K> plan : plans) {
            E entry = entries.get(plan.getKey());
            if (entry == null) {
                logger.warn("Entry for key {} not found during rebalancing", plan.getKey());
                continue;
            }
            
            // A plan is stale if the entry's allocation changed after planning, so it is skipped.
            if (entry.getAllocId() != plan.getOldAllocationId()) {
                logger.debug("Entry {} allocation changed during planning, skipping", plan.getKey());
                continue;
            }
            
            AtlasPage targetPage = strategy.getPage(plan.getTargetPage());
            AtlasPacker.Allocation newAlloc = targetPage.findAllocation(
                plan.getWidth(), plan.getHeight()
            );
            
            if (newAlloc == null) {
                logger.debug("Could not allocate {}x{} on page {} for {}",
                    plan.getWidth(), plan.getHeight(), plan.getTargetPage(), plan.getKey());
                continue;
            }
            
            // Packs the page index with the in-page ID; PagedAllocation.unpackPage recovers the
            // page.
            int newAllocId = PagedAllocation.packId(plan.getTargetPage(), newAlloc.getId());
            // The new allocation is recorded before the old one is released, so the entry never
            // refers to a freed slot. If allocation failed above, the old one is kept.
            updater.updateAllocationId(entry, newAllocId, plan.getTargetPage(), newAlloc);
            
            strategy.release(plan.getOldAllocationId());
            
            // Maps old packed IDs to new ones so callers can redirect anything still holding the
            // old ID.
            remapped.put(plan.getOldAllocationId(), newAllocId);
            entriesRelocated++;
        }
        
        float utilizationAfter = strategy.getOccupancy();
        
        logger.info("Rebalanced {} entries, utilization {}% → {}%",
            entriesRelocated,
            String.format("%.1f", utilizationBefore * 100),
            String.format("%.1f", utilizationAfter * 100));
        
        return new DefragResult(
            remapped,
            entriesRelocated,
            0,
            utilizationBefore,
            utilizationAfter
        );
    }
    
    /**
     * Returns whether any pages are sparse enough to benefit from rebalancing.
     *
     * @param pages    current page list
     * @param strategy packing strategy
     * @return true if sparse pages exist
     */
    public boolean hasSparsePages(List<AtlasPage> pages, MultiPagePackingStrategy strategy) {
        // Uses the same sparse test as planRelocations but checks no targets, so true does not
        // guarantee any plans.
        if (pages.size() <= 1) {
            return false;
        }
        
        int sparseCount = 0;
        for (int i = 0; i < pages.size(); i++) {
            float utilization = strategy.getPageUsage(i);
            if (utilization < sparseThreshold && utilization > 0) {
                sparseCount++;
            }
        }
        
        return sparseCount > 0;
    }
    
    private PageStats analyzePage(int pageIndex, MultiPagePackingStrategy strategy) {
        float utilization = strategy.getPageUsage(pageIndex);
        int allocCount = strategy.getPageAllocated(pageIndex);
        int[] pageSize = strategy.getPageSize(pageIndex);
        // A null page size gives 0 by 0.
        int largestFreeWidth = pageSize != null ? pageSize[0] : 0;
        int largestFreeHeight = pageSize != null ? pageSize[1] : 0;
        
        return new PageStats(pageIndex, utilization, allocCount, largestFreeWidth, largestFreeHeight);
    }
    
    /**
     * A planned relocation of a cache entry from one page to another.
     * 
     * @param <K> Cache entry key type
     */
    @Getter
    public static final class RelocationPlan<K> {
        private final K key;
        /**
         * Packed ID, compared with the entry's current ID before the move.
         */
        private final int oldAllocationId;
        private final int sourcePage;
        private final int targetPage;
        private final int width;
        private final int height;
        
        public RelocationPlan(K key, int oldAllocationId, int sourcePage, int targetPage, int width, int height) {
            this.key = key;
            this.oldAllocationId = oldAllocationId;
            this.sourcePage = sourcePage;
            this.targetPage = targetPage;
            this.width = width;
            this.height = height;
        }
        
        // Lombok generates: getKey(), getOldAllocationId(), getSourcePage(), etc.
        
        @Override
        public String toString() {
            return "RelocationPlan{key=" + key + 
                   ", page=" + sourcePage + "→" + targetPage + 
                   ", size=" + width + "x" + height + "}";
        }
    }
    
    /** Statistics about a single page's utilization. */
    static class PageStats {
        final int pageIndex;
        final float utilization;
        final int allocationCount;
        final int largestFreeWidth;
        final int largestFreeHeight;
        
        PageStats(int pageIndex, float utilization, int allocationCount, 
                  int largestFreeWidth, int largestFreeHeight) {
            this.pageIndex = pageIndex;
            this.utilization = utilization;
            this.allocationCount = allocationCount;
            this.largestFreeWidth = largestFreeWidth;
            this.largestFreeHeight = largestFreeHeight;
        }
    }
    
    /**
     * Callback to update a cache entry's allocation ID after relocation.
     * 
     * @param <K> Cache entry key type
     * @param <E> Cache entry type
     */
    @FunctionalInterface
    public interface AllocationUpdater<K, E extends CacheEntry<K>> {
        /**
         * Called before the old allocation is released. It must store newPackedId on the entry,
         * because later checks compare getAllocId() with plan IDs.
         */
        void updateAllocationId(E entry, int newPackedId, int newPage, AtlasPacker.Allocation newAlloc);
    }
}
