/*
 * Immutable pairing of an optional blend setup and a color write mask, with a mutable builder that
 * creates and copies variants.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BlendColorState {

    /**
     * Null means no blend setup; ObjectRef.NONE is also null.
     */
    @Nullable
    public final ObjectRef blend;
    public final ColorMaskState colorMask;

    private final int hash;

    public BlendColorState(@Nullable ObjectRef blend, ColorMaskState colorMask) {

        this.blend = blend;
        this.colorMask = colorMask;

        this.hash = Objects.hash(this.blend, this.colorMask);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlendColorState that = (BlendColorState) o;
        // The cached hash is compared first as a cheap reject before the field checks.
        return this.hash == that.hash
                && Objects.equals(this.blend, that.blend)
                && Objects.equals(this.colorMask, that.colorMask);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    public static class BlendColorStateBuilder implements Cloneable {
        @Nullable
        private ObjectRef blend;
        private ColorMaskState colorMask;

        public BlendColorStateBuilder() {
            // The default mask writes all four channels, matching ColorMaskState.ALL.
            this.colorMask = new ColorMaskState(true, true, true, true);
        }

        /**
         * Starts from an existing state's blend and mask.
         */
        public BlendColorStateBuilder(BlendColorState state) {
            this.blend = state.blend;
            this.colorMask = state.colorMask;
        }

        @Override
        public BlendColorStateBuilder clone() {
            try {
                // Shallow copy: both builders share the same blend and mask references, but
                // setters only replace references, so later changes to one do not reach the other.
                return (BlendColorStateBuilder) super.clone();
            }
            catch (CloneNotSupportedException e) {
                // Never reached, because the builder implements Cloneable; the checked exception
                // is rethrown as unchecked.
                throw new RuntimeException(e);
            }
        }

        public BlendColorStateBuilder setBlend(@Nullable ObjectRef blend) {
            this.blend = blend;
            return this;
        }

        public BlendColorStateBuilder setColorMask(ColorMaskState colorMask) {
            this.colorMask = colorMask;
            return this;
        }

        public BlendColorState build() {
            return new BlendColorState(this.blend, this.colorMask);
        }

    }

}
