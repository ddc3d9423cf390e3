/*
 * Draws styled labels and decomposed geometry through the game's GUI graphics object. Each draw
 * converts the element's transform to a 3x2 matrix, pushes and sets it on the matrix stack from
 * method_51448, draws, and then pops. Geometry first goes through a RectGeometryDecomposer into a
 * reused list. Each piece is then routed by geometry type and brush type to a solid, gradient,
 * sprite or texture fill, with pipelines looked up in GuiPipelineCache by owner and texture.
 * Unsupported types are logged and skipped, except non-location textures, which throw.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_11231;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3x2f;

@FeatureFlag
@Singleton
public class GuiRenderManager implements Marker4 {
   /**
    * Named checker used both to log unsupported cases and for the null check in getGuiGraphics.
    */
   static final NamedPreconditions LOG = Assertions.assertThat("MinecraftGuiRenderManager");
   private final class_310 client;
   private final GuiPipelineCache pipelineResolver;
   private final RectGeometryDecomposer geometrySubmitter;
   /**
    * Reused by every collectGeometry call, so the class keeps per-call state and draws must not
    * overlap.
    */
   private final List<Geometry> collectedGeometry = new ArrayList<>();

   @Inject
   public GuiRenderManager(class_310 minecraftClient, GuiPipelineCache renderTarget, LayoutManager executor, Provider<CoreModule> overlayProvider) {
      this.client = minecraftClient;
      this.pipelineResolver = renderTarget;
      // The decomposer is built here from overlayProvider rather than injected.
      this.geometrySubmitter = new RectGeometryDecomposer(overlayProvider);
   }

   @MethodMarker
   public void renderLabel(StyledLabel element) {
      FormattedText text = element.text;
      // The matrix is set rather than multiplied, so the element's transform replaces the pushed
      // top of the stack.
      Matrix3x2f matrix3x2f = this.toMatrix(element.evaluator);
      this.getGuiGraphics().method_51448().pushMatrix();
      this.getGuiGraphics().method_51448().set(matrix3x2f);

      // The finally block pops on every path, including the early returns and the unsupported
      // case, which keeps pushes and pops balanced.
      try {
         if (text instanceof PlainText) {
            PlainText content = (PlainText)text;
            // Positions are truncated to int, so 10.7 draws at 10; the shadow flag comes from the
            // element's action.
            this.getGuiGraphics().method_51433(this.client.field_1772, content.getText(), (int)element.valueX, (int)element.valueY, this.getTextColor(element), element.action.shadow);
            return;
         }

         if (text instanceof FormattedTextWrapper) {
            FormattedTextWrapper wrapped = (FormattedTextWrapper)text;
            this.getGuiGraphics().method_51430(this.client.field_1772, wrapped.getOrderedText(), (int)element.valueX, (int)element.valueY, this.getTextColor(element), element.action.shadow);
            return;
         }

         if (text instanceof TextWrapper) {
            TextWrapper content2 = (TextWrapper)text;
            this.getGuiGraphics().method_51439(this.client.field_1772, content2.getText(), (int)element.valueX, (int)element.valueY, this.getTextColor(element), element.action.shadow);
            return;
         }

         // Unknown text types draw nothing and only log the class name.
         LOG.logFormat("Unsupported TextContent type: {}", text.getClass().getName());
      } finally {
         this.getGuiGraphics().method_51448().popMatrix();
      }

   }

   @MethodMarker
   public void renderGeometry(StyledElement element) {
      try {
         // The pushed value stays in effect for all geometry this element produces, and it is
         // popped in finally even if drawing throws.
         DarkModeModule.lightStack.push(false);
         this.drawGeometry(element);
      } finally {
         DarkModeModule.lightStack.pop();
      }

   }

   @NotNull
   public class_332 getGuiGraphics() {
      // Graphics is stored only during UI rendering (the frame's GUI context, which GameRendererFrameMixin gives
      // MinecraftGuiRenderManager), so using this elsewhere trips the check with the message shown.
      return LOG.checkNotNull(GuiceServices.getInstance(MinecraftGuiRenderManager.class).getContext(), "Stored GuiGraphics is null. Trying to use gui graphics outside of the UI rendering");
   }

   /**
    * AlphaKey colors are computed by ChromaMode.calculateNormal from the label position and the
    * key's alpha. SolidColor and ColorLightmapBrush return their stored color, and any other brush
    * hits LOG.unreachable and falls back to -1.
    */
   private int getTextColor(StyledLabel renderData) {
      if (renderData.action.textBrush instanceof AlphaKey) {
         return ChromaMode.calculateNormal(renderData.valueX, renderData.valueY, ((AlphaKey)renderData.action.textBrush).alpha);
      } else if (renderData.action.textBrush instanceof SolidColor) {
         return ((SolidColor)renderData.action.textBrush).color;
      } else if (renderData.action.textBrush instanceof ColorLightmapBrush) {
         return ((ColorLightmapBrush)renderData.action.textBrush).color;
      } else {
         LOG.unreachable();
         return -1;
      }
   }

   /**
    * Iterates the shared list filled by collectGeometry. Each piece is matched first by geometry
    * class here and then by brush class in the helper.
    */
   private void drawGeometry(StyledElement renderData) {
      for (Geometry decomp : this.collectGeometry(renderData)) {
         if (decomp instanceof ColorRectGeometry) {
            ColorRectGeometry colorRectGeometry = (ColorRectGeometry)decomp;
            this.drawColorRectGeometry(colorRectGeometry);
         } else if (decomp instanceof TexturedRect) {
            TexturedRect textureGeometry = (TexturedRect)decomp;
            this.drawTexturedRectGeometry(textureGeometry);
         } else {
            LOG.logFormat("Unsupported geometry type: {}", decomp.getClass().getName());
         }
      }

   }

   private void drawColorRectGeometry(ColorRectGeometry data) {
      if (data.brush instanceof ColorModulator) {
         this.drawSolidRect(data, (ColorModulator)data.brush);
      } else if (data.brush instanceof CompositeKey) {
         this.drawGradientRect(data, (CompositeKey)data.brush);
      } else {
         LOG.logFormat("Unsupported brush type: {}", data.brush.getClass().getName());
      }

   }

   private void drawTexturedRectGeometry(TexturedRect data) {
      if (data.brush instanceof TexturedRect2) {
         this.drawTextureRect(data, (TexturedRect2)data.brush);
      } else if (data.brush instanceof IndexedTarget) {
         this.drawSpriteRect(data, (IndexedTarget)data.brush);
      } else {
         LOG.logFormat("Unsupported brush type: {}", data.brush.getClass().getName());
      }

   }

   /**
    * Clears the shared list, lets the decomposer push pieces through an anonymous SceneSink, and
    * returns that same list, which stays valid only until the next call. Scene data is logged and
    * dropped; only geometry is kept.
    */
   private Collection<Geometry> collectGeometry(StyledElement renderData) {
      this.collectedGeometry.clear();
      List collected = this.collectedGeometry;
      SceneSink submitter = new SceneSink() {
         @Override
         public void submitSceneData(SceneData data) {
            GuiRenderManager.LOG.log("Unsupported submit type");
         }

         @Override
         public void submitGeometry(Geometry data) {
            collected.add(data);
         }
      };
      this.geometrySubmitter.decompose(submitter, renderData);
      return this.collectedGeometry;
   }

   private Matrix3x2f toMatrix(MatrixHolder transforms) {
      // 2D holders give their 3x2 matrix directly; others are reduced from their 4x4 matrix by
      // MatrixHolder.toMat3x2.
      return transforms.is2D() ? transforms.getMat3x2() : MatrixHolder.toMat3x2(transforms.getMat4());
   }

   private void drawGradientRect(ColorRectGeometry geometry, CompositeKey brush) {
      Matrix3x2f matrix3x2f = this.toMatrix(geometry.evaluator);
      this.getGuiGraphics().method_51448().pushMatrix();
      this.getGuiGraphics().method_51448().set(matrix3x2f);
      // Gradient and solid fills look up their pipeline with no texture.
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(geometry.owner, null);
      this.fillGradient(geometry.valueX, geometry.valueY, geometry.valueZ, geometry.offsetX, geometry.offsetY, brush, pipeline);
      this.getGuiGraphics().method_51448().popMatrix();
   }

   private void drawSpriteRect(TexturedRect geometry, IndexedTarget brush) {
      Matrix3x2f matrix3x2f = this.toMatrix(geometry.evaluator);
      this.getGuiGraphics().method_51448().pushMatrix();
      this.getGuiGraphics().method_51448().set(matrix3x2f);
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(geometry.owner, brush.target.getTexture());
      // Width and height are clamped to at least 1 so a sub-pixel sprite still draws, and
      // brush.index is passed through unchanged.
      this.getGuiGraphics().method_52707(pipeline, brush.target.getTexture(), (int)geometry.valueX, (int)geometry.valueY, Math.max((int)geometry.offsetX, 1), Math.max((int)geometry.offsetY, 1), brush.index);
      this.getGuiGraphics().method_51448().popMatrix();
   }

   private void drawSolidRect(ColorRectGeometry geometry, ColorModulator solid) {
      Matrix3x2f matrix3x2f = this.toMatrix(geometry.evaluator);
      this.getGuiGraphics().method_51448().pushMatrix();
      this.getGuiGraphics().method_51448().set(matrix3x2f);
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(geometry.owner, null);
      this.fillSolid(geometry.valueX, geometry.valueY, geometry.valueZ, geometry.offsetX, geometry.offsetY, solid, pipeline);
      this.getGuiGraphics().method_51448().popMatrix();
   }

   private void fillSolid(float x, float y, float z, float width, float height, ColorModulator brush, RenderPipeline pipeline) {
      int argb = brush.argb;
      // The corners are x, y and x plus width, y plus height after truncation, with width and
      // height at least 1. Example: x 4.6 and width 0.3 fill from 4 to 5.
      this.getGuiGraphics().method_48196(pipeline, (int)x, (int)y, (int)x + Math.max((int)width, 1), (int)y + Math.max((int)height, 1), argb);
   }

   private void fillGradient(float x, float y, float z, float width, float height, CompositeKey brush, RenderPipeline pipeline) {
      // The render state takes a copy of the current matrix, so the pop right after in
      // drawGradientRect does not change it. Corners come from (int)(x + width) and (int)(y +
      // height) without the minimum of 1 that fillSolid applies, and the four brush parts are
      // passed in as they are.
      this.getGuiGraphics().field_59826.method_70919(new ColoredRectRenderState(pipeline, class_11231.method_70899(), new Matrix3x2f(this.getGuiGraphics().method_51448()), (int)x, (int)y, (int)(x + width), (int)(y + height), brush.partOne, brush.partTwo, brush.partThree, brush.partFour, this.getGuiGraphics().field_44659.method_70863()));
   }

   private void drawTextureRect(TexturedRect geometry, TexturedRect2 brush) {
      // Resolved before pushing, so an unsupported texture throws without leaving a matrix pushed.
      class_2960 texture = this.resolveTexture(brush.texture);
      Matrix3x2f matrix3x2f = this.toMatrix(geometry.evaluator);
      this.getGuiGraphics().method_51448().pushMatrix();
      this.getGuiGraphics().method_51448().set(matrix3x2f);
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(geometry.owner, texture);
      this.blitTexture(geometry, brush, texture, pipeline);
      this.getGuiGraphics().method_51448().popMatrix();
   }

   private void blitTexture(TexturedRect geometry, TexturedRect2 data, class_2960 texture, RenderPipeline pipeline) {
      // Takes x1, x2, y1, y2 rather than x, y, width, height, and the texture region runs from u
      // to u plus width and from v to v plus height. Example: valueX 10 and offsetX 0.5 give the x
      // range 10 to 11.
      this.getGuiGraphics().method_25295(pipeline, texture, (int)geometry.valueX, (int)geometry.valueX + Math.max((int)geometry.offsetX, 1), (int)geometry.valueY, (int)geometry.valueY + Math.max((int)geometry.offsetY, 1), data.u, data.u + data.width, data.v, data.v + data.height, data.color);
   }

   private class_2960 resolveTexture(TextureUnion source) {
      // Only location sources are accepted; anything else throws IllegalArgumentException, which
      // is not caught here.
      if (source instanceof TextureUnion.LocationTextureSource) {
         TextureUnion.LocationTextureSource locationSource = (TextureUnion.LocationTextureSource)source;
         return locationSource.location;
      } else {
         throw new IllegalArgumentException("MinecraftGuiRenderManager only supports ResourceLocation-based textures. For TextureHandle or other texture types, use the render graph path. Got: " + source);
      }
   }
}
