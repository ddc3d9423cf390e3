/*
 * Describes sampler parameters as an immutable value: filter and wrap modes held as raw GL enums,
 * plus a flag set recording which of them were explicitly set. Values come from
 * SamplerDescriptorBuilder, whose build1D, build2D and build3D methods check that the flags needed
 * for that dimensionality are present before the builder's fields are copied. equals and hashCode
 * cover every field, so equal descriptors can serve as map keys, as SamplerCache uses them.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class SamplerDescriptor {

    /**
     * Shared presets with nearest or linear filtering and edge clamping on S and T. Each carries
     * FILTERS_ENABLED, WRAP_S_ENABLED and WRAP_T_ENABLED, and each leaves wrapR at 0.
     */
    public static final SamplerDescriptor NEAREST_CLAMP = builder().setFilters(GL11.GL_NEAREST, GL11.GL_NEAREST)
            .setWrapST(GL12.GL_CLAMP_TO_EDGE, GL12.GL_CLAMP_TO_EDGE).build2D();

    public static final SamplerDescriptor LINEAR_CLAMP = builder().setFilters(GL11.GL_LINEAR, GL11.GL_LINEAR)
            .setWrapST(GL12.GL_CLAMP_TO_EDGE, GL12.GL_CLAMP_TO_EDGE).build2D();

    public static final SamplerDescriptor LINEAR_MIPMAP_CLAMP = builder()
            .setFilters(GL11.GL_LINEAR_MIPMAP_LINEAR, GL11.GL_LINEAR)
            .setWrapST(GL12.GL_CLAMP_TO_EDGE, GL12.GL_CLAMP_TO_EDGE).build2D();

    /**
     * Records which builder setters were called, and a field whose flag is absent keeps the
     * builder's default of 0. The ordinals give the bit positions used by getFlagBits, so
     * reordering the constants changes those bits.
     */
    public enum SamplerFlag {
        FILTERS_ENABLED,
        WRAP_S_ENABLED,
        WRAP_T_ENABLED,
        WRAP_R_ENABLED,
        CUBEMAP_SEAMLESS_ENABLED
    }

    private final EnumSet<SamplerFlag> flags;
    private final int minFilter;
    private final int magFilter;
    private final int wrapS;
    private final int wrapT;
    private final int wrapR;

    SamplerDescriptor(SamplerDescriptorBuilder builder) {
        // EnumSet.copyOf on an EnumSet copies it even when it is empty, so an unchecked build with
        // no flags still works. Later builder changes do not reach this descriptor.
        this.flags = EnumSet.copyOf(builder.flags);
        this.minFilter = builder.minFilter;
        this.magFilter = builder.magFilter;
        this.wrapS = builder.wrapS;
        this.wrapT = builder.wrapT;
        this.wrapR = builder.wrapR;
    }

    public static SamplerDescriptorBuilder builder() {
        return new SamplerDescriptorBuilder();
    }

    public Set<SamplerFlag> getFlags() {
        // Returns a read-only view over the descriptor's own set, not a copy.
        return Collections.unmodifiableSet(this.flags);
    }

    public boolean hasFlag(SamplerFlag flag) {
        return this.flags.contains(flag);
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

    // Packs the flags into a bitmask, one bit per flag ordinal
    public int getFlagBits() {
        int bits = 0;
        for (SamplerFlag flag : flags) {
            // For example, the presets set ordinals 0, 1 and 2, giving 1 | 2 | 4 = 7. Adding
            // CUBEMAP_SEAMLESS_ENABLED (ordinal 4) gives 7 | 16 = 23.
            bits |= 1 << flag.ordinal();
        }
        return bits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SamplerDescriptor))
            return false;
        SamplerDescriptor other = (SamplerDescriptor) o;
        // Compares all five modes and the flag set. A mode is only written together with its flag,
        // so an unset mode is always 0 and cannot make otherwise equal descriptors differ.
        return minFilter == other.minFilter &&
                magFilter == other.magFilter &&
                wrapS == other.wrapS &&
                wrapT == other.wrapT &&
                wrapR == other.wrapR &&
                flags.equals(other.flags);
    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals using multiplier 31, so equal descriptors hash
        // alike. Int overflow simply wraps.
        return 31 * (31 * (31 * (31 * (31 * (31 * flags.hashCode() + minFilter) + magFilter) + wrapS) + wrapT)
                + wrapR);
    }

    @Override
    public String toString() {
        return "SamplerDescriptor{" +
                "flags=" + flags +
                ", minFilter=" + GlEnumNames.glEnumName(minFilter) +
                ", magFilter=" + GlEnumNames.glEnumName(magFilter) +
                ", wrapS=" + GlEnumNames.glEnumName(wrapS) +
                ", wrapT=" + GlEnumNames.glEnumName(wrapT) +
                ", wrapR=" + GlEnumNames.glEnumName(wrapR) +
                ", cubemapSeamless=" + flags.contains(SamplerFlag.CUBEMAP_SEAMLESS_ENABLED) +
                '}';
    }

    /**
     * The builder is mutable and reusable. Its package-private fields are read directly by the
     * SamplerDescriptor constructor, and one builder can produce several descriptors because each
     * build copies the flag set.
     */
    public static final class SamplerDescriptorBuilder {

        final EnumSet<SamplerFlag> flags = EnumSet.noneOf(SamplerFlag.class);
        int minFilter;
        int magFilter;
        int wrapS;
        int wrapT;
        int wrapR;

        SamplerDescriptorBuilder() {

        }

        public SamplerDescriptorBuilder setFilters(int minFilter, int magFilter) {
            this.flags.add(SamplerFlag.FILTERS_ENABLED);
            this.minFilter = minFilter;
            this.magFilter = magFilter;
            return this;
        }

        public SamplerDescriptorBuilder setWrapS(int wrapS) {
            this.flags.add(SamplerFlag.WRAP_S_ENABLED);
            this.wrapS = wrapS;
            return this;
        }

        /**
         * Sets both wrap modes and both flags at once. A later setWrapS call changes only S and
         * keeps WRAP_T_ENABLED.
         */
        public SamplerDescriptorBuilder setWrapST(int wrapS, int wrapT) {
            this.flags.add(SamplerFlag.WRAP_S_ENABLED);
            this.flags.add(SamplerFlag.WRAP_T_ENABLED);
            this.wrapS = wrapS;
            this.wrapT = wrapT;
            return this;
        }

        public SamplerDescriptorBuilder setWrapSTR(int wrapS, int wrapT, int wrapR) {
            this.flags.add(SamplerFlag.WRAP_S_ENABLED);
            this.flags.add(SamplerFlag.WRAP_T_ENABLED);
            this.flags.add(SamplerFlag.WRAP_R_ENABLED);
            this.wrapS = wrapS;
            this.wrapT = wrapT;
            this.wrapR = wrapR;
            return this;
        }

        /**
         * The only setter that can remove a flag: false clears a CUBEMAP_SEAMLESS_ENABLED added by
         * an earlier call.
         */
        public SamplerDescriptorBuilder setCubemapSeamless(boolean enabled) {
            if (enabled) {
                this.flags.add(SamplerFlag.CUBEMAP_SEAMLESS_ENABLED);
            } else {
                this.flags.remove(SamplerFlag.CUBEMAP_SEAMLESS_ENABLED);
            }
            return this;
        }

        public SamplerDescriptor build1D() {
            // A 1D sampler needs filters and the S wrap mode, and setWrapST or setWrapSTR also
            // satisfy the wrap check.
            if (!this.flags.contains(SamplerFlag.FILTERS_ENABLED) ||
                    !this.flags.contains(SamplerFlag.WRAP_S_ENABLED)) {
                throw new IllegalStateException("Filters and wrap modes must be set for 1D samplers");
            }
            return new SamplerDescriptor(this);
        }

        public SamplerDescriptor build2D() {
            if (!this.flags.contains(SamplerFlag.FILTERS_ENABLED) ||
                    !this.flags.contains(SamplerFlag.WRAP_S_ENABLED) ||
                    !this.flags.contains(SamplerFlag.WRAP_T_ENABLED)) {
                throw new IllegalStateException("Filters and wrap modes must be set for 2D samplers");
            }
            return new SamplerDescriptor(this);
        }

        public SamplerDescriptor build3D() {
            if (!this.flags.contains(SamplerFlag.FILTERS_ENABLED) ||
                    !this.flags.contains(SamplerFlag.WRAP_S_ENABLED) ||
                    !this.flags.contains(SamplerFlag.WRAP_T_ENABLED) ||
                    !this.flags.contains(SamplerFlag.WRAP_R_ENABLED)) {
                throw new IllegalStateException("Filters and wrap modes must be set for 3D samplers");
            }
            return new SamplerDescriptor(this);
        }

        /**
         * Skips every flag check, so any filter or wrap mode that was never set stays 0 in the
         * result.
         */
        public SamplerDescriptor buildUnchecked() {
            return new SamplerDescriptor(this);
        }
    }
}
