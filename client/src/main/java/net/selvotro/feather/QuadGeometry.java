/*
 * Immutable render-graph quad made of four corners, each with a position and texture coordinates,
 * plus a pipeline, an optional setup callback and a sort key. The Builder sets corners through
 * setRect, setFullScreen, setUv or its public fields, and build copies them into a new instance.
 * The material id is the pipeline's hash code, and the quad always reports itself as opaque.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import org.jetbrains.annotations.Nullable;

public class QuadGeometry implements IGeometryData {

    public final String debugName;
    /**
     * Corners are numbered 0 to 3. setRect places them at (x,y), (x,y+h), (x+w,y+h) and (x+w,y),
     * going around the rectangle.
     */
    public final float x0, y0, z0, u0, v0;
    public final float x1, y1, z1, u1, v1;
    public final float x2, y2, z2, u2, v2;
    public final float x3, y3, z3, u3, v3;

    public final RenderPipeline3 pipeline;
    @Nullable
    public final SetupCallback setupCallback;  // Always nullable
    public final long sortKey;

    public QuadGeometry(
        String debugName,
        float x0, float y0, float z0, float u0, float v0,
        float x1, float y1, float z1, float u1, float v1,
        float x2, float y2, float z2, float u2, float v2,
        float x3, float y3, float z3, float u3, float v3,
        RenderPipeline3 pipeline,
        @Nullable SetupCallback setupCallback,
        long sortKey
    ) {
        this.debugName = debugName;

        this.x0 = x0; this.y0 = y0; this.z0 = z0; this.u0 = u0; this.v0 = v0;
        this.x1 = x1; this.y1 = y1; this.z1 = z1; this.u1 = u1; this.v1 = v1;
        this.x2 = x2; this.y2 = y2; this.z2 = z2; this.u2 = u2; this.v2 = v2;
        this.x3 = x3; this.y3 = y3; this.z3 = z3; this.u3 = u3; this.v3 = v3;

        this.pipeline = pipeline;
        this.setupCallback = setupCallback;
        this.sortKey = sortKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Receives a shader program and the quad it belongs to.
     */
    @FunctionalInterface
    public interface SetupCallback {
        void setup(ShaderProgramData program, QuadGeometry geometry);
    }

    public static class Builder {
        private String name = "QuadGeometry";

        /**
         * These fields are public so callers can set single corners. Unset coordinates, z
         * included, start at 0.
         */
        public float x0, y0, z0 = 0, u0, v0;
        public float x1, y1, z1 = 0, u1, v1;
        public float x2, y2, z2 = 0, u2, v2;
        public float x3, y3, z3 = 0, u3, v3;

        private RenderPipeline3 pipeline;
        private SetupCallback setupCallback;  // Nullable
        private long sortKey = 0;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * For example, setRect(10, 20, 100, 50, 0) gives corners (10,20), (10,70), (110,70) and
         * (110,20) with UVs (0,0), (0,1), (1,1) and (1,0). It overwrites any earlier UVs, so setUv
         * must come after it.
         */
        public Builder setRect(float x, float y, float width, float height, float z) {
            this.x0 = x;         this.y0 = y;           this.z0 = z; this.u0 = 0; this.v0 = 0;
            this.x1 = x;         this.y1 = y + height;  this.z1 = z; this.u1 = 0; this.v1 = 1;
            this.x2 = x + width; this.y2 = y + height;  this.z2 = z; this.u2 = 1; this.v2 = 1;
            this.x3 = x + width; this.y3 = y;           this.z3 = z; this.u3 = 1; this.v3 = 0;
            return this;
        }

        /**
         * The arguments are two opposite UV corners, not the UVs of corners 0 and 1. Corner 1 gets
         * (u0,v1) and corner 3 gets (u1,v0), matching the order setRect uses.
         */
        public Builder setUv(float u0, float v0, float u1, float v1) {
            this.u0 = u0; this.v0 = v0;
            this.u1 = u0; this.v1 = v1;
            this.u2 = u1; this.v2 = v1;
            this.u3 = u1; this.v3 = v0;
            return this;
        }

        public Builder setFullScreen(float z) {
            // Spans -1 to 1 on both axes.
            return setRect(-1, -1, 2, 2, z);
        }

        public Builder setPipeline(RenderPipeline3 pipeline) {
            this.pipeline = pipeline;
            return this;
        }

        public Builder setSetupCallback(SetupCallback callback) {
            this.setupCallback = callback;
            return this;
        }

        public Builder setSortKey(long key) {
            this.sortKey = key;
            return this;
        }

        /**
         * Nothing is validated here; pipeline stays null unless set, and getMaterialUID calls
         * hashCode on it.
         */
        public QuadGeometry build() {
            return new QuadGeometry(
                name,  // Use field name
                x0, y0, z0, u0, v0,
                x1, y1, z1, u1, v1,
                x2, y2, z2, u2, v2,
                x3, y3, z3, u3, v3,
                pipeline,
                setupCallback,
                sortKey
            );
        }
    }

    @Override
    public long getMaterialUID() {
        // Quads whose pipelines share a hash code report the same material id; the int hash is
        // widened to long.
        return pipeline.hashCode();
    }

    @Override
    public boolean isTransparent() {
        return false;
    }
}
