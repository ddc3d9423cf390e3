/*
 * Immutable rasterizer setup of polygon mode, cull face and optional polygon offset, with the hash
 * cached at construction. Its builder starts from FILL, BACK and no offset.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class RasterState {

    public final PolygonMode polygonMode;
    public final CullFace cullFace;

    /**
     * Null means no offset; equality then requires the other side to be null too.
     */
    @Nullable
    public final PolygonOffset polygonOffset;

    private final int hash;

    public RasterState(PolygonMode polygonMode, CullFace cullFace, @Nullable PolygonOffset polygonOffset) {
        this.polygonMode = polygonMode;

        this.cullFace = cullFace;
        this.polygonOffset = polygonOffset;

        this.hash = Objects.hash(this.polygonMode, this.cullFace, this.polygonOffset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RasterState that = (RasterState) o;
        // Objects.equals uses PolygonOffset.equals, so offsets compare by value through
        // Float.compare.
        return this.polygonMode == that.polygonMode
                && this.cullFace == that.cullFace
                && Objects.equals(this.polygonOffset, that.polygonOffset);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    public static class RasterStateBuilder implements Cloneable {
        private PolygonMode polygonMode = PolygonMode.FILL;
        private CullFace cullFace = CullFace.BACK;

        @Nullable
        private PolygonOffset polygonOffset;

        public RasterStateBuilder() {

        }

        /**
         * Copies all three fields, so build() on an untouched copy yields an equal state.
         */
        public RasterStateBuilder(RasterState state) {
            this.polygonMode = state.polygonMode;
            this.cullFace = state.cullFace;
            this.polygonOffset = state.polygonOffset;
        }

        @Override
        public RasterStateBuilder clone() {
            try {
                // Shallow copy; setters only replace references, so a clone can change without
                // affecting the original.
                return (RasterStateBuilder) super.clone();
            }
            catch (CloneNotSupportedException e) {
                // Never reached, because the builder implements Cloneable.
                throw new RuntimeException(e);
            }
        }

        public RasterStateBuilder setPolygonMode(PolygonMode polygonMode) {
            this.polygonMode = polygonMode;
            return this;
        }

        public RasterStateBuilder setCullFace(CullFace cullFace) {
            this.cullFace = cullFace;
            return this;
        }

        public RasterStateBuilder setPolygonOffset(@Nullable PolygonOffset polygonOffset) {
            this.polygonOffset = polygonOffset;
            return this;
        }

        public RasterState build() {
            return new RasterState(this.polygonMode, this.cullFace, this.polygonOffset);
        }

    }

}
