/*
 * Describes one rectangle on an atlas page and converts it to texture coordinates. The constructor
 * checks the sizes, checks placement when the page is non-negative, and derives the four UV bounds
 * once. Every value is final. Lombok generates a getter for each field.
 */
package net.selvotro.feather;

import lombok.Getter;

@Getter
public final class AtlasSlot {

    /**
     * Each rejected argument is logged through this named helper before the matching
     * IllegalArgumentException is thrown.
     */
    private static final NamedPreconditions LOGGER = Assertions.assertThat("AtlasSlot");

    private final int page, slot;
    private final int x, y, width, height;
    private final float u0, v0, u1, v1;

    /**
     * Sizes are checked before placement, so a zero page size fails first and the divisions below
     * never divide by zero.
     */
    public AtlasSlot(int page, int slot, int x, int y, int width, int height, int pageWidth, int pageHeight) {
        if (pageWidth <= 0) {
            LOGGER.logFormat("pageWidth must be positive, got: {}", pageWidth);
            throw new IllegalArgumentException("pageWidth must be positive, got: " + pageWidth);
        };
        if (pageHeight <= 0) {
            LOGGER.logFormat("pageHeight must be positive, got: {}", pageHeight);
            throw new IllegalArgumentException("pageHeight must be positive, got: " + pageHeight);
        };
        if (width <= 0) {
            LOGGER.logFormat("width must be positive, got: {}", width);
            throw new IllegalArgumentException("width must be positive, got: " + width);
        };
        if (height <= 0) {
            LOGGER.logFormat("height must be positive, got: {}", height);
            throw new IllegalArgumentException("height must be positive, got: " + height);
        };
        // A negative page skips the position and bounds checks, though the UVs are still computed
        // from the given values.
        if (page >= 0) {
            if (x < 0 || y < 0) {
                LOGGER.logFormatArgs("slot position must be non-negative, got: ({}, {})", x, y);
                throw new IllegalArgumentException("slot position must be non-negative");
            }
            // Comparing against pageWidth - x, rather than adding x + width, cannot overflow,
            // because x is already known to be non-negative here.
            if (width > pageWidth - x) {
                LOGGER.logFormatArgs("slot exceeds page width: x={}, width={}, pageWidth={}", x, width, pageWidth);
                throw new IllegalArgumentException("slot exceeds page width");
            }
            if (height > pageHeight - y) {
                LOGGER.logFormatArgs("slot exceeds page height: y={}, height={}, pageHeight={}", y, height, pageHeight);
                throw new IllegalArgumentException("slot exceeds page height");
            }
        }

        this.page = page;
        this.slot = slot;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // V is flipped, so v0 is the top edge and v1 is smaller. Example: x=16, y=0, width=32,
        // height=16 on a 64x64 page gives u0=0.25, v0=1.0, u1=0.75 and v1=0.75.
        this.u0 = (float) x / pageWidth;
        this.v0 = 1.0f - (float) y / pageHeight;
        this.u1 = (float) (x + width) / pageWidth;
        this.v1 = 1.0f - (float) (y + height) / pageHeight;
    }

    @Override
    public String toString() {
        return "AtlasSlot{" +
                "page=" + page +
                ", slot=" + slot +
                ", pos=(" + x + "," + y + ")" +
                ", size=" + width + "x" + height +
                ", uv=(" + u0 + "," + v0 + ")-(" + u1 + "," + v1 + ")" +
                '}';
    }
}
