package net.selvotro.feather;

import net.minecraft.class_7833;

public class ArrowCrosshairRenderer extends CrossCrosshairRenderer {
    public ArrowCrosshairRenderer(CrosshairModule mod) {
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
        // Only the bottom and right bars are drawn, and this 45° turn makes the cross's corner
        // into a chevron.
        RenderMatrices.rotate(class_7833.field_40718.rotationDegrees(45.0f));
        ShapeStyle style =
            ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new SolidColor(color)).build();
        this.drawBottomBar(mBuffers, state, style, this.layout);
        this.drawRightBar(mBuffers, state, style, this.layout);
        // drawBar copies the model matrix when it submits, so turning back here affects only what
        // listeners draw afterwards: they get the same unturned bounds as on the cross.
        RenderMatrices.rotate(class_7833.field_40718.rotationDegrees(-45f));

        CrosshairRenderListener.crosshairRenderEvent
            .getValue()
            .renderCrosshair(-layout.size / 2, -layout.size / 2, layout.size, layout.size);
        RenderMatrices.popStack();
    }
}
