/*
 * Draws HUD and GUI content on the game's GUI graphics context, fetched on demand from
 * MinecraftGuiRenderManager. renderBatch splits batches into text, drawn with the context's text
 * calls, and placed elements. Elements go through dispatchElement either to the rounded-rectangle
 * splitter or to renderBrushes, where the brush types choose the fill call. Each fill sets the
 * element's transform as the context's 2D pose, resolves a pipeline from GuiPipelineCache and
 * restores the pose. renderItem runs the other way: it draws an item with its own GUI renderer
 * into a texture registered as guiAtlasId. It then submits that texture, plus an optional bar and
 * count label, to HudLayerRenderer.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1044;
import net.minecraft.class_11228;
import net.minecraft.class_11231;
import net.minecraft.class_11233;
import net.minecraft.class_11234;
import net.minecraft.class_11235;
import net.minecraft.class_11236;
import net.minecraft.class_11237;
import net.minecraft.class_11238;
import net.minecraft.class_11239;
import net.minecraft.class_11241;
import net.minecraft.class_11245;
import net.minecraft.class_11246;
import net.minecraft.class_11540;
import net.minecraft.class_11661;
import net.minecraft.class_11684;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4597;
import net.minecraft.class_4599;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

/**
 * Renders GUI elements and items through the stored GuiGraphics.
 */
@Singleton
public class Renderer implements LocalService {

   private final class_310 minecraft;
   private final GuiPipelineCache pipelineResolver;
   private final HudLayerRenderer elementSink;
   private final RenderPhaseTracker renderContext;
   private final RoundRectBrushRenderer roundRectRenderer;
   /**
    * Scratch list reused by renderRoundRect; it is cleared before each split and holds one
    * element's pieces only until they are drawn.
    */
   private final List<PlacedElement> pendingBatches = new ArrayList<>();
   private final class_11246 guiRenderState;
   final class_11228 guiRenderer;
   private final class_4599 vertexConsumers;
   /**
    * Identifier under which renderItem registers the texture holding its prepared item; the
    * submitted item element samples its region from it.
    */
   private final class_2960 guiAtlasId = Identifiers.wishId("gui_atlas");
   @Nullable
   private class_332 guiGraphics;

   @Inject
   public Renderer(class_310 minecraft, GuiPipelineCache pipelineResolver, LayoutManager lightMapRenderer, RenderPhaseTracker renderContext, HudLayerRenderer elementSink, Provider<CoreModule> moduleConfig) {
      this.minecraft = minecraft;
      this.pipelineResolver = pipelineResolver;
      this.elementSink = elementSink;
      this.renderContext = renderContext;
      this.roundRectRenderer = new RoundRectBrushRenderer(moduleConfig,
              new RectRenderer2(lightMapRenderer),
              new RectRenderer(lightMapRenderer));
      this.vertexConsumers = new class_4599(Runtime.getRuntime().availableProcessors());
      // guiRenderer is built last because createGuiRenderer reads guiRenderState and uses
      // vertexConsumers, both of which must already be assigned.
      this.guiRenderState = new class_11246();
      this.guiRenderer = this.createGuiRenderer(this.vertexConsumers);
   }

   private class_11228 createGuiRenderer(class_4599 vertexConsumers) {
      class_11661 bufferSource = new class_11661();
      class_11684 submitNodeStorage = new class_11684(bufferSource, class_310.method_1551().method_1541(), vertexConsumers.method_23000(), class_310.method_1551().method_72703(), vertexConsumers.method_23003(), vertexConsumers.method_23001(), class_310.method_1551().field_1772);
      // The immediate buffer from vertexConsumers is shared by the GUI renderer and by every
      // element renderer from createRenderers.
      return new class_11228(this.guiRenderState, vertexConsumers.method_23000(), bufferSource, submitNodeStorage, this.createRenderers(vertexConsumers.method_23000()));
   }

   /**
    * Creates the element renderers for the GUI.
    */
   private List<class_11239<?>> createRenderers(class_4597.class_4598 immediate) {
      // Returns an unmodifiable list of six element renderers, all writing to the same immediate
      // buffer.
      return List.of(
              new class_11235(immediate, this.minecraft.method_1561()),
              new class_11238(immediate),
              new class_11234(immediate),
              new class_11233(immediate, class_310.method_1551().method_72703()),
              new class_11237(immediate, class_310.method_1551().method_72703()),
              new class_11236(immediate));
   }

