package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** Describes how the vertices should be interpreted as. */
@SuppressWarnings("ClassCanBeRecord")
public class PolygonState {
    /**
     * Describes how the vertices should be interpreted as. <code>POINT</code> for the vertices are
     * just points, <code>LINE</code> for the array to be filled with the lines between the vertices,
     * and <code>FILL</code> for the polygon to be filled.
     */
    public final PolygonMode polygonMode;
    /** Describes if and which face to cull in back or front culling. */
    public final CullFace cullFace;
    /** Describes the factors for computing the offset of the depth values of the polygons. */
    @Nullable public final PolygonOffset polygonOffset;

    /**
     * The hash is computed once; Objects.hash accepts a null polygonOffset.
     */
    private final int cachedHash;

    public PolygonState(
            PolygonMode polygonMode, CullFace cullFace, @Nullable PolygonOffset polygonOffset) {
        this.polygonMode = polygonMode;
        this.cullFace = cullFace;
        this.polygonOffset = polygonOffset;
        this.cachedHash = Objects.hash(this.polygonMode, this.cullFace, this.polygonOffset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PolygonState that = (PolygonState) o;
        return this.polygonMode == that.polygonMode
                && this.cullFace == that.cullFace
                && Objects.equals(this.polygonOffset, that.polygonOffset);
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }

    /**
     * A mutable builder; each build() creates a new PolygonState from the current values.
     */
    public static class Builder implements Cloneable {
        private PolygonMode polygonMode;

        private CullFace cullFace;

        @Nullable private PolygonOffset polygonOffset;

        /**
         * Defaults are filled polygons, back faces culled and no polygon offset.
         */
        public Builder() {
            this.polygonMode = PolygonMode.FILL;
            this.cullFace = CullFace.BACK;
        }

        /**
         * Starts from an existing state, so the setters change only the fields they are called
         * for.
         */
        public Builder(PolygonState state) {
            this.polygonMode = state.polygonMode;
            this.cullFace = state.cullFace;
            this.polygonOffset = state.polygonOffset;
        }

        @Override
        public Builder clone() {
            // Shallow copy; the enums and the PolygonOffset it refers to have only final fields,
            // so copies can share them.
            try {
                return (Builder) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public Builder setPolygonMode(PolygonMode polygonMode) {
            this.polygonMode = polygonMode;

            return this;
        }

        public Builder setCullFace(CullFace cullFace) {
            this.cullFace = cullFace;

            return this;
        }

        public Builder setPolygonOffset(@Nullable PolygonOffset polygonOffset) {
            this.polygonOffset = polygonOffset;

            return this;
        }

        public PolygonState build() {
            return new PolygonState(this.polygonMode, this.cullFace, this.polygonOffset);
        }
    }
}
