/*
 * Describes a background rectangle placed by an offset from a transform, with a size, a render
 * state and a box style. Its fields are final, so a change goes through a Builder. The Builder is
 * seeded from an existing command, changed with chained setters, and built into a new command. The
 * superclass holds the transform and the offsets.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.function.Consumer;

/**
 * An immutable background rectangle for the scene. Every construction, including every
 * Builder.build, is recorded in SceneDataTracker.
 */
public class BackgroundRenderCommand extends OffsetTransform implements ISceneData {

    public final float width;
    public final float height;
    public final RenderState rectState;
    public final BoxStyle style;

    public BackgroundRenderCommand(RenderState rectState, Transform transform, float x, float y, float z, float width, float height, BoxStyle style) {
        super(transform, x, y, z);
        // The tracker gets the instance after the superclass constructor has set the transform and
        // offsets but before this constructor assigns its own fields.
        SceneDataTracker.recordCreation(this);
        this.rectState = rectState;
        this.style = style;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies this command, applies the changes and returns a new command. This instance stays
     * unchanged.
     */
    public BackgroundRenderCommand update(Consumer<Builder> update) {
        // The consumer changes a builder that holds copies of this command's values. build() then
        // makes a separate command, and that command is recorded as well.
        Builder builder = new Builder(this);
        update.accept(builder);
        return builder.build();
    }

    /**
     * Each call returns an independent builder. Nothing is created or recorded until build() is
     * called on it.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        /**
         * A fresh Builder defaults to OPAQUE_BLEND. Its transform and style stay null unless set.
         */
        private RenderState rectState = RenderState.OPAQUE_BLEND;
        private Transform transform;
        private float x;
        private float y;
        private float z;
        private float width;
        private float height;
        private BoxStyle style;

        /**
         * An empty builder yields position 0,0,0 and size 0×0 unless these are set.
         */
        public Builder() {
        }

        /**
         * Copies offsetX/Y/Z into x/y/z, so build() reproduces the same position.
         */
        public Builder(BackgroundRenderCommand data) {
            this.transform = data.transform;
            this.rectState = data.rectState;
            this.x = data.offsetX;
            this.y = data.offsetY;
            this.z = data.offsetZ;
            this.width = data.width;
            this.height = data.height;
            this.style = data.style;
        }

        public Builder setRectState(RenderState rectState) {
            this.rectState = rectState;
            return this;
        }

        public Builder setTransform(Transform transform) {
            this.transform = transform;
            return this;
        }

        public Builder setX(float x) {
            this.x = x;
            return this;
        }

        public Builder setY(float y) {
            this.y = y;
            return this;
        }

        public Builder setZ(float z) {
            this.z = z;
            return this;
        }

        /**
         * Sets all three offsets at once. For example, setPosition(4, 8, 0) matches
         * setX(4).setY(8).setZ(0).
         */
        public Builder setPosition(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setStyle(BoxStyle style) {
            this.style = style;
            return this;
        }

        /**
         * Can be called more than once. Each call creates and records a distinct command from the
         * builder's current values, so later setter calls do not affect commands already built.
         */
        public BackgroundRenderCommand build() {
            return new BackgroundRenderCommand(this.rectState, this.transform, this.x, this.y, this.z, this.width, this.height, this.style);
        }
    }
}
