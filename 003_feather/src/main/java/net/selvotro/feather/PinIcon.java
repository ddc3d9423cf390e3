/*
 * Draws a check-mark sprite, tinted with the constructor's color, as the server icon named "pin".
 * whitePin is one shared white instance. The tinted sprite is built once per instance, and render
 * draws it at half scale inside a matrix push that it pops again before returning.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public class PinIcon extends AbstractServerIcon {
   public static final PinIcon whitePin = new PinIcon(Color.WHITE);
   private final class_2960 checkTexture = Identifiers.feather("textures/gui/icon/check.png");
   private final ShapeStyle checkSprite;

   public PinIcon(Color color) {
      super("pin");
      // Calls method_4527(true, false) on the texture object for checkTexture once, before the
      // sprite that uses it is built.
      class_310.method_1551().method_1531().method_4619(this.checkTexture).method_4527(true, false);
      TextureRegion region = TextureRegion.of(this.checkTexture, color.getRGB());
      this.checkSprite = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(region).build();
   }

   @Override
   public void render(int x, int y) {
      BaseMatrixTransform.pushStack();
      BaseMatrixTransform.translate2(x - 8, y, 0.0F);
      BaseMatrixTransform.scaleDouble(0.5, 0.5, 1.0);
      // The quad spans 16 by 16 units from (-16, -8). After the translate to x - 8 and the 0.5
      // scale, it covers x - 16 to x - 8 and y - 4 to y + 4 on screen.
      TexturedQuad quad = new TexturedQuad(
         RenderLayer.WITH_CATEGORY, new Matrix4f(BaseMatrixTransform.currentModelMatrix()), -16.0F, -8.0F, 0.0F, 16.0F, 16.0F, this.checkSprite
      );
      this.rendererProvider.get().renderElement(quad);
      BaseMatrixTransform.popStack();
   }
}
