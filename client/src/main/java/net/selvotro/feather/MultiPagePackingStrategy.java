/*
 * Spreads rectangle allocations across a growing list of page strategies built by the factory, up
 * to maxPages. allocate tries the current page, then every other page, and only then adds a page,
 * and only if the request fits page 0's size; the page that succeeds becomes current. Page-local
 * results are rewritten through PagedAllocation so their IDs carry the page index, and release
 * decodes that index to reach the right page. allocationCount and currentPage are updated by
 * allocate, release and clear; page 0 is created in the constructor and is never removed.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.IntFunction;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Multi-page packing strategy supporting fixed-size pages.
 */
public class MultiPagePackingStrategy implements AtlasStats {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("MultiPagePackingStrategy");

    /**
     * Kept within [1, 4096] by the constructor, matching the page range PagedAllocation encodes into
     * allocation IDs.
     */
    private final int maxPages;
    /**
     * Called with the new page's index each time a page is added, including page 0 in the
     * constructor.
     */
    private final IntFunction<AtlasStats> strategyFactory;
    private final List<AtlasStats> pages;
    /**
     * Optional override reported by getAlgorithm; null falls back to page 0's algorithm.
     */
    private final PackingAlgorithm algorithm;

    // Tracking state
    private int currentPage = 0;
    /**
     * Incremented on each successful allocate and decremented on each successful release; clear
     * resets it to 0. getMaxWidth returns this count.
     */
    private int allocationCount = 0;


    public MultiPagePackingStrategy(int maxPages, IntFunction<AtlasStats> strategyFactory) {
        this(maxPages, strategyFactory, null);
    }


    /**
     * Rejects maxPages outside [1, 4096], then adds page 0 through the factory, so pages.get(0) is
     * valid for the lifetime of the object.
     */
    public MultiPagePackingStrategy(int maxPages, IntFunction<AtlasStats> strategyFactory, @Nullable PackingAlgorithm algorithm) {
        this.pages = new ArrayList<>();
        if (maxPages < 1) {
            throw new IllegalArgumentException("maxPages must be at least 1");
        }

        if (maxPages > 4096) {
            throw new IllegalArgumentException(
                    "maxPages (" + maxPages + ") exceeds encoding limit (4096)"
            );
        }


        this.maxPages = maxPages;
        this.strategyFactory = Objects.requireNonNull(strategyFactory, "strategyFactory required");
        this.algorithm = algorithm;

        // Create first page immediately
        this.addPage();
    }

    @Override
    @Nullable
    public PackedRect allocate(int width, int height) {
        // The current page is tried directly; the other pages are first checked with canFit before
        // allocate is called on them.
        var currentStrategy = this.pages.get(this.currentPage);

        // Try current page first
        var local = currentStrategy.allocate(width, height);
        if (local != null) {
            this.allocationCount++;
            return this.toGlobalAllocation(this.currentPage, local);
        }

        // If current page fails, try other existing pages
        for (int i = 0; i < this.pages.size(); i++) {
            if (i == this.currentPage) continue; // Already tried

            var pageStrategy = this.pages.get(i);
            if (pageStrategy.canFit(width, height)) {
                local = pageStrategy.allocate(width, height);
                if (local != null) {
                    this.allocationCount++;
                    // The page that succeeds becomes current, so the next allocate starts there.
                    this.currentPage = i;
                    return this.toGlobalAllocation(i, local);
                }
            }
        }

        // All pages full, create new page if allowed
        if (this.pages.size() < this.maxPages) {
            // A fresh page is made only when the request fits within page 0's width and height;
            // page 0's size is the bound for every new page.
            var firstPage = this.pages.get(0);
            if (width <= firstPage.getWidth() && height <= firstPage.getHeight()) {
                var newPageIndex = this.addPage();
                var newStrategy = this.pages.get(newPageIndex);
                local = newStrategy.allocate(width, height);

                if (local != null) {
                    this.allocationCount++;
                    this.currentPage = newPageIndex;
                    return this.toGlobalAllocation(newPageIndex, local);
                } else {
                    // Shouldn't happen if we checked bounds correctly
                    LOGGER.warn("Newly created page {} failed to allocate {}x{}, removing empty page", newPageIndex, width, height);
                    // If the new page still rejects the request, it is removed by index, so
                    // pages.size() returns to its earlier value and no empty trailing page
                    // remains.
                    this.pages.remove(newPageIndex);
                }
            } else {
                LOGGER.warn("Allocation {}x{} exceeds page dimensions {}x{}, cannot create new page", width, height, firstPage.getWidth(), firstPage.getHeight());
            }
        }


        // Reached when every page failed and either maxPages pages already exist or the request
        // exceeds page 0's size; the caller gets null.
        LOGGER.debug("Multi-page allocation failed: {}x{} (pages={}/{})", width, height, this.pages.size(), this.maxPages);
        return null;
    }

