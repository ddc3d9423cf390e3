/*
 * Describes a text scene element placed at an offset (x, y, z) relative to a transform, carrying a
 * render state, a style and text content. Its fields are final, so changes go through Builder:
 * edit() and toBuilder() seed a builder from an existing element, and build() creates a new
 * element. The material UID depends on the render state only, and transparency follows that
 * state's depth-write flag.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

/**
 * A scene element that can be drawn with rich text components
 */
public final class TextElement2 extends OffsetTransform implements IGeometryData, ISceneData {
    public final RenderStateKey state;
    public final TextStyle2 style;
    public final TextSequence content;

    private final int materialUid;

    @Nullable
    public Object userData;

    public TextElement2(RenderStateKey state, Transform transform, float x, float y, TextSequence content, TextStyle2 style) {
        // The 2D constructor puts the element at z = 0.
        this(state, transform, x, y, 0, content, style);
    }

    public TextElement2(RenderStateKey state, Transform transform, float x, float y, float z, TextSequence content, TextStyle2 style) {
        super(transform, x, y, z);
        SceneDataTracker.recordCreation(this);
        this.state = state;
        this.style = style;
        this.content = content;

        // Seeded with 31 and folded with the state hash, giving 961 + state.hashCode(). Elements
        // whose states hash the same get the same UID whatever their content or style.
        int materialUID = 31;
        materialUID = 31 * materialUID + state.hashCode();
        this.materialUid = materialUID;
    }

    @Override
    public boolean isTransparent() {
        // The element is transparent when its render state turns off depth writes.
        return !state.depthState.depthWriteEnable;
    }

    @Override
    public long getMaterialUID() {
        // The int is sign-extended to long and the sign bit is then cleared, so the UID is never
        // negative: an int of -1 becomes Long.MAX_VALUE.
        return this.materialUid & Long.MAX_VALUE;
    }

    public int contentWidth() {
        // Width here is the content's code point count.
        return content.getCodePointCount();
    }

    /**
     * The original element is left unchanged; the consumer edits a builder seeded from it, and a
     * new element is built.
     */
    public TextElement2 edit(Consumer<Builder> update) {
        Builder builder = new Builder(this);
        update.accept(builder);
        return builder.build();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public TextElement2 copy() {
        // The transform is duplicated, while content and style are shared; builders from
        // toBuilder() share the same transform object.
        return new TextElement2(state, transform.copy(), offsetX, offsetY, offsetZ, content, style);
    }

    public static class Builder {
        /**
         * The builder has no z setter, so z is 0 in a fresh builder and is carried over from the
         * source element otherwise.
         */
        private RenderStateKey state = RenderStateKey.NORMAL;
        private Transform transform;
        private float x;
        private float y;
        private float z;
        private TextSequence content;
        private TextStyle2 style;

        public Builder() {

        }

        public Builder(TextElement2 data) {
            this.state = data.state;
            this.transform = data.transform;
            this.x = data.offsetX;
            this.y = data.offsetY;
            this.z = data.offsetZ;
            this.content = data.content;
            this.style = data.style;
        }

        public Builder setState(RenderStateKey state) {
            this.state = state;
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

        public Builder setContent(TextSequence content) {
            this.content = content;
            return this;
        }

        /**
         * setText, setComponent and setSequence all replace content, so the last one called wins.
         */
        public Builder setText(String text) {
            this.content = TextSequence.of(text);
            return this;
        }

        public Builder setComponent(class_2561 component) {
            this.content = TextSequence.ofComponent(component);
            return this;
        }

        public Builder setSequence(class_5481 sequence) {
            this.content = TextSequence.ofSequence(sequence);
            return this;
        }

        public Builder setStyle(TextStyle2 style) {
            this.style = style;
            return this;
        }

        public TextElement2 build() {
            return new TextElement2(state, transform, x, y, z, content, style);
        }
    }
}