   /// Renders an ItemStack to the HUD at a layered z-position.
   public void renderItem(long depth, ItemRenderData itemData) {
      class_11540 itemRenderState = new class_11540();
      this.minecraft.method_65386().method_65598(itemRenderState, itemData.stack, class_811.field_4317, null, null, 0);
      this.guiRenderState.method_70926();

      // The item is added with an identity pose, its position truncated to whole pixels and its
      // registry id string as the key argument.
      this.guiRenderState.method_70920(new class_11245(
              itemData.stack.method_7909().method_63680().toString(), new Matrix3x2f(), itemRenderState, (int) itemData.itemX, (int) itemData.itemY, null
      ));
      // Preparation runs inside a GUI_START phase, which the finally block ends even when
      // preparation throws. On failure the method asserts and returns before anything is
      // registered or submitted.
      PhaseToken uuid = this.renderContext.beginPhase(RenderPhase.GUI_START);

      try {
         this.guiRenderer.method_70892();
      } catch(Exception e) {
         Assert.fail("Failed to prepare item elements for rendering", e);
         return;
      } finally {
         this.renderContext.endPhase(uuid);
      }

      // Entry 0 of the prepared list is cast to class_11241. Its four comp_ values bound the
      // item's region in the renderer's texture and become u0, v0 and the two spans below.
      class_11241 preparedItem = (class_11241) this.guiRenderState.field_60044.field_60050.get(0);
      // The registered texture object only holds references to two guiRenderer fields. Its empty
      // close means closing it through the texture manager leaves them to guiRenderer.
      this.minecraft.method_1531().method_4616(this.guiAtlasId, new class_1044() {
         {
            this.field_56974 = Renderer.this.guiRenderer.field_59919;
            this.field_60597 = Renderer.this.guiRenderer.field_60571;
         }

         @Override
         public void close() {
         }
      });
      // The item becomes a 16 by 16 PLAIN element at the item's position and scale, tinted -1 so
      // that all channels are full.
      PlacedElement image = new PlacedElement(RenderLayer.PLAIN,
              itemData.transform, itemData.itemX, itemData.itemY, itemData.scale, 16.0F, 16.0F,
              ShapeStyle.ShapeStyleBuilder.defaults()
                      .setBackground(new TintedTextureRegion(this.guiAtlasId, preparedItem.comp_4063(), preparedItem.comp_4065(), preparedItem.comp_4064() - preparedItem.comp_4063(), preparedItem.comp_4066() - preparedItem.comp_4065(), -1))
                      .build()
      );
      this.elementSink.submitForLayer(depth, image);
      if(itemData.stack.method_7986() && itemData.hovered) {
         // h is the bar length out of 13 and j the green level out of 255: with values 25 and 100,
         // h = round(9.75) = 10 and j = round(191.25) = 191. Shift binds looser than minus, so k
         // has red 255 - j and green j (64 and 191 here). l has a quarter of that red and green
         // 0x3F.
         int h = (int) Math.round(13.0 - itemData.stack.method_7919() * 13.0 / itemData.stack.method_7936());
         int j = (int) Math.round(255.0 - itemData.stack.method_7919() * 255.0 / itemData.stack.method_7936());
         int k = 255 - j << 16 | j << 8;
         int l = (255 - j) / 4 << 16 | 16128;
         ShapeStyle background = Backgrounds.solidColor(0xFF000000);
         ShapeStyle maxColor = Backgrounds.solidColor(0xFF000000 | l);
         ShapeStyle minColor = Backgrounds.solidColor(0xFF000000 | k);
         // Three layers are submitted at the same depth in this order: a 13 by 2 black base placed
         // 2 right of and 13 below the item's origin, a 12 by 1 bar in colour l, and a bar of
         // length h in colour k. Each layer reuses the base's position and model matrix.
         PlacedElement shell = new PlacedElement(RenderLayer.PLAIN, new Matrix4f(RenderMatrices.currentModelMatrix()), itemData.itemX + 2.0F, itemData.itemY + 13.0F, itemData.scale, 13.0F, 2.0F, background);
         this.elementSink.submitForLayer(depth, shell);
         this.elementSink.submitForLayer(depth, shell.build((p -> p.setState(maxColor).setWidth(12.0F).setHeight(1.0F))));
         this.elementSink.submitForLayer(depth, shell.build(p -> p.setState(minColor).setWidth(h).setHeight(1.0F)));
      }

      // The count label appears only on a highlighted stack of more than one. Its right edge sits
      // at itemX + 17, so a label 12 wide starts at itemX + 5, and its top is 9 below itemY.
      if(itemData.highlighted) {
         int overlayStackCount = itemData.stack.method_7947();
         if(overlayStackCount > 1) {
            String text = String.valueOf(overlayStackCount);
            int stringWidth = TextRenderHelper.getTextWidth(text);
            RenderMatrices.pushStack();
            RenderMatrices.translate(0.0F, 0.0F, itemData.scale);
            // The model matrix, including the z shift by scale, is copied into the placement, so
            // the pop that follows leaves the submitted label unchanged.
            this.elementSink.submitForLayer(depth, new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()), itemData.itemX + 19.0F - 2.0F - stringWidth, itemData.itemY + 6.0F + 3.0F, FormattedText.plain(text), TextureFactory.fromColor(-1)));
            RenderMatrices.popStack();
         }
      }
   }

   /**
    * Positions are truncated to whole pixels and the shadow flag comes from the layer. Content of
    * any type other than the three handled only triggers the assertion.
    */
   public void renderText(Placement placement) {
      FormattedText textContent = placement.content;
      if(textContent instanceof PlainText pt) {
         this.requireGuiGraphics().method_51433(this.minecraft.field_1772, pt.getText(), (int) placement.x, (int) placement.y, this.resolveTextColor(placement), placement.layer.shadow);
      } else if(textContent instanceof FormattedTextWrapper nmt) {
         this.requireGuiGraphics().method_51430(this.minecraft.field_1772, nmt.getOrderedText(), (int) placement.x, (int) placement.y, this.resolveTextColor(placement), placement.layer.shadow);
      } else if(textContent instanceof TextWrapper nt) {
         this.requireGuiGraphics().method_51439(this.minecraft.field_1772, nt.getText(), (int) placement.x, (int) placement.y, this.resolveTextColor(placement), placement.layer.shadow);
      } else {
         Assert.assertThat(false, "Unsupported TextContent type: {}", textContent.getClass().getName());
      }

   }

   public void renderElement(PlacedElement element) {
      try {
         // The pushed false is popped in finally, so the dark-mode light stack stays balanced even
         // if drawing throws.
         DarkModeModule.lightStack.push(false);
         this.dispatchElement(element);
      } finally {
         DarkModeModule.lightStack.pop();
      }
   }

   public void renderBatch(Placement2 element) {
      // Pattern switch on the batch subtype: placed elements take the element path and placements
      // take the text path.
      switch(element) {
         case PlacedElement sd2 -> this.renderElement(sd2);
         case Placement td -> this.renderText(td);
         case null, default -> Assert.assertThat(false, "Unsupported GuiBatchData type: {}", element.getClass().getName());
      }

   }

   public void setGuiGraphics(@Nullable class_332 guiGraphics) {
      this.guiGraphics = guiGraphics;
   }

   private int resolveTextColor(Placement placement) {
      // AlphaKey brushes get a colour computed by ChromaMode from the placement's position and the
      // brush alpha, so one brush can colour differently by position. The other two types give
      // their fixed colour, and anything else asserts and yields -1.
      if(placement.layer.textBrush instanceof AlphaKey cb) {
         return ChromaMode.calculateNormal(placement.x, placement.y, cb.alpha);
      } else if(placement.layer.textBrush instanceof SolidColor ss) {
         return ss.color;
      } else if(placement.layer.textBrush instanceof ColorLightmapBrush tx) {
         return tx.color;
      } else {
         Assert.unreachable();
         return -1;
      }
   }

   private void dispatchElement(PlacedElement element) {
      // Only a z of 0 is drawn; anything else asserts. A non-null shadow marks a rounded
      // rectangle, which is drawn by splitting it into pieces.
      if(element.z != 0.0F) {
         Assert.fail("Non-zero z values are not supported");
      } else {
         if(element.state.shadow != null) {
            this.renderRoundRect(element);
         } else {
            this.renderBrushes(element);
         }

      }
   }

   private void renderRoundRect(PlacedElement element) {
      // Without a background nothing is drawn, not even the border, because renderBrushes is never
      // reached.
      if(element.state.background == null) {
         return;
      }

      // Both accepted branches split the element with radii derived from the shadow and the
      // element height, then draw each piece through renderBrushes. A solid colour is first
      // wrapped as a PairKey with the default round-rect texture.
      if(element.state.background instanceof PairKey ntin) {
         this.pendingBatches.clear();
         this.roundRectRenderer.splitIntoRects(this.pendingBatches, element, ntin, roundRectRenderer.resolveRadii(element.state.shadow, element.height));
         for(PlacedElement split : this.pendingBatches) {
            this.renderBrushes(split);
         }

      } else if(!(element.state.background instanceof SolidColor ss)) {
         Assert.fail("Round rectangles are only supported with SolidColorBrush or NineSliceBrush, but got: {}", element.state.background.getClass().getName());
      } else {
         PairKey nin = new PairKey(RoundRectBrushRenderer.defaultTexture, ss.color);
         this.pendingBatches.clear();
         this.roundRectRenderer.splitIntoRects(this.pendingBatches, element, nin, roundRectRenderer.resolveRadii(element.state.shadow, element.height));
         for(PlacedElement split2 : this.pendingBatches) {
            this.renderBrushes(split2);
         }

      }
   }

   private void renderBrushes(PlacedElement element) {
      // A null background skips the fill but still allows a border. The overlay, if present, must
      // be a solid colour and is drawn at least 1 pixel wide, so a borderWidth of 0.5 gives 1.
      if(element.state.background instanceof TintedTextureRegion ksl) {
         this.renderSprite(element, ksl);
      } else if(element.state.background instanceof TintedSprite ks) {
         this.renderTextureFill(element, ks);
      } else if(element.state.background instanceof SolidColor ss) {
         this.renderSolidColor(element, ss);
      } else if(element.state.background instanceof HashKey vg) {
         this.renderColorGradient(element, vg);
      } else if(element.state.background != null) {
         Assert.fail("Unsupported background brush type: {}", element.state.background.getClass().getName());
      }

      if(element.state.overlay == null) {
         return;
      }
      if(element.state.overlay instanceof SolidColor ss2) {
         this.renderBorder(element, ss2, Math.max((int) element.state.borderWidth, 1));
      } else {
         Assert.fail("Unsupported border brush type: {}", element.state.overlay.getClass().getName());
      }
   }

   private void renderColorGradient(PlacedElement element, HashKey gradient) {
      // Each fill helper sets the context's pose to the element's transform between a push and a
      // pop, so the transform does not carry into later draws.
      Matrix3x2f pose = toMatrix3x2f(element.transform);
      this.requireGuiGraphics().method_51448().pushMatrix();
      this.requireGuiGraphics().method_51448().set(pose);
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(element.key, null);
      this.fillGradientRect(element.x, element.y, element.z, element.width, element.height, gradient, pipeline);
      this.requireGuiGraphics().method_51448().popMatrix();
   }

   private void renderTextureFill(PlacedElement element, TintedSprite background) {
      Matrix3x2f pose = toMatrix3x2f(element.transform);
      this.requireGuiGraphics().method_51448().pushMatrix();
      this.requireGuiGraphics().method_51448().set(pose);
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(element.key, background.sprite.getLocation());
      // Size is truncated and clamped to at least 1 pixel, so an element 0.4 wide still draws one
      // column.
      this.requireGuiGraphics().method_52707(pipeline, background.sprite.getLocation(), (int) element.x, (int) element.y, Math.max((int) element.width, 1), Math.max((int) element.height, 1), background.color);
      this.requireGuiGraphics().method_51448().popMatrix();
   }

   private void renderSolidColor(PlacedElement element, SolidColor background) {
      Matrix3x2f pose = toMatrix3x2f(element.transform);
      this.requireGuiGraphics().method_51448().pushMatrix();
      this.requireGuiGraphics().method_51448().set(pose);
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(element.key, null);
      this.fillRect(element.x, element.y, element.z, element.width, element.height, background, pipeline);
      this.requireGuiGraphics().method_51448().popMatrix();
   }

   private void renderBorder(PlacedElement element, SolidColor border, int width) {
      Matrix3x2f pose = toMatrix3x2f(element.transform);
      this.requireGuiGraphics().method_51448().pushMatrix();
      this.requireGuiGraphics().method_51448().set(pose);
      RenderPipeline pipeline = this.pipelineResolver.getPipeline(element.key, null);
      // Top and bottom strips span the full width, and the side strips fill only the height
      // between them, so each corner is drawn once. For a 20 by 10 element with width 1, the sides
      // are 8 tall and start 1 below the top.
      this.fillRect(element.x, element.y, element.z, element.width, width, border, pipeline);
      this.fillRect(element.x, element.y + element.height - width, element.z, element.width, width, border, pipeline);
      this.fillRect(element.x, element.y + width, element.z, width, element.height - width * 2, border, pipeline);
      this.fillRect(element.x + element.width - width, element.y + width, element.z, width, element.height - width * 2, border, pipeline);
      this.requireGuiGraphics().method_51448().popMatrix();
   }

   private void fillRect(float x, float y, float z, float width, float height, SolidColor background, RenderPipeline pipeline) {
      // Corners are truncated before the clamped size is added: x 1.5 with width 2.7 fills from 1
      // to 3.
      this.requireGuiGraphics().method_48196(pipeline, (int) x, (int) y, (int) x + Math.max((int) width, 1), (int) y + Math.max((int) height, 1), background.color);
   }

   private void fillGradientRect(float x, float y, float z, float width, float height, HashKey background, RenderPipeline pipeline) {
      // Unlike fillRect, the far edge is truncated after adding and is not clamped: x 1.5 with
      // width 2.7 gives 1 to 4, and a zero width gives an empty rectangle. The current pose is
      // copied into the state, so the later pop does not alter it.
      this.requireGuiGraphics().field_59826.method_70919(new ColoredRectRenderState(
              pipeline,
              class_11231.method_70899(),
              new Matrix3x2f(this.requireGuiGraphics().method_51448()),
              (int) x, (int) y,
              (int) (x + width),
              (int) (y + height),
              background.valueA, background.valueB, background.valueC, background.valueD,
              this.requireGuiGraphics().field_44659.method_70863()
      ));
   }

   private void renderSprite(PlacedElement element, TintedTextureRegion background) {
      Matrix3x2f pose = toMatrix3x2f(element.transform);
      this.requireGuiGraphics().method_51448().pushMatrix();
      this.requireGuiGraphics().method_51448().set(pose);
      RenderPipeline renderPipeline = this.pipelineResolver.getPipeline(element.key, background.texture);
      this.renderSpriteWith(element, background, renderPipeline);
      this.requireGuiGraphics().method_51448().popMatrix();
   }

   /**
    * Uses the same truncation and 1-pixel clamp as fillRect; the call takes both x bounds before
    * both y bounds.
    */
   private void renderSpriteWith(PlacedElement element, TintedTextureRegion background, RenderPipeline renderPipeline) {
      // TintedTextureRegion's u1 and v1 are spans added to the start. For example, u0 0.25 with u1 0.5
      // samples 0.25 to 0.75.
      this.requireGuiGraphics().method_25295(renderPipeline, background.texture,
              (int) element.x, (int) element.x + Math.max((int) element.width, 1),
              (int) element.y, (int) element.y + Math.max((int) element.height, 1),
              background.u0, background.u0 + background.u1, background.v0, background.v0 + background.v1, background.color);
   }

   @NotNull
   private class_332 requireGuiGraphics() {
      // The GUI graphics is only there during UI rendering (the frame's GUI context, which GameRendererFrameMixin gives
      // MinecraftGuiRenderManager); any use outside that asserts.
      return Assert.requireNonNull(GuiceServices.getInstance(MinecraftGuiRenderManager.class).getContext(), "Stored GuiGraphics is null. Trying to use gui graphics outside of the UI rendering");
   }

   private static Matrix3x2f toMatrix3x2f(Matrix4f matrix4f) {
      // Keeps the 2D linear part and the x and y translation and drops everything involving z. For
      // example, a matrix translated by (10, 20, 5) becomes a 2D translation by (10, 20).
      return new Matrix3x2f(matrix4f.m00(), matrix4f.m01(), matrix4f.m10(), matrix4f.m11(), matrix4f.m30(), matrix4f.m31());
   }
}
