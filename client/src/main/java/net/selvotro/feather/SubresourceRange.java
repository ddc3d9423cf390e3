/*
 * An immutable value holding a starting mip level with a mip level count, and a starting array
 * layer with a layer count. Equality and hashing use all four ints, so equal ranges work as map
 * keys; toString prints them under the label RhiSubresourceRange.
 */
package net.selvotro.feather;

public final class SubresourceRange {
    private final int baseMipLevel;
    private final int mipLevelCount;
    private final int baseArrayLayer;
    private final int arrayLayerCount;

    public SubresourceRange(final int baseMipLevel, final int mipLevelCount, final int baseArrayLayer, final int arrayLayerCount) {
        this.baseMipLevel = baseMipLevel;
        this.mipLevelCount = mipLevelCount;
        this.baseArrayLayer = baseArrayLayer;
        this.arrayLayerCount = arrayLayerCount;
    }

    public int getBaseMipLevel() {
        return this.baseMipLevel;
    }

    public int getMipLevelCount() {
        return this.mipLevelCount;
    }

    public int getBaseArrayLayer() {
        return this.baseArrayLayer;
    }

    public int getArrayLayerCount() {
        return this.arrayLayerCount;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SubresourceRange)) {
            return false;
        } else {
            final SubresourceRange other = (SubresourceRange) o;
            // Fields are compared in declaration order, and the first difference returns false.
            if (this.getBaseMipLevel() != other.getBaseMipLevel()) {
                return false;
            } else if (this.getMipLevelCount() != other.getMipLevelCount()) {
                return false;
            } else if (this.getBaseArrayLayer() != other.getBaseArrayLayer()) {
                return false;
            } else if (this.getArrayLayerCount() != other.getArrayLayerCount()) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // For (0, 1, 0, 1): 1*59+0 = 59, 59*59+1 = 3482, 3482*59+0 = 205438, 205438*59+1 =
        // 12120843.
        result = result * 59 + this.getBaseMipLevel();
        result = result * 59 + this.getMipLevelCount();
        result = result * 59 + this.getBaseArrayLayer();
        result = result * 59 + this.getArrayLayerCount();
        return result;
    }

    @Override
    public String toString() {
        return "RhiSubresourceRange(baseMipLevel=" + this.getBaseMipLevel() + ", mipLevelCount=" + this.getMipLevelCount() + ", baseArrayLayer=" + this.getBaseArrayLayer() + ", arrayLayerCount=" + this.getArrayLayerCount() + ")";
    }
}
