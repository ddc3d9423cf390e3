/*
 * Immutable pairing of an optional blend state with a color mask, whose hash is computed once at
 * construction and reused by equals and hashCode. The nested Builder holds mutable copies of the
 * two fields, starting either from defaults or from an existing state. Its setters chain, and
 * build() turns the current values into a new immutable instance.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Pairs a blend state with a color mask. A null blend means blending is off, since
 * BlendState.DISABLED is null.
 */
@SuppressWarnings("ClassCanBeRecord")
public class BlendMaskState {
    @Nullable public final BlendState blend;
    public final ColorMaskState colorMask;

    private final int cachedHash;

    public BlendMaskState(@Nullable BlendState blend, ColorMaskState colorMask) {
        this.blend = blend;
        this.colorMask = colorMask;
        // Objects.hash accepts a null blend, so the disabled-blend case hashes without a special
        // branch.
        this.cachedHash = Objects.hash(this.blend, this.colorMask);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlendMaskState that = (BlendMaskState) o;
        // The cached hash check rejects most unequal pairs before the field comparisons run.
        return this.cachedHash == that.cachedHash && Objects.equals(this.blend, that.blend) && Objects.equals(this.colorMask, that.colorMask);
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }

    public static class Builder implements Cloneable {
        @Nullable
        private BlendState blend;

        /**
         * By default there is no blend and all four channels are writable.
         */
        private ColorMaskState colorMask = new ColorMaskState(true, true, true, true);

        public Builder() {}

        /**
         * Copies both fields so that later setters change only the field they are called for.
         */
        public Builder(BlendMaskState state) {
            this.blend = state.blend;
            this.colorMask = state.colorMask;
        }

        @Override
        public Builder clone() {
            try {
                // Shallow copy: the clone shares the same blend and mask objects, but setting a
                // field on one builder leaves the other unchanged.
                return (Builder) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public Builder setBlend(@Nullable BlendState blend) {
            this.blend = blend;

            return this;
        }

        public Builder setColorMask(ColorMaskState colorMask) {
            this.colorMask = colorMask;

            return this;
        }

        public BlendMaskState build() {
            // Each call creates a new instance, so the builder can be changed and built again.
            return new BlendMaskState(blend, colorMask);
        }
    }
}
