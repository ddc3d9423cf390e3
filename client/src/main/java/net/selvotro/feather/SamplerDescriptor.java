/*
 * Describes a sampler's filters, wrap modes and LOD range as an immutable value built through its
 * Builder, with a flag set recording which groups of settings were given. Builder setters add
 * flags and store values, and the build methods check that the flags a sampler's dimensionality
 * needs are present before copying everything into a new descriptor. equals and hashCode cover
 * every field, so SamplerCache can key samplers on descriptors, and getFilterAndWrapDescription
 * yields the short label used in those samplers' names.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_LINEAR_MIPMAP_LINEAR;
import static org.lwjgl.opengl.GL11.GL_LINEAR_MIPMAP_NEAREST;
import static org.lwjgl.opengl.GL11.GL_NEAREST;
import static org.lwjgl.opengl.GL11.GL_NEAREST_MIPMAP_LINEAR;
import static org.lwjgl.opengl.GL11.GL_NEAREST_MIPMAP_NEAREST;
import static org.lwjgl.opengl.GL11.GL_REPEAT;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;
import static org.lwjgl.opengl.GL13.GL_CLAMP_TO_BORDER;
import static org.lwjgl.opengl.GL14.GL_MIRRORED_REPEAT;

public final class SamplerDescriptor {
    /**
     * Each preset sets filters and S/T wraps only, so its flags are FILTERS_ENABLED,
     * WRAP_S_ENABLED and WRAP_T_ENABLED and the remaining fields keep builder defaults: wrapR 0,
     * LOD range -1000 to 1000, bias 0.
     */
    public static final SamplerDescriptor NEAREST_CLAMP_TO_EDGE = SamplerDescriptor.builder()
            .filter(GL_NEAREST, GL_NEAREST)
            .wrapST(GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE)
            .build2D();

    public static final SamplerDescriptor LINEAR_CLAMP_TO_EDGE = SamplerDescriptor.builder()
            .filter(GL_LINEAR, GL_LINEAR)
            .wrapST(GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE)
            .build2D();

    /**
     * Mipmapped minification with linear magnification; described as "LML/L,CE/CE".
     */
    public static final SamplerDescriptor LINEAR_MIPMAP_LINEAR_CLAMP_TO_EDGE = SamplerDescriptor.builder()
            .filter(GL_LINEAR_MIPMAP_LINEAR, GL_LINEAR)
            .wrapST(GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE)
            .build2D();

    /**
     * Ordinals give the bit positions in getFlagBits, so reordering or inserting constants changes
     * those values.
     */
    public enum SamplerFlag {
        FILTERS_ENABLED,
        WRAP_S_ENABLED,
        WRAP_T_ENABLED,
        WRAP_R_ENABLED,
        LOD_ENABLED,
        CUBEMAP_SEAMLESS_ENABLED
    }

    /**
     * Records which setter groups were called; fields whose flag is absent still hold builder
     * defaults and are still compared by equals.
     */
    final EnumSet<SamplerFlag> flags;

    final int minFilter;
    final int magFilter;
    final int wrapS;
    final int wrapT;
    final int wrapR;
    final float minLod;
    final float maxLod;
    final float lodBias;

    SamplerDescriptor(Builder builder) {
        // Copies the builder's set, so later builder calls do not reach this descriptor; copyOf
        // accepts an empty EnumSet.
        this.flags = EnumSet.copyOf(builder.flags);
        this.minFilter = builder.minFilter;
        this.magFilter = builder.magFilter;
        this.wrapS = builder.wrapS;
        this.wrapT = builder.wrapT;
        this.wrapR = builder.wrapR;
        this.minLod = builder.minLod;
        this.maxLod = builder.maxLod;
        this.lodBias = builder.lodBias;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Read-only view over the internal set rather than a copy.
     */
    public Set<SamplerFlag> getFlags() {
        return Collections.unmodifiableSet(flags);
    }

    public boolean hasFlag(SamplerFlag flag) {
        return flags.contains(flag);
    }

    public int getMinFilter() {
        return minFilter;
    }

    public int getMagFilter() {
        return magFilter;
    }

    public int getWrapS() {
        return wrapS;
    }

    public int getWrapT() {
        return wrapT;
    }

    public int getWrapR() {
        return wrapR;
    }

    public float getMinLod() {
        return minLod;
    }

    public float getMaxLod() {
        return maxLod;
    }

    public float getLodBias() {
        return lodBias;
    }

    /**
     * Sets bit 1 << ordinal per flag: the three presets give 1 + 2 + 4 = 7, and adding LOD_ENABLED
     * (ordinal 4) gives 23.
     */
    public int getFlagBits() {
        int bits = 0;
        for (SamplerFlag flag : flags) {
            bits |= 1 << flag.ordinal();
        }
        return bits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SamplerDescriptor key)) return false;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching the
        // floatToIntBits values hashCode uses, so equal descriptors always hash alike.
        return minFilter == key.minFilter
                && magFilter == key.magFilter
                && wrapS == key.wrapS
                && wrapT == key.wrapT
                && wrapR == key.wrapR
                && Float.compare(key.minLod, minLod) == 0
                && Float.compare(key.maxLod, maxLod) == 0
                && Float.compare(key.lodBias, lodBias) == 0
                && flags.equals(key.flags);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same fields equals compares.
        int result = flags.hashCode();
        result = 31 * result + minFilter;
        result = 31 * result + magFilter;
        result = 31 * result + wrapS;
        result = 31 * result + wrapT;
        result = 31 * result + wrapR;
        result = 31 * result + Float.floatToIntBits(minLod);
        result = 31 * result + Float.floatToIntBits(maxLod);
        result = 31 * result + Float.floatToIntBits(lodBias);
        return result;
    }

    /**
     * Builds "min/mag" when filters are set, then a comma and the wraps joined by slashes:
     * NEAREST_CLAMP_TO_EDGE gives "N/N,CE/CE". Wraps appear only under WRAP_S_ENABLED, and a
     * descriptor with no filter or wrap flags gives an empty string.
     */
    public String getFilterAndWrapDescription() {
        StringBuilder sb = new StringBuilder();

        // Filters
        if (flags.contains(SamplerFlag.FILTERS_ENABLED)) {
            sb.append(filterToString(minFilter)).append("/").append(filterToString(magFilter));
        }

        // Wraps
        if (flags.contains(SamplerFlag.WRAP_S_ENABLED)) {
            // The comma separates filters from wraps and is skipped when no filter text came
            // first.
            if (sb.length() > 0) sb.append(",");
            sb.append(wrapToString(wrapS));

            if (flags.contains(SamplerFlag.WRAP_T_ENABLED)) {
                sb.append("/").append(wrapToString(wrapT));
            }

            if (flags.contains(SamplerFlag.WRAP_R_ENABLED)) {
                sb.append("/").append(wrapToString(wrapR));
            }
        }

        return sb.toString();
    }

    /**
     * Unknown filters fall back to the decimal enum value rather than failing.
     */
    private static String filterToString(int filter) {
        return switch (filter) {
            case GL_NEAREST -> "N";
            case GL_LINEAR -> "L";
            case GL_NEAREST_MIPMAP_NEAREST -> "NMN";
            case GL_LINEAR_MIPMAP_NEAREST -> "LMN";
            case GL_NEAREST_MIPMAP_LINEAR -> "NML";
            case GL_LINEAR_MIPMAP_LINEAR -> "LML";
            default -> String.valueOf(filter);
        };
    }

    /**
     * Same fallback as filterToString: an unlisted wrap mode prints as its decimal value.
     */
    private static String wrapToString(int wrap) {
        return switch (wrap) {
            case GL_REPEAT -> "R";
            case GL_CLAMP_TO_EDGE -> "CE";
            case GL_CLAMP_TO_BORDER -> "CB";
            case GL_MIRRORED_REPEAT -> "MR";
            default -> String.valueOf(wrap);
        };
    }

    @Override
    public String toString() {
        return "SamplerDescriptor{" +
                "flags=" + flags +
                ", minFilter=" + GlEnumNames.getEnumName(minFilter) +
                ", magFilter=" + GlEnumNames.getEnumName(magFilter) +
                ", wrapS=" + GlEnumNames.getEnumName(wrapS) +
                ", wrapT=" + GlEnumNames.getEnumName(wrapT) +
                ", wrapR=" + GlEnumNames.getEnumName(wrapR) +
                ", minLod=" + minLod +
                ", maxLod=" + maxLod +
                ", lodBias=" + lodBias +
                '}';
    }

    /**
     * Mutable and reusable: each build call snapshots its current state, so one builder can yield
     * several descriptors.
     */
    public static final class Builder {
        final EnumSet<SamplerFlag> flags = EnumSet.noneOf(SamplerFlag.class);
        int minFilter;
        int magFilter;
        int wrapS;
        int wrapT;
        int wrapR;
        /**
         * Defaults used whenever lod is never called; they still take part in equals and hashCode.
         */
        float minLod = -1000.0f;
        float maxLod = 1000.0f;
        float lodBias = 0.0f;

        Builder() {}

        /**
         * Starts from an existing descriptor's flags and values so toBuilder can change a few
         * settings and rebuild.
         */
        Builder(SamplerDescriptor existing) {
            this.flags.addAll(existing.flags);
            this.minFilter = existing.minFilter;
            this.magFilter = existing.magFilter;
            this.wrapS = existing.wrapS;
            this.wrapT = existing.wrapT;
            this.wrapR = existing.wrapR;
            this.minLod = existing.minLod;
            this.maxLod = existing.maxLod;
            this.lodBias = existing.lodBias;
        }

        /**
         * Calling a setter again overwrites its values; flags are only ever added, never removed.
         */
        public Builder filter(int minFilter, int magFilter) {
            flags.add(SamplerFlag.FILTERS_ENABLED);
            this.minFilter = minFilter;
            this.magFilter = magFilter;
            return this;
        }

        public Builder wrapS(int wrapS) {
            flags.add(SamplerFlag.WRAP_S_ENABLED);
            this.wrapS = wrapS;
            return this;
        }

        /**
         * Sets S together with T, as wrapSTR does for all three, so no builder path gives T or R
         * without S.
         */
        public Builder wrapST(int wrapS, int wrapT) {
            flags.add(SamplerFlag.WRAP_S_ENABLED);
            flags.add(SamplerFlag.WRAP_T_ENABLED);
            this.wrapS = wrapS;
            this.wrapT = wrapT;
            return this;
        }

        public Builder wrapSTR(int wrapS, int wrapT, int wrapR) {
            flags.add(SamplerFlag.WRAP_S_ENABLED);
            flags.add(SamplerFlag.WRAP_T_ENABLED);
            flags.add(SamplerFlag.WRAP_R_ENABLED);
            this.wrapS = wrapS;
            this.wrapT = wrapT;
            this.wrapR = wrapR;
            return this;
        }

        public Builder lod(float minLod, float maxLod) {
            flags.add(SamplerFlag.LOD_ENABLED);
            this.minLod = minLod;
            this.maxLod = maxLod;
            return this;
        }

        /**
         * Shares LOD_ENABLED with lod, so the flag alone does not tell which of the two was
         * called.
         */
        public Builder lodBias(float lodBias) {
            flags.add(SamplerFlag.LOD_ENABLED);
            this.lodBias = lodBias;
            return this;
        }

        /**
         * 1D needs filters and an S wrap; missing either throws IllegalStateException before any
         * descriptor is made.
         */
        public SamplerDescriptor build1D() {
            if (!flags.contains(SamplerFlag.FILTERS_ENABLED)
                    || !flags.contains(SamplerFlag.WRAP_S_ENABLED)) {
                throw new IllegalStateException("Filters and wrap modes must be set for 1D samplers");
            }
            return new SamplerDescriptor(this);
        }

        /**
         * Like build1D but also requires the T wrap; all three presets pass through here.
         */
        public SamplerDescriptor build2D() {
            if (!flags.contains(SamplerFlag.FILTERS_ENABLED)
                    || !flags.contains(SamplerFlag.WRAP_S_ENABLED)
                    || !flags.contains(SamplerFlag.WRAP_T_ENABLED)) {
                throw new IllegalStateException("Filters and wrap modes must be set for 2D samplers");
            }
            return new SamplerDescriptor(this);
        }

        /**
         * Requires every wrap axis, which only wrapSTR can supply for R.
         */
        public SamplerDescriptor build3D() {
            if (!flags.contains(SamplerFlag.FILTERS_ENABLED)
                    || !flags.contains(SamplerFlag.WRAP_S_ENABLED)
                    || !flags.contains(SamplerFlag.WRAP_T_ENABLED)
                    || !flags.contains(SamplerFlag.WRAP_R_ENABLED)) {
                throw new IllegalStateException("Filters and wrap modes must be set for 3D samplers");
            }
            return new SamplerDescriptor(this);
        }

        /**
         * Skips all flag checks, so a descriptor may lack filters or wraps and keep their zero
         * defaults.
         */
        public SamplerDescriptor buildUnchecked() {
            return new SamplerDescriptor(this);
        }
    }
}
