/*
 * Draws a plus-shaped crosshair as four rectangles around the screen centre, sized from the
 * module's size, gap and thickness. When outline is on, each bar also gets a larger outline
 * rectangle. render refreshes the shared CrosshairLayout first, then pushes a translated and
 * scaled matrix that each bar copies when it is submitted. Subclasses reuse the bar helpers under
 * their own transform and choose which bars to draw.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public class CrossCrosshairRenderer extends CrosshairRenderer {
    /**
     * Reused across frames, so update must run before any bar helper reads it, because every
     * position comes from its fields.
     */
    protected final CrosshairLayout layout = new CrosshairLayout();

    public CrossCrosshairRenderer(CrosshairModule mod) {
        super(mod);
    }

    @Override
    public void render(
        HudLayerRenderer mBuffers,
        RenderLayer state,
        int screenWidth,
        int screenHeight,
        int color) {
        this.layout.update(screenWidth, screenHeight, color);
        RenderMatrices.pushStack();
        RenderMatrices.translate(this.layout.offsetX, this.layout.offsetY, 0.0f);
        RenderMatrices.scaleUniform(this.module.getScale());
        ShapeStyle style =
            ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new SolidColor(color)).build();
        this.drawLeftBar(mBuffers, state, style, this.layout);
        this.drawTopBar(mBuffers, state, style, this.layout);
        this.drawRightBar(mBuffers, state, style, this.layout);
        this.drawBottomBar(mBuffers, state, style, this.layout);

        CrosshairRenderListener.crosshairRenderEvent
            .getValue()
            .renderCrosshair(-layout.size / 2, -layout.size / 2, layout.size, layout.size);
        RenderMatrices.popStack();
    }

    /**
     * Vertical bar above the centre, thickness wide and length tall, ending gap/2 above it. With
     * gap 3, length 4.5 and thickness 1 it spans x -0.5..0.5 and y -6..-1.5.
     */
    protected void drawLeftBar(
        HudLayerRenderer mBuffers,
        RenderLayer state,
        ShapeStyle style,
        CrosshairLayout layout) {
        this.drawBar(
            mBuffers,
            state,
            style,
            -layout.thickness / 2.0f,
            -layout.gap / 2.0f - layout.length,
            (float) layout.thickness,
            layout.length);
    }

    /**
     * Horizontal bar left of the centre. With the same values it spans x -6..-1.5 and y -0.5..0.5.
     */
    protected void drawTopBar(
        HudLayerRenderer mBuffers,
        RenderLayer state,
        ShapeStyle style,
        CrosshairLayout layout) {
        this.drawBar(
            mBuffers,
            state,
            style,
            -layout.gap / 2.0f - layout.length,
            -layout.thickness / 2.0f,
            layout.length,
            (float) layout.thickness);
    }

    /**
     * Horizontal bar right of the centre, starting gap/2 out, so x runs from 1.5 to 6 with those
     * values.
     */
    protected void drawRightBar(
        HudLayerRenderer mBuffers,
        RenderLayer state,
        ShapeStyle style,
        CrosshairLayout layout) {
        this.drawBar(
            mBuffers,
            state,
            style,
            layout.gap / 2.0f,
            -layout.thickness / 2.0f,
            layout.length,
            (float) layout.thickness);
    }

    /**
     * Vertical bar below the centre, so y runs from 1.5 to 6 with those values.
     */
    protected void drawBottomBar(
        HudLayerRenderer mBuffers,
        RenderLayer state,
        ShapeStyle style,
        CrosshairLayout layout) {
        this.drawBar(
            mBuffers,
            state,
            style,
            -layout.thickness / 2.0f,
            layout.gap / 2.0f,
            (float) layout.thickness,
            layout.length);
    }

    protected void drawBar(
        HudLayerRenderer mBuffers,
        RenderLayer state,
        ShapeStyle style,
        float x,
        float y,
        float w,
        float h) {
        // The matrix is copied, so stack changes made after the submit do not move this bar. The
        // outline below shares the same copy, which keeps the two aligned.
        Matrix4f model = new Matrix4f(RenderMatrices.currentModelMatrix());
        mBuffers.submitForLayer(
            18L,
            new PlacedElement(state, model, x, y, 0.0f, w, h, style));

        if (!this.settings.outline) {
            return;
        }

        // The outline is a larger rectangle at z -1, grown by the thickness on every side.
        // outlineThickness 1 gives 0.5 here, so a 1 by 4.5 bar gets a 2 by 5.5 outline.
        float thickness = this.module.getOutlineThickness();
        mBuffers.submitForLayer(
            18L,
            new PlacedElement(
                state,
                model,
                x - thickness,
                y - thickness,
                -1.0f,
                w + thickness * 2.0f,
                h + thickness * 2.0f,
                Backgrounds.solidColor(this.module.getOutlineColor())));
    }

    protected class CrosshairLayout {
        public float gap;
        public int argb;
        public float length;
        public float thickness;
        public float size;
        public float offsetX;
        public float offsetY;

        /**
         * The steps must run in this order: size needs gap, the offsets need size, and length
         * needs both. With getSize() 15 and gap 3, size = 15 - 6 + 3 = 12 and length = (12 - 3)/2
         * = 4.5, so two bars plus the gap span exactly size.
         */
        public void update(int screenWidth, int screenHeight, int color) {
            this.argb = color;
            this.gap = (float) CrossCrosshairRenderer.this.module.getGap();
            this.thickness = CrossCrosshairRenderer.this.settings.thickness;
            this.size =
                (float) (CrossCrosshairRenderer.this.module.getSize() - 2.0 * 3.0 + (double) this.gap);
            // The base toScreenX/Y return half the given width and height and ignore size. Passing
            // 0 for both, as the module's pose render does, centres the cross on the current
            // origin.
            this.offsetX = CrossCrosshairRenderer.this.toScreenX(screenWidth, this.size);
            this.offsetY = CrossCrosshairRenderer.this.toScreenY(screenHeight, this.size);
            this.length = (this.size - this.gap) / 2.0f;
        }
    }
}
