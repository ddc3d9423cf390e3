package net.selvotro.feather;

import lombok.Getter;

/**
 * Represents a paged atlas allocation, wrapping an {@link AtlasPacker.Allocation}
 * from a specific atlas page with its local ID.
 * <p>
 * The page index and local ID are bit-packed into a single ID:
 * <pre>
 * packedId = (page &lt;&lt; 20) | localId
 * </pre>
 * </p>
 */

public final class PagedAllocation {

    private static final NamedPreconditions LOG = Assertions.assertThat("PagedAllocation");
    public static final int MAX_PAGES = 4096;
    public static final int MAX_LOCAL_ID = 0xFFFFF;
    private static final int LOCAL_ID_BITS = 20;
    private static final int LOCAL_ID_MASK = 0xFFFFF;

    /** The atlas page index this allocation belongs to. */
    @Getter
    private final int page;

    /** The underlying atlas allocation (contains local ID and position). */
    @Getter
    private final AtlasPacker.Allocation allocation;

    /** Packed ID containing both page and local ID. */
    @Getter
    private final int packedId;

    /**
     * Creates a paged allocation wrapping an existing allocation with a page index.
     *
     * @param page       The atlas page index
     * @param allocation The underlying atlas allocation
     */
    public PagedAllocation(int page, AtlasPacker.Allocation allocation) {
        // Packing 4096 or more pages would push page bits past bit 31 and lose them. The same
        // range is checked again by packId below.
        if (page < 0 || page >= MAX_PAGES) {
            LOG.logFormat("Page index out of range: {} (max {})", page, MAX_PAGES - 1);
            throw new IllegalArgumentException("Page index out of range: " + page + " (max " + (MAX_PAGES - 1) + ")");
        }
        this.page = page;
        this.allocation = allocation;
        // Throws NullPointerException on a null allocation. packId also rejects a local ID outside
        // 0..0xFFFFF.
        this.packedId = packId(page, allocation.getId());
    }


    /**
     * Gets the local ID within the page (0-0xFFFFF).
     */
    public int getLocalId() {
        return allocation.getId();
    }

    /**
     * Gets the content X position in the page.
     */
    public int getX() {
        return allocation.getX();
    }

    /**
     * Gets the content Y position in the page.
     */
    public int getY() {
        return allocation.getY();
    }

    /**
     * Gets the content width.
     */
    public int getWidth() {
        return allocation.getContentWidth();
    }

    /**
     * Gets the content height.
     */
    public int getHeight() {
        return allocation.getContentHeight();
    }

    /**
     * Gets the padded X position (including gutter).
     */
    public int getPaddedX() {
        return allocation.getPaddedX();
    }

    /**
     * Gets the padded Y position (including gutter).
     */
    public int getPaddedY() {
        return allocation.getPaddedY();
    }

    /**
     * Gets the padded width (including gutter).
     */
    public int getPaddedWidth() {
        return allocation.getPaddedWidth();
    }

    /**
     * Gets the padded height (including gutter).
     */
    public int getPaddedHeight() {
        return allocation.getPaddedHeight();
    }

    public int getPaddingLeft() {
        return allocation.getX() - allocation.getPaddedX();
    }

    public int getPaddingTop() {
        return allocation.getY() - allocation.getPaddedY();
    }

    /**
     * Packs a page index and local ID into a single integer.
     *
     * @param page    Page index (0-0xFFF)
     * @param localId Local ID within page (0-0xFFFFF)
     * @return Packed ID
     */
    public static int packId(int page, int localId) {
        // The top valid page is 4095, and 4095 << 20 sets bit 31. That gives a negative packed ID,
        // which unpackPage still decodes.
        if (page < 0 || page >= MAX_PAGES) {
            LOG.logFormat("Page index out of range: {} (max {})", page, MAX_PAGES - 1);
            throw new IllegalArgumentException("Page index out of range: " + page + " (max " + (MAX_PAGES - 1) + ")");
        }
        if (localId < 0 || localId > MAX_LOCAL_ID) {
            LOG.logFormat("Local ID out of range: {} (max {})", localId, MAX_LOCAL_ID);
            throw new IllegalArgumentException("Local ID out of range: " + localId + " (max " + MAX_LOCAL_ID + ")");
        }
        // Example: page 3 and local ID 5 give (3 << 20) | 5 = 0x300005 = 3145733.
        return (page << LOCAL_ID_BITS) | (localId & LOCAL_ID_MASK);
    }

    /**
     * Unpacks the page index from a packed ID.
     */
    public static int unpackPage(int packedId) {
        // Unsigned shift, so a packed ID with bit 31 set still yields pages 2048..4095 rather than
        // a negative page.
        return packedId >>> LOCAL_ID_BITS;
    }

    /**
     * Unpacks the local ID from a packed ID.
     */
    public static int unpackLocalId(int packedId) {
        return packedId & LOCAL_ID_MASK;
    }

    /**
     * Checks if a packed ID belongs to a non-zero page.
     */
    public static boolean hasPage(int packedId) {
        // Page 0 packs to the bare local ID, so an ID below 0x100000 reports no page.
        return unpackPage(packedId) > 0;
    }

    /**
     * Creates an allocation with page information.
     * <p>
     * The returned allocation contains:
     * <ul>
     *   <li>id = packed ID (page encoded in high 12 bits)</li>
     *   <li>Content position and dimensions (inside padding)</li>
     *   <li>Padded position and dimensions (full allocation)</li>
     * </ul>
     * </p>
     *
     * @param page       The atlas page index
     * @param allocation The base allocation to enhance
     * @return An allocation with packed page ID and pixel coordinates
     */
    public static AtlasPacker.Allocation withPage(int page, AtlasPacker.Allocation allocation) {
        // Packing an ID that is already packed throws unless its page was 0, because the old page
        // bits put it above MAX_LOCAL_ID.
        int packedId = packId(page, allocation.getId());
        return new AtlasPacker.Allocation(
                packedId,
                allocation.getX(),
                allocation.getY(),
                allocation.getContentWidth(),
                allocation.getContentHeight(),
                allocation.getPaddedX(),
                allocation.getPaddedY(),
                allocation.getPaddedWidth(),
                allocation.getPaddedHeight()
        );
    }

    @Override
    public String toString() {
        return "PagedAllocation{" +
                "page=" + page +
                ", localId=" + getLocalId() +
                ", content=(" + getX() + "," + getY() + " " + getWidth() + "x" + getHeight() + ")" +
                ", padded=(" + getPaddedX() + "," + getPaddedY() + " " + getPaddedWidth() + "x" + getPaddedHeight() + ")" +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PagedAllocation)) return false;
        PagedAllocation that = (PagedAllocation) o;
        // Equality uses only page and local ID. Two wrappers with different positions or sizes but
        // the same IDs are equal.
        return this.packedId == that.packedId;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(packedId);
    }
}
