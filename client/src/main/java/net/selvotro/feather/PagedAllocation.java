/*
 * Ties an atlas rectangle to one of up to 4096 pages by packing the page index and the rectangle's
 * local id into one int. Instances forward geometry queries to the wrapped rectangle and compare
 * by the packed id. The static helpers encode, decode and re-tag rectangles without needing an
 * instance.
 */
package net.selvotro.feather;

public final class PagedAllocation {
   private static final FeatherAssert LOGGER = Assertions.forName("PagedAllocation");
   public static final int PAGE_SIZE = 4096;
   /**
    * Largest local id, 2^20 - 1, the most that fits in the low 20 bits.
    */
   public static final int MAX_LOCAL_ID = 1048575;
   private static final int PAGE_SHIFT = 20;
   private static final int LOCAL_ID_MASK = 1048575;
   private final int pageIndex;
   private final AtlasStats.PackedRect localAllocation;
   private final int encodedId;

   public PagedAllocation(int pageIndex, AtlasStats.PackedRect localAllocation) {
      // Valid pages are 0 to 4095, so the index fits the 12 bits above the local id; encodeId then
      // rejects a local id outside 0 to 1048575 in the same way.
      if (pageIndex >= 0 && pageIndex < 4096) {
         this.pageIndex = pageIndex;
         this.localAllocation = localAllocation;
         this.encodedId = encodeId(pageIndex, localAllocation.getId());
      } else {
         LOGGER.fail("Page index out of range: {} (max {})", pageIndex, 4095);
         throw new IllegalArgumentException("Page index out of range: " + pageIndex + " (max 4095)");
      }
   }

   public int getLocalId() {
      return this.localAllocation.getId();
   }

   public int getX() {
      return this.localAllocation.getX();
   }

   public int getY() {
      return this.localAllocation.getY();
   }

   public int getWidth() {
      return this.localAllocation.getWidth();
   }

   public int getHeight() {
      return this.localAllocation.getHeight();
   }

   public int getPaddedX() {
      return this.localAllocation.getPaddedX();
   }

   public int getPaddedY() {
      return this.localAllocation.getPaddedY();
   }

   public int getPaddedWidth() {
      return this.localAllocation.getPaddedWidth();
   }

   public int getPaddedHeight() {
      return this.localAllocation.getPaddedHeight();
   }

   public int getPaddedOffsetX() {
      // Width of the left padding strip; e.g. x 10 with padded x 8 gives 2.
      return this.localAllocation.getX() - this.localAllocation.getPaddedX();
   }

   public int getPaddedOffsetY() {
      return this.localAllocation.getY() - this.localAllocation.getPaddedY();
   }

   // page index in the upper 12 bits, local id in the lower 20 bits
   public static int encodeId(int pageIndex, int localId) {
      if (pageIndex >= 0 && pageIndex < 4096) {
         if (localId >= 0 && localId <= 1048575) {
            // Page 3 with local id 5 gives 3 << 20 | 5 = 3145733. Pages from 2048 up set the sign
            // bit, so their packed value is negative.
            return pageIndex << 20 | localId & 1048575;
         } else {
            LOGGER.fail("Local ID out of range: {} (max {})", localId, 1048575);
            throw new IllegalArgumentException("Local ID out of range: " + localId + " (max 1048575)");
         }
      } else {
         LOGGER.fail("Page index out of range: {} (max {})", pageIndex, 4095);
         throw new IllegalArgumentException("Page index out of range: " + pageIndex + " (max 4095)");
      }
   }

   public static int decodePageIndex(int encodedId) {
      // Unsigned shift, so negative packed ids from pages 2048 and up still decode to the right
      // page.
      return encodedId >>> 20;
   }

   public static int decodeLocalId(int encodedId) {
      return encodedId & 1048575;
   }

   public static boolean isPagedId(int allocationId) {
      // Page 0 ids equal their local id, so they report as not paged.
      return decodePageIndex(allocationId) > 0;
   }

   public static AtlasStats.PackedRect withPage(int pageIndex, AtlasStats.PackedRect localAllocation) {
      // Returns a new rectangle with the same content and padded geometry and only the id replaced
      // by the packed one; encodeId's range checks apply here.
      int encodedId = encodeId(pageIndex, localAllocation.getId());
      return new AtlasStats.PackedRect(encodedId, localAllocation.getX(), localAllocation.getY(), localAllocation.getWidth(), localAllocation.getHeight(), localAllocation.getPaddedX(), localAllocation.getPaddedY(), localAllocation.getPaddedWidth(), localAllocation.getPaddedHeight());
   }

   @Override
   public String toString() {
      return "PagedAllocation{page=" + this.pageIndex + ", localId=" + this.getLocalId() + ", content=(" + this.getX() + "," + this.getY() + " " + this.getWidth() + "x" + this.getHeight() + "), padded=(" + this.getPaddedX() + "," + this.getPaddedY() + " " + this.getPaddedWidth() + "x" + this.getPaddedHeight() + ")}";
   }

   @Override
   public boolean equals(Object o) {
      // Equality and the hash use only the packed id, so two instances with the same page and
      // local id match even if their rectangles differ.
      if (this == o) {
         return true;
      } else if (!(o instanceof PagedAllocation)) {
         return false;
      } else {
         PagedAllocation that = (PagedAllocation)o;
         return this.encodedId == that.encodedId;
      }
   }

   @Override
   public int hashCode() {
      return Integer.hashCode(this.encodedId);
   }

   public int getPageIndex() {
      return this.pageIndex;
   }

   public AtlasStats.PackedRect getLocalAllocation() {
      return this.localAllocation;
   }

   public int getEncodedId() {
      return this.encodedId;
   }
}
