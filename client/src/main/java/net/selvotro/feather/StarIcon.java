/*
 * Module named "star" that draws a white-tinted star texture as a small square to the left of the
 * given point.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_2960;

public class StarIcon extends BaseIdentifiedModule {
    public static final class_2960 STAR_TEXTURE = Identifiers.wishId("textures/gui/icon/star.png");
    private final BoxStyle starDrawable;

    public StarIcon() {
        super("star");
        TextureView brush = TextureView.fromTextureTinted(STAR_TEXTURE, Color.WHITE.getRGB());
        this.starDrawable = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(brush)
                .build();
    }

    @Override
    public void render(ZLayerMatrixStack matrixStack, int x, int y) {
        matrixStack.pushMatrix();
        matrixStack.translate(x - 8, y);
        // After translating to (x - 8, y) and halving the scale, the 16x16 rectangle at (-16, -8)
        // covers 8x8 units, from (x - 16, y - 4) to (x - 8, y + 4).
        matrixStack.scale(0.5F, 0.5F);

        MinecraftGuiRenderManager guiRenderer = this.serviceProvider.get();

        BackgroundRenderCommand draw = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                -16.0F, -8.0F,
                0.0F,
                16.0F, 16.0F,
                this.starDrawable
        );

        guiRenderer.submitRect(draw);

        matrixStack.popMatrix();
    }
}