    @Override
    public boolean release(int allocationId) {
        // The ID carries the page index and local ID as encoded by PagedAllocation.withPage in
        // toGlobalAllocation.
        var pageIndex = PagedAllocation.decodePageIndex(allocationId);
        var localId = PagedAllocation.decodeLocalId(allocationId);

        // For an index outside the page list, nothing is released and false is returned;
        // allocationCount drops only when the page reports success.
        if (pageIndex < 0 || pageIndex >= this.pages.size()) {
            LOGGER.warn("Deallocate failed: invalid page index {} (have {} pages)", pageIndex, this.pages.size());
            return false;
        }

        var success = this.pages.get(pageIndex).release(localId);
        if (success) {
            this.allocationCount--;
        }
        return success;
    }

    @Override
    public void clear() {
        // Pages are kept and only emptied, so the page count, and with it the room left under
        // maxPages, is unchanged by clear.
        for (var strategy : this.pages) {
            strategy.clear();
        }
        this.allocationCount = 0;
        this.currentPage = 0;
    }

    @Override
    public float getUtilization() {
        if (this.pages.isEmpty()) return 0;

        // Gives an area-weighted mean: two 256x256 pages at 0.5 and 0.0 give 32768 used of 131072
        // total, so 0.25. Each page's used area is truncated to a long before summing.
        var totalArea = 0L;
        var usedArea = 0L;

        for (var strategy : this.pages) {
            var pageArea = (long) strategy.getWidth() * strategy.getHeight();
            totalArea += pageArea;
            usedArea += (long) (pageArea * strategy.getUtilization());
        }

        return totalArea == 0 ? 0 : (float) usedArea / totalArea;
    }

    @Override
    public int getMaxWidth() {
        // Returns the net number of live allocations made through this object, not a width.
        return this.allocationCount;
    }

    @Override
    public int getWidth() {
        // Width, height and max height all describe page 0.
        return this.pages.isEmpty() ? 0 : this.pages.get(0).getWidth();
    }

    @Override
    public int getHeight() {
        return this.pages.isEmpty() ? 0 : this.pages.get(0).getHeight();
    }

    @Override
    public int getMaxHeight() {
        return this.pages.isEmpty() ? 0 : this.pages.get(0).getMaxHeight();
    }

    @Override
    public boolean canFit(int width, int height) {
        // Check existing pages
        for (var strategy : this.pages) {
            // Returns true as soon as any existing page reports a fit, following the same fallback
            // order as allocate.
            if (strategy.canFit(width, height)) return true;
        }

        // Check if new page could fit
        if (this.pages.size() < this.maxPages) {
            // With room for another page, a fit means the size is within page 0's dimensions, the
            // same test allocate uses before adding a page.
            var firstPage = this.pages.get(0);
            return width <= firstPage.getWidth() && height <= firstPage.getHeight();
        }

        return false;
    }

    @Override
    public Collection<PackedRect> getAllocations() {
        List<PackedRect> allAllocations = new ArrayList<>();
        for (int pageIndex = 0; pageIndex < this.pages.size(); pageIndex++) {
            int finalPageIndex = pageIndex;
            // Each page's allocations are mapped to global form with their page index; the
            // returned view can't be modified.
            this.pages.get(pageIndex).getAllocations().stream()
                    .map(local -> this.toGlobalAllocation(finalPageIndex, local))
                    .forEach(allAllocations::add);
        }
        return Collections.unmodifiableCollection(allAllocations);
    }

