/*
 * Describes one quad to draw: an origin and size, three corner positions each paired with a
 * texture coordinate, the pipeline, an optional uniform callback and a long key. Instances come
 * from QuadBuilder, whose setters fill public fields that build copies into this class's final
 * fields, so later builder changes do not reach geometry already built. As Geometry it sorts by
 * the pipeline's hash and never reports translucency, while SceneCollector orders quads by the
 * mean of their z values.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class QuadGeometry implements Geometry {

    public final String name;

    public final float x, y;
    public final float z0;
    public final float width, height;

    /**
     * Corners and UVs are stored pairwise: (vx0,vy0,vz0) with (u0,v0), (vx1,vy1,vz1) with
     * (uScale,vScale), and (vx2,vy2,vz2) with (uOffset,vOffset), as setRect and setUv fill them.
     */
    public final float vx0, vy0, vz0;
    public final float u0, v0;
    public final float vx1, vy1, vz1;
    public final float uScale, vScale;
    public final float vx2, vy2, vz2;
    public final float uOffset, vOffset;

    public final RenderPipeline3 material;
    /**
     * Null when no callback was given, which is the builder default.
     */
    @Nullable public final QuadSetup setup;
    /**
     * Copied as given and 0 unless setKey is called; sortKey does not read it.
     */
    public final long key;

    public QuadGeometry(String name,
                        float x, float y, float z0,
                        float width, float height,
                        float vx0, float vy0, float vz0,
                        float u0, float v0,
                        float vx1, float vy1, float vz1,
                        float uScale, float vScale,
                        float vx2, float vy2, float vz2,
                        float uOffset, float vOffset,
                        RenderPipeline3 material,
                        @Nullable QuadSetup setup,
                        long key) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z0 = z0;
        this.width = width;
        this.height = height;
        this.vx0 = vx0;
        this.vy0 = vy0;
        this.vz0 = vz0;
        this.u0 = u0;
        this.v0 = v0;
        this.vx1 = vx1;
        this.vy1 = vy1;
        this.vz1 = vz1;
        this.uScale = uScale;
        this.vScale = vScale;
        this.vx2 = vx2;
        this.vy2 = vy2;
        this.vz2 = vz2;
        this.uOffset = uOffset;
        this.vOffset = vOffset;
        this.material = material;
        this.setup = setup;
        this.key = key;
    }

    public static QuadBuilder builder() {
        return new QuadBuilder();
    }

    /**
     * Callback receiving the program uniforms together with the quad it is attached to.
     */
    @FunctionalInterface
    public interface QuadSetup {
        void setup(ProgramUniforms pu, QuadGeometry geom);
    }

    public static class QuadBuilder {
        private String name = "QuadGeometry";

        public float x, y;
        public float z0 = 0.0F;
        public float width, height;

        public float vx0, vy0, vz0;
        public float u0, v0;
        public float vx1, vy1, vz1;
        public float uScale, vScale;
        public float vx2, vy2, vz2;
        public float uOffset, vOffset;

        private RenderPipeline3 material;
        private QuadSetup setup;
        private long key = 0L;

        public QuadBuilder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Corners go (x, y+height), (x+width, y+height), (x+width, y), all at z0, with UVs (0,1),
         * (1,1), (1,0); x 0, y 0, width 4, height 2 gives (0,2), (4,2), (4,0). It overwrites every
         * corner and UV field, so call setUv after it to keep custom UVs.
         */
        public QuadBuilder setRect(float x, float y, float width, float height, float z0) {
            this.x = x;
            this.y = y;
            this.z0 = z0;
            this.width = 0.0F;
            this.height = 0.0F;
            this.vx0 = x;
            this.vy0 = y + height;
            this.vz0 = z0;
            this.u0 = 0.0F;
            this.v0 = 1.0F;
            this.vx1 = x + width;
            this.vy1 = y + height;
            this.vz1 = z0;
            this.uScale = 1.0F;
            this.vScale = 1.0F;
            this.vx2 = x + width;
            this.vy2 = y;
            this.vz2 = z0;
            this.uOffset = 1.0F;
            this.vOffset = 0.0F;
            return this;
        }

        /**
         * Rewrites the three UV pairs as (u0,v1), (u1,v1), (u1,v0), matching setRect's corner
         * order; u0 0.25, v0 0.5, u1 0.75, v1 1 gives (0.25,1), (0.75,1), (0.75,0.5).
         */
        public QuadBuilder setUv(float u0, float v0, float u1, float v1) {
            this.width = u0;
            this.height = v0;
            this.u0 = u0;
            this.v0 = v1;
            this.uScale = u1;
            this.vScale = v1;
            this.uOffset = u1;
            this.vOffset = v0;
            return this;
        }

        /**
         * Spans -1 to 1 on x and y, giving corners (-1,1), (1,1), (1,-1).
         */
        public QuadBuilder setFullscreen(float z0) {
            return this.setRect(-1.0F, -1.0F, 2.0F, 2.0F, z0);
        }

        public QuadBuilder setMaterial(RenderPipeline3 material) {
            this.material = material;
            return this;
        }

        public QuadBuilder setSetup(QuadSetup setup) {
            this.setup = setup;
            return this;
        }

        public QuadBuilder setKey(long key) {
            this.key = key;
            return this;
        }

        /**
         * material is still null unless setMaterial ran, and sortKey dereferences it, so set it
         * before the geometry is sorted.
         */
        public QuadGeometry build() {
            return new QuadGeometry(this.name, this.x, this.y, this.z0, this.width, this.height, this.vx0, this.vy0, this.vz0, this.u0, this.v0, this.vx1, this.vy1, this.vz1, this.uScale, this.vScale, this.vx2, this.vy2, this.vz2, this.uOffset, this.vOffset, this.material, this.setup, this.key);
        }
    }

    /**
     * Quads with the same pipeline share a key; only hashCode is used, widened from int, so
     * distinct pipelines can share a key too.
     */
    @Override
    public long sortKey() {
        return this.material.hashCode();
    }

    /**
     * Constant false for every quad.
     */
    @Override
    public boolean isTranslucent() {
        return false;
    }
}
