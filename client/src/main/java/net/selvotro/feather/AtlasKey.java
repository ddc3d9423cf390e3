/*
 * Keys an atlas by its cosmetic item and frame index list, comparing the array by content.
 */
package net.selvotro.feather;

import java.util.Objects;

public class AtlasKey {
    public final CosmeticItem slugSource;
    /**
     * Changing this array after the key is stored in a map changes its hash.
     */
    public final int[] frameIndices;

    public AtlasKey(CosmeticItem slugSource, int[] frameIndices) {
        this.slugSource = slugSource;
        this.frameIndices = frameIndices;
    }

    public int hashCode() {
        // Hashes the slug while equals compares whole items, so equal items need equal slugs. A
        // null source with indices {1, 2} gives 217, then 6753, then 209395.
        int code = 31 * 7 + (this.slugSource != null ? this.slugSource.getSlug().hashCode() : 0);
        if (this.frameIndices == null) {
            return 31 * code + 41396;
        } else {
            int[] frameIndices = this.frameIndices;
            int frameIndicesLen = frameIndices.length;

            for (int i = 0; i < frameIndicesLen; ++i) {
                code = 31 * code + frameIndices[i] * 26;
            }

            return code;
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            AtlasKey atlasKey = (AtlasKey) o;
            return Objects.equals(this.slugSource, atlasKey.slugSource) && Objects.deepEquals(this.frameIndices, atlasKey.frameIndices);
        } else {
            return false;
        }
    }
}