    @Override
    public Map<Integer, PackedRect> getAllocationMap() {
        Map<Integer, PackedRect> relocations = new HashMap<>();
        for (int pageIndex = 0; pageIndex < this.pages.size(); pageIndex++) {
            var pageRelocations = this.pages.get(pageIndex).getAllocationMap();
            for (var entry : pageRelocations.entrySet()) {
                // Keys are page-local IDs re-encoded with the page index, so they match the IDs
                // allocate handed out; values are the page's new rectangles in global form.
                var oldEncodedId = PagedAllocation.encodeId(pageIndex, entry.getKey());
                var newAllocation = this.toGlobalAllocation(pageIndex, entry.getValue());
                relocations.put(oldEncodedId, newAllocation);
            }
        }
        return relocations;
    }

    @Override
    public boolean isRotationAllowed() {
        // Rotation support follows page 0, while supportsReuse below is true if any single page
        // supports reuse.
        return this.pages.isEmpty() || this.pages.get(0).isRotationAllowed();
    }

    @Override
    public boolean supportsReuse() {
        return this.pages.stream().anyMatch(AtlasStats::supportsReuse);
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        if (this.algorithm != null) {
            return this.algorithm;
        }
        // With no override, page 0's algorithm is reported; FIXED_GRID applies only to an empty
        // list.
        return this.pages.isEmpty() ? PackingAlgorithm.FIXED_GRID : this.pages.get(0).getAlgorithm();
    }

    public int getPageCount() {
        return this.pages.size();
    }


    public int getMaxPages() {
        return this.maxPages;
    }


    public int getCurrentPageIndex() {
        return this.currentPage;
    }


    public AtlasStats getPage(int pageIndex) {
        // Unlike the other per-page getters, this one doesn't check the index, so an out-of-range
        // index makes the list throw IndexOutOfBoundsException.
        return this.pages.get(pageIndex);
    }


    public float getPageOccupancy(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= this.pages.size()) return 0;
        return this.pages.get(pageIndex).getUtilization();
    }


    public int getPageAllocationCount(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= this.pages.size()) return 0;
        // Reads the per-page count through the page's getMaxWidth, the same accessor this class
        // uses to report its own allocationCount.
        return this.pages.get(pageIndex).getMaxWidth();
    }

    @Nullable
    public int[] getPageSize(int pageIndex) {
        // Returns null rather than throwing for a bad index; otherwise returns a new {width,
        // height} array.
        if (pageIndex < 0 || pageIndex >= this.pages.size()) return null;
        var strategy = this.pages.get(pageIndex);
        return new int[]{strategy.getWidth(), strategy.getHeight()};
    }

    public boolean canFitOnPage(int pageIndex, int width, int height) {
        if (pageIndex < 0 || pageIndex >= this.pages.size()) return false;
        return this.pages.get(pageIndex).canFit(width, height);
    }

    private int addPage() {
        var pageIndex = this.pages.size();

        // allocate checks pages.size() < maxPages before calling here, and the constructor calls
        // it with an empty list, so this throw guards other future callers.
        if (pageIndex >= this.maxPages) {
            throw new IllegalStateException(
                    "Cannot create page " + pageIndex + ": max pages (" + this.maxPages + ") reached"
            );
        }

        var strategy = this.strategyFactory.apply(pageIndex);
        this.pages.add(strategy);

        LOGGER.debug("Created page {} ({}x{}, algorithm={})",
                pageIndex,
                strategy.getWidth(),
                strategy.getHeight(),
                strategy.getAlgorithm()
        );

        return pageIndex;
    }

    private PackedRect toGlobalAllocation(int pageIndex, PackedRect local) {
        // release and getAllocationMap rely on this same PagedAllocation page encoding to match
        // IDs.
        return PagedAllocation.withPage(pageIndex, local);
    }
}
