/*
 * Describes a texture sampler as an immutable value: min and mag filters, mipmap mode, three wrap
 * modes, LOD bias, anisotropy, an optional compare op and an LOD range. Instances come from
 * SamplerDescBuilder, whose build fills every unset optional field from the private default
 * methods. A cache index from SamplerCache is computed lazily on first use and stored in
 * cacheIndexRef; it is -1 unless bias, anisotropy, compare op and LOD range all match their
 * defaults. isCached, equals, hashCode and toString all read that index. toKeyString gives a short
 * key built only from filters, mipmap mode and wrap modes.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicReference;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SamplerDesc {

    /**
     * Used by the constructor to warn when a filter arrives null.
     */
    private static final RhiAssert assertHelper = RhiAssert.forName("RhiSamplerDesc");

    /**
     * Marked not-null, yet the constructor only warns on null and then stores the value as given,
     * so a builder that never set this filter yields null here.
     */
    @NotNull
    private final FilterMode2 magFilter;
    @NotNull
    private final FilterMode2 minFilter;
    private final TextureFilter mipmapMode;

    private final WrapMode addressModeU;
    private final WrapMode addressModeV;
    private final WrapMode addressModeW;

    private final float mipLodBias;
    private final float maxAnisotropy;
    @Nullable
    private final DepthFunction compareOp;
    private final float minLod;
    private final float maxLod;
    /**
     * Holds the boxed cache index once computed; null means getCacheIndex has not run yet. It is
     * the only mutable state in an otherwise final object.
     */
    private final AtomicReference<Object> cacheIndexRef = new AtomicReference<>();

    SamplerDesc(@Nullable FilterMode2 magFilter, @Nullable FilterMode2 minFilter, @NotNull TextureFilter mipmapMode,
            @NotNull WrapMode addressModeU, @NotNull WrapMode addressModeV, @NotNull WrapMode addressModeW,
            float mipLodBias, float maxAnisotropy, @Nullable DepthFunction compareOp, float minLod, float maxLod) {
        if (magFilter == null) {
            assertHelper.thatOrWarn(false, "magFilter cannot be null");
        }
        if (minFilter == null) {
            assertHelper.thatOrWarn(false, "minFilter cannot be null");
        }
        this.magFilter = magFilter;
        this.minFilter = minFilter;
        this.mipmapMode = mipmapMode;
        this.addressModeU = addressModeU;
        this.addressModeV = addressModeV;
        this.addressModeW = addressModeW;
        this.mipLodBias = mipLodBias;
        this.maxAnisotropy = maxAnisotropy;
        this.compareOp = compareOp;
        this.minLod = minLod;
        this.maxLod = maxLod;
    }

    // Samplers with non-default bias, anisotropy, compare op or LOD range get -1 (not cached)
    private int computeCacheIndex() {
        // For example LINEAR_CLAMP keeps every default and reaches samplerIndex, while a desc
        // built with setMaxAnisotropy(16f) or setLodRange(0f, 4f) returns -1 here.
        if (mipLodBias != 0.0f || maxAnisotropy != 1.0f || compareOp != null || minLod != -1000f || maxLod != 1000f) {
            return -1;
        }

        // Only the six filter, mipmap and wrap values reach SamplerCache, so the index depends on
        // nothing else.
        return SamplerCache.samplerIndex(magFilter, minFilter, mipmapMode, addressModeU, addressModeV, addressModeW);
    }

    public void validate() throws ConfigException {
    }

    /**
     * Triggers the lazy index computation on its first call.
     */
    public boolean isCached() {
        return getCacheIndex() >= 0;
    }

    /**
     * Filters come min first, then mag, and there is no separator between the mipmap code and the
     * U wrap. LINEAR_CLAMP, whose mipmap mode defaults to NEAREST, gives "L/L,MNCE/CE/CE". Bias,
     * anisotropy, compare op and LOD range are left out, so descs differing only in those share a
     * key.
     */
    public String toKeyString() {
        StringBuilder sb = new StringBuilder();

        sb.append(filterCode(this.minFilter)).append("/").append(filterCode(this.magFilter));
        sb.append(",");
        // Every mipmap mode other than LINEAR, null included, is written as "MN".
        if (this.mipmapMode == TextureFilter.LINEAR) {
            sb.append("ML");
        } else {
            sb.append("MN");
        }
        sb.append(wrapModeCode(this.addressModeU));
        sb.append("/");
        sb.append(wrapModeCode(this.addressModeV));
        sb.append("/");
        sb.append(wrapModeCode(this.addressModeW));

        return sb.toString();
    }

    /**
     * NEAREST maps to "N" and LINEAR to "L"; any other constant falls back to its toString. A null
     * filter makes the switch throw NullPointerException.
     */
    private static String filterCode(FilterMode2 filter) {
        switch (filter) {
            case NEAREST:
                return "N";

            case LINEAR:
                return "L";
        }
        return filter.toString();
    }

    /**
     * The four known wrap modes map to short codes, and any other constant falls back to toString.
     * A null wrap mode throws NullPointerException in the switch.
     */
    private static String wrapModeCode(WrapMode wrap) {
        switch (wrap) {
            case REPEAT:
                return "R";

            case CLAMP_TO_EDGE:
                return "CE";

            case CLAMP_TO_BORDER:
                return "CB";

            case MIRRORED_REPEAT:
                return "MR";
        }
        return wrap.toString();
    }

    /**
     * Static initializers run in textual order, so assertHelper already exists when these presets
     * reach the constructor. Each preset leaves the optional fields at their defaults, so all of
     * them qualify for a cache index.
     */
    public static final SamplerDesc NEAREST_CLAMP = SamplerDesc.builder()
            .setFilter(FilterMode2.NEAREST)
            .setAddressModes(WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE)
            .build();

    public static final SamplerDesc LINEAR_CLAMP = SamplerDesc.builder()
            .setFilter(FilterMode2.LINEAR)
            .setAddressModes(WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE)
            .build();

    public static final SamplerDesc LINEAR_REPEAT = SamplerDesc.builder()
            .setFilter(FilterMode2.LINEAR)
            .setAddressModes(WrapMode.REPEAT, WrapMode.REPEAT, WrapMode.REPEAT)
            .build();

    /**
     * This is the only preset that sets a mipmap mode; the others get NEAREST from
     * defaultMipmapMode.
     */
    public static final SamplerDesc LINEAR_MIPMAP_LINEAR_CLAMP = SamplerDesc.builder()
            .setFilter(FilterMode2.LINEAR)
            .setMipmapMode(TextureFilter.LINEAR)
            .setAddressModes(WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE)
            .build();

    /**
     * The default methods supply build's values for unset fields. The bias, anisotropy, compare-op
     * and LOD defaults must stay equal to the literals checked in computeCacheIndex, or
     * default-built samplers stop receiving a cache index.
     */
    private static TextureFilter defaultMipmapMode() {
        return TextureFilter.NEAREST;
    }

    private static WrapMode defaultAddressModeU() {
        return WrapMode.REPEAT;
    }

    private static WrapMode defaultAddressModeV() {
        return WrapMode.REPEAT;
    }

    private static WrapMode defaultAddressModeW() {
        return WrapMode.REPEAT;
    }

    private static float defaultMipLodBias() {
        return 0.0f;
    }

    private static float defaultMaxAnisotropy() {
        return 1.0f;
    }

    private static DepthFunction defaultCompareOp() {
        return null;
    }

    private static float defaultMinLod() {
        return -1000f;
    }

    private static float defaultMaxLod() {
        return 1000f;
    }

    public static SamplerDescBuilder builder() {
        return new SamplerDescBuilder();
    }

    /**
     * Every field goes through a setter, so each Set flag becomes true and build reproduces an
     * equal desc. setMagFilter and setMinFilter throw NullPointerException if this desc holds a
     * null filter.
     */
    public SamplerDescBuilder toBuilder() {
        return new SamplerDescBuilder().setMagFilter(this.magFilter).setMinFilter(this.minFilter)
                .setMipmapMode(this.mipmapMode).setAddressModeU(this.addressModeU).setAddressModeV(this.addressModeV)
                .setAddressModeW(this.addressModeW).setMipLodBias(this.mipLodBias)
                .setMaxAnisotropy(this.maxAnisotropy).setCompareOp(this.compareOp).setMinLod(this.minLod)
                .setMaxLod(this.maxLod);
    }

    @NotNull
    public FilterMode2 getMagFilter() {
        return this.magFilter;
    }

    @NotNull
    public FilterMode2 getMinFilter() {
        return this.minFilter;
    }

    public TextureFilter getMipmapMode() {
        return this.mipmapMode;
    }

    public WrapMode getAddressModeU() {
        return this.addressModeU;
    }

    public WrapMode getAddressModeV() {
        return this.addressModeV;
    }

    public WrapMode getAddressModeW() {
        return this.addressModeW;
    }

    public float getMipLodBias() {
        return this.mipLodBias;
    }

    public float getMaxAnisotropy() {
        return this.maxAnisotropy;
    }

    @Nullable
    public DepthFunction getCompareOp() {
        return this.compareOp;
    }

    public float getMinLod() {
        return this.minLod;
    }

    public float getMaxLod() {
        return this.maxLod;
    }

    /**
     * Float fields are compared with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f.
     * The cache-index comparison forces lazy computation on both objects. Although the index is
     * derived from the other fields, it is checked before them.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SamplerDesc)) {
            return false;
        }
        SamplerDesc other = (SamplerDesc) o;
        if (Float.compare(getMipLodBias(), other.getMipLodBias()) != 0) {
            return false;
        }
        if (Float.compare(getMaxAnisotropy(), other.getMaxAnisotropy()) != 0) {
            return false;
        }
        if (Float.compare(getMinLod(), other.getMinLod()) != 0) {
            return false;
        }
        if (Float.compare(getMaxLod(), other.getMaxLod()) != 0) {
            return false;
        }
        if (getCacheIndex() != other.getCacheIndex()) {
            return false;
        }
        Object thisMagFilter = getMagFilter();
        Object otherMagFilter = other.getMagFilter();
        // Each reference field is compared null-safely: two nulls are equal, and one null against
        // a value is not.
        if (thisMagFilter == null ? otherMagFilter != null : !thisMagFilter.equals(otherMagFilter)) {
            return false;
        }
        Object thisMinFilter = getMinFilter();
        Object otherMinFilter = other.getMinFilter();
        if (thisMinFilter == null ? otherMinFilter != null : !thisMinFilter.equals(otherMinFilter)) {
            return false;
        }
        Object thisMipmapMode = getMipmapMode();
        Object otherMipmapMode = other.getMipmapMode();
        if (thisMipmapMode == null ? otherMipmapMode != null : !thisMipmapMode.equals(otherMipmapMode)) {
            return false;
        }
        Object thisAddressModeU = getAddressModeU();
        Object otherAddressModeU = other.getAddressModeU();
        if (thisAddressModeU == null ? otherAddressModeU != null : !thisAddressModeU.equals(otherAddressModeU)) {
            return false;
        }
        Object thisAddressModeV = getAddressModeV();
        Object otherAddressModeV = other.getAddressModeV();
        if (thisAddressModeV == null ? otherAddressModeV != null : !thisAddressModeV.equals(otherAddressModeV)) {
            return false;
        }
        Object thisAddressModeW = getAddressModeW();
        Object otherAddressModeW = other.getAddressModeW();
        if (thisAddressModeW == null ? otherAddressModeW != null : !thisAddressModeW.equals(otherAddressModeW)) {
            return false;
        }
        Object thisCompareOp = getCompareOp();
        Object otherCompareOp = other.getCompareOp();
        if (thisCompareOp == null ? otherCompareOp != null : !thisCompareOp.equals(otherCompareOp)) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same fields as equals with multiplier 59 and uses 43 for a null field, so equal
     * descs hash alike. floatToIntBits agrees with Float.compare on NaN and signed zero.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + Float.floatToIntBits(getMipLodBias());
        result = result * PRIME + Float.floatToIntBits(getMaxAnisotropy());
        result = result * PRIME + Float.floatToIntBits(getMinLod());
        result = result * PRIME + Float.floatToIntBits(getMaxLod());
        result = result * PRIME + getCacheIndex();
        Object magFilterValue = getMagFilter();
        result = result * PRIME + (magFilterValue == null ? 43 : magFilterValue.hashCode());
        Object minFilterValue = getMinFilter();
        result = result * PRIME + (minFilterValue == null ? 43 : minFilterValue.hashCode());
        Object mipmapModeValue = getMipmapMode();
        result = result * PRIME + (mipmapModeValue == null ? 43 : mipmapModeValue.hashCode());
        Object addressModeUValue = getAddressModeU();
        result = result * PRIME + (addressModeUValue == null ? 43 : addressModeUValue.hashCode());
        Object addressModeVValue = getAddressModeV();
        result = result * PRIME + (addressModeVValue == null ? 43 : addressModeVValue.hashCode());
        Object addressModeWValue = getAddressModeW();
        result = result * PRIME + (addressModeWValue == null ? 43 : addressModeWValue.hashCode());
        Object compareOpValue = getCompareOp();
        result = result * PRIME + (compareOpValue == null ? 43 : compareOpValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Reading the cache index here means printing a desc computes it if needed.
        return "RhiSamplerDesc(magFilter=" + getMagFilter() + ", minFilter=" + getMinFilter() + ", mipmapMode="
                + getMipmapMode() + ", addressModeU=" + getAddressModeU() + ", addressModeV=" + getAddressModeV()
                + ", addressModeW=" + getAddressModeW() + ", mipLodBias=" + getMipLodBias() + ", maxAnisotropy="
                + getMaxAnisotropy() + ", compareOp=" + getCompareOp() + ", minLod=" + getMinLod() + ", maxLod="
                + getMaxLod() + ", cacheIndex=" + getCacheIndex() + ")";
    }

    /**
     * Each optional field has a Set flag, so build can tell a field that was never set from one
     * explicitly set, even to null or zero. The two filters have no flag and no default.
     */
    public static class SamplerDescBuilder {
        private FilterMode2 magFilter;
        private FilterMode2 minFilter;
        private boolean mipmapModeSet;
        private TextureFilter mipmapMode;
        private boolean addressModeUSet;
        private WrapMode addressModeU;
        private boolean addressModeVSet;
        private WrapMode addressModeV;
        private boolean addressModeWSet;
        private WrapMode addressModeW;
        private boolean mipLodBiasSet;
        private float mipLodBias;
        private boolean maxAnisotropySet;
        private float maxAnisotropy;
        private boolean compareOpSet;
        private DepthFunction compareOp;
        private boolean minLodSet;
        private float minLod;
        private boolean maxLodSet;
        private float maxLod;

        /**
         * Gives min and mag the same filter; passing null throws through setMinFilter.
         */
        public SamplerDescBuilder setFilter(FilterMode2 filter) {
            this.setMinFilter(filter);
            this.setMagFilter(filter);
            return this;
        }

        /**
         * The parameter order is min then mag, the reverse of the getters' field order.
         */
        public SamplerDescBuilder setFilters(FilterMode2 minFilter, FilterMode2 magFilter) {
            this.setMinFilter(minFilter);
            this.setMagFilter(magFilter);
            return this;
        }

        public SamplerDescBuilder setAddressModeUV(WrapMode addressModeU, WrapMode addressModeV) {
            this.setAddressModeU(addressModeU);
            this.setAddressModeV(addressModeV);
            return this;
        }

        public SamplerDescBuilder setAddressModes(WrapMode addressModeU, WrapMode addressModeV, WrapMode addressModeW) {
            this.setAddressModeU(addressModeU);
            this.setAddressModeV(addressModeV);
            this.setAddressModeW(addressModeW);
            return this;
        }

        public SamplerDescBuilder setLodRange(float minLod, float maxLod) {
            this.setMinLod(minLod);
            this.setMaxLod(maxLod);
            return this;
        }

        private SamplerDescBuilder withCacheIndex(int cacheIndex) {
            return this;
        }

        SamplerDescBuilder() {
        }

        /**
         * Rejects null eagerly, unlike the optional setters, which accept any value.
         */
        public SamplerDescBuilder setMagFilter(@NotNull FilterMode2 magFilter) {
            if (magFilter == null) {
                throw new NullPointerException("magFilter is marked non-null but is null");
            }
            this.magFilter = magFilter;
            return this;
        }

        public SamplerDescBuilder setMinFilter(@NotNull FilterMode2 minFilter) {
            if (minFilter == null) {
                throw new NullPointerException("minFilter is marked non-null but is null");
            }
            this.minFilter = minFilter;
            return this;
        }

        /**
         * Passing null still marks the field as set, so build forwards null instead of NEAREST,
         * and toKeyString then writes "MN".
         */
        public SamplerDescBuilder setMipmapMode(TextureFilter mipmapMode) {
            this.mipmapMode = mipmapMode;
            this.mipmapModeSet = true;
            return this;
        }

        public SamplerDescBuilder setAddressModeU(WrapMode addressModeU) {
            this.addressModeU = addressModeU;
            this.addressModeUSet = true;
            return this;
        }

        public SamplerDescBuilder setAddressModeV(WrapMode addressModeV) {
            this.addressModeV = addressModeV;
            this.addressModeVSet = true;
            return this;
        }

        public SamplerDescBuilder setAddressModeW(WrapMode addressModeW) {
            this.addressModeW = addressModeW;
            this.addressModeWSet = true;
            return this;
        }

        public SamplerDescBuilder setMipLodBias(float mipLodBias) {
            this.mipLodBias = mipLodBias;
            this.mipLodBiasSet = true;
            return this;
        }

        public SamplerDescBuilder setMaxAnisotropy(float maxAnisotropy) {
            this.maxAnisotropy = maxAnisotropy;
            this.maxAnisotropySet = true;
            return this;
        }

        public SamplerDescBuilder setCompareOp(@Nullable DepthFunction compareOp) {
            this.compareOp = compareOp;
            this.compareOpSet = true;
            return this;
        }

        public SamplerDescBuilder setMinLod(float minLod) {
            this.minLod = minLod;
            this.minLodSet = true;
            return this;
        }

        public SamplerDescBuilder setMaxLod(float maxLod) {
            this.maxLod = maxLod;
            this.maxLodSet = true;
            return this;
        }

        /**
         * Replaces each unset optional field with its default. For example
         * builder().setFilter(FilterMode2.LINEAR).build() yields NEAREST mipmapping, REPEAT on all
         * three axes, bias 0, anisotropy 1, no compare op and LOD -1000..1000, which equals
         * LINEAR_REPEAT.
         */
        public SamplerDesc build() {
            TextureFilter mipmapModeValue = this.mipmapMode;
            if (!this.mipmapModeSet) {
                mipmapModeValue = SamplerDesc.defaultMipmapMode();
            }
            WrapMode addressModeUValue = this.addressModeU;
            if (!this.addressModeUSet) {
                addressModeUValue = SamplerDesc.defaultAddressModeU();
            }
            WrapMode addressModeVValue = this.addressModeV;
            if (!this.addressModeVSet) {
                addressModeVValue = SamplerDesc.defaultAddressModeV();
            }
            WrapMode addressModeWValue = this.addressModeW;
            if (!this.addressModeWSet) {
                addressModeWValue = SamplerDesc.defaultAddressModeW();
            }
            float mipLodBiasValue = this.mipLodBias;
            if (!this.mipLodBiasSet) {
                mipLodBiasValue = SamplerDesc.defaultMipLodBias();
            }
            float maxAnisotropyValue = this.maxAnisotropy;
            if (!this.maxAnisotropySet) {
                maxAnisotropyValue = SamplerDesc.defaultMaxAnisotropy();
            }
            DepthFunction compareOpValue = this.compareOp;
            if (!this.compareOpSet) {
                compareOpValue = SamplerDesc.defaultCompareOp();
            }
            float minLodValue = this.minLod;
            if (!this.minLodSet) {
                minLodValue = SamplerDesc.defaultMinLod();
            }
            float maxLodValue = this.maxLod;
            if (!this.maxLodSet) {
                maxLodValue = SamplerDesc.defaultMaxLod();
            }
            // The filters are passed without any default, so an unset filter reaches the
            // constructor as null and only triggers a warning.
            return new SamplerDesc(this.magFilter, this.minFilter, mipmapModeValue, addressModeUValue,
                    addressModeVValue, addressModeWValue, mipLodBiasValue, maxAnisotropyValue, compareOpValue,
                    minLodValue, maxLodValue);
        }

        @Override
        public String toString() {
            // Prints the raw builder fields, so unset optional fields show Java's zero values
            // rather than the defaults build would apply.
            return "RhiSamplerDesc.RhiSamplerDescBuilder(magFilter=" + this.magFilter + ", minFilter=" + this.minFilter
                    + ", mipmapMode$value=" + this.mipmapMode + ", addressModeU$value=" + this.addressModeU
                    + ", addressModeV$value=" + this.addressModeV + ", addressModeW$value=" + this.addressModeW
                    + ", mipLodBias$value=" + this.mipLodBias + ", maxAnisotropy$value=" + this.maxAnisotropy
                    + ", compareOp$value=" + this.compareOp + ", minLod$value=" + this.minLod + ", maxLod$value="
                    + this.maxLod + ")";
        }
    }

    // Lazily computed once, guarded by the reference's monitor
    public int getCacheIndex() {
        // Fast path: once the index is stored, reads take no lock.
        var value = this.cacheIndexRef.get();
        if (value == null) {
            synchronized (this.cacheIndexRef) {
                // A second read under the lock makes sure only the first thread to enter runs
                // computeCacheIndex; later entrants reuse its value. The stored Integer is unboxed
                // on return.
                value = this.cacheIndexRef.get();
                if (value == null) {
                    var actualValue = computeCacheIndex();
                    value = actualValue;
                    this.cacheIndexRef.set(value);
                }
            }
        }
        return (int) value;
    }

}
