/*
 * Describes one rectangular slot on an atlas page. The constructor rejects non-positive page or
 * slot sizes and, for a non-negative page index, any slot that leaves the page, logging each
 * rejection through LOG before throwing IllegalArgumentException. It then stores the pixel
 * rectangle and precomputes normalized texture coordinates, with V measured from the bottom of the
 * page, so every getter only returns a stored value.
 */
package net.selvotro.feather;

public final class AtlasSlot {
    private static final FeatherAssert LOG = Assertions.forName("AtlasSlot");

    private final int pageIndex;
    private final int slotIndex;

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private final float u0;
    private final float v0;
    private final float u1;
    private final float v1;

    public AtlasSlot(int pageIndex, int slotIndex, int x, int y, int width, int height, int pageWidth, int pageHeight) {
        if (pageWidth <= 0) {
            LOG.fail("pageWidth must be positive, got: {}", pageWidth);
            throw new IllegalArgumentException("pageWidth must be positive, got: " + pageWidth);
        }
        if (pageHeight <= 0) {
            LOG.fail("pageHeight must be positive, got: {}", pageHeight);
            throw new IllegalArgumentException("pageHeight must be positive, got: " + pageHeight);
        }
        if (width <= 0) {
            LOG.fail("width must be positive, got: {}", width);
            throw new IllegalArgumentException("width must be positive, got: " + width);
        }
        if (height <= 0) {
            LOG.fail("height must be positive, got: {}", height);
            throw new IllegalArgumentException("height must be positive, got: " + height);
        }

        // A negative page index skips the position and bounds checks, so such a slot may lie
        // partly or wholly off the page and its UVs may fall outside 0..1; the size checks above
        // still apply.
        if (pageIndex >= 0) {
            if (x < 0 || y < 0) {
                LOG.fail("slot position must be non-negative, got: ({}, {})", x, y);
                throw new IllegalArgumentException("slot position must be non-negative");
            }
            // Written as a subtraction because pageWidth is positive and x non-negative here, so
            // pageWidth - x cannot overflow as x + width could. Example: pageWidth 256, x 200,
            // width 64 gives 64 > 56, so the slot is rejected.
            if (width > pageWidth - x) {
                LOG.fail("slot exceeds page width: x={}, width={}, pageWidth={}", x, width, pageWidth);
                throw new IllegalArgumentException("slot exceeds page width");
            }
            if (height > pageHeight - y) {
                LOG.fail("slot exceeds page height: y={}, height={}, pageHeight={}", y, height, pageHeight);
                throw new IllegalArgumentException("slot exceeds page height");
            }
        }

        this.pageIndex = pageIndex;
        this.slotIndex = slotIndex;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // V is flipped, so y grows downward in pixels but upward in UV space. Example on a 256x256
        // page with x 64, y 0, width 32, height 64: u0 0.25, u1 0.375, v0 1.0, v1 0.75, so v0 is
        // above v1 for every positive height.
        this.u0 = (float) x / pageWidth;
        this.v0 = 1.0f - (float) y / pageHeight;
        this.u1 = (float) (x + width) / pageWidth;
        this.v1 = 1.0f - (float) (y + height) / pageHeight;
    }

    @Override
    public String toString() {
        return "AtlasSlot{" +
                "page=" + pageIndex +
                ", slot=" + slotIndex +
                ", pos=(" + x + "," + y + ")" +
                ", size=" + width + "x" + height +
                ", uv=(" + u0 + "," + v0 + ")-(" + u1 + "," + v1 + ")" +
                '}';
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getSlotIndex() {
        return this.slotIndex;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public float getU0() {
        return this.u0;
    }

    public float getV0() {
        return this.v0;
    }

    public float getU1() {
        return this.u1;
    }

    public float getV1() {
        return this.v1;
    }

}
