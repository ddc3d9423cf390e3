package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_2960;

import org.joml.Matrix4f;

/**
 * Draws the star texture, untinted white, as the server icon named "star". The sprite is built
 * once in the constructor, and render draws it at half scale inside a pushed and popped matrix,
 * the same layout as PinIcon.
 */
public class StarIcon extends AbstractServerIcon {
   public static final class_2960 starTexture = Identifiers.feather("textures/gui/icon/star.png");
   private final ShapeStyle starSprite;

   public StarIcon() {
      super("star");
      TextureRegion region = TextureRegion.of(starTexture, Color.WHITE.getRGB());
      this.starSprite = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(region).build();
   }

   @Override
   public void render(int x, int y) {
      BaseMatrixTransform.pushStack();
      BaseMatrixTransform.translate2(x - 8, y, 0.0F);
      BaseMatrixTransform.scaleDouble(0.5, 0.5, 1.0);
      // After the translate and the 0.5 scale, the 16 by 16 quad covers x - 16 to x - 8 and y - 4
      // to y + 4.
      TexturedQuad quad = new TexturedQuad(
         RenderLayer.WITH_CATEGORY, new Matrix4f(BaseMatrixTransform.currentModelMatrix()), -16.0F, -8.0F, 0.0F, 16.0F, 16.0F, this.starSprite
      );
      this.rendererProvider.get().renderElement(quad);
      BaseMatrixTransform.popStack();
   }
}
