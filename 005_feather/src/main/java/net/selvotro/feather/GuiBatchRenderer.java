/*
 * Draws GUI batch entries onto a stored graphics context and queues item icons as batch entries.
 * renderItem prepares an item through featureDispatcher, registers the dispatcher's output as a
 * texture under atlasId, and queues a textured rectangle, an optional durability bar and an
 * optional count text into the GuiBatcher. Later, renderBatchData sends rectangles through
 * renderRectangle and text through renderTextBatch. setGuiGraphics must be called with a non-null
 * context before any drawing, because every draw goes through getGuiGraphics. Each draw pushes the
 * context's matrix, replaces it with the entry's matrix, draws, and pops it again.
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
import net.minecraft.class_11241;
import net.minecraft.class_11245;
import net.minecraft.class_11246;
import net.minecraft.class_11540;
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

@Singleton
public class GuiBatchRenderer implements BatchRenderer {

    private final class_310 client;
    private final RenderPipelines pipelines;
    private final GuiBatcher batcher;
    private final Profiler profiler;
    private final RoundRectTessellator roundRectTessellator;
    /**
     * Scratch list shared by both branches of renderRoundRectangle. It is cleared before each
     * tessellation, so its contents are only meaningful while one rounded rectangle is being
     * drawn.
     */
    private final List<RectBatchData> splitBatches = new ArrayList<>();
    private final class_11246 renderState;
    final class_11228 featureDispatcher;
    private final class_4599 bufferSource;
    /**
     * Fixed id under which renderItem registers a fresh texture object on every call. Each
     * registration replaces the previous one with the dispatcher's current data.
     */
    private final class_2960 atlasId = Identifiers.of("gui_atlas");

    /**
     * Minecraft's GuiGraphics used for UI rendering
     */
    @Nullable
    private class_332 guiGraphics;

    @Inject
    public GuiBatchRenderer(class_310 client,
                            RenderPipelines pipelines,
                            TextureSource textureSource,
                            Profiler profiler,
                            GuiBatcher batcher,
                            Provider<ChatFormatSettings> chatFormatSettingsProvider) {
        this.client = client;
        this.pipelines = pipelines;
        this.batcher = batcher;
        this.profiler = profiler;
        this.roundRectTessellator = new RoundRectTessellator(chatFormatSettingsProvider, new CornerTextureSource(textureSource), new EdgeTextureSource(textureSource));

        this.bufferSource = new class_4599(Runtime.getRuntime().availableProcessors());
        class_4597.class_4598 buffers = this.bufferSource.method_23000();

        this.renderState = new class_11246();
        // The dispatcher is built over the same renderState and buffers that renderItem later
        // fills and reads back. Both must stay tied to this instance.
        this.featureDispatcher = new class_11228(this.renderState, buffers, List.of(
                new class_11235(buffers, client.method_1561()), new class_11238(buffers), new class_11234(buffers),
                new class_11233(buffers), new class_11237(buffers), new class_11236(buffers)
        ));
    }

    /**
     * Builds the item's render state, submits it to renderState and runs the dispatcher inside a
     * profiled section. The profiler section is always ended in finally. If preparation throws,
     * the error is logged and nothing at all is queued for this item.
     */
    public void renderItem(long order, ItemRenderData renderData) {
        class_11540 itemRenderState = new class_11540();
        this.client.method_65386().method_65598(itemRenderState, renderData.stack, class_811.field_4317, null, null, 0);

        this.renderState.method_70926();
        this.renderState.method_70920(new class_11245(
            renderData.stack.method_7909().method_63680().toString(), new Matrix3x2f(),
                itemRenderState, (int)renderData.x, (int)renderData.y, null
        ));

        ProfileToken profileToken = this.profiler.start(ProfileSection.UI_START);
        try {
            this.featureDispatcher.method_70892();
        } catch (Exception exception) {
            Log.error("Failed to prepare item elements for rendering", exception);
            return;
        } finally {
            this.profiler.end(profileToken);
        }

        // The first prepared element supplies the item's bounds on the atlas. This relies on the
        // dispatcher having produced at least one element for the submitted item.
        class_11241 itemElement = this.renderState.field_60044.field_60050.get(0);

        // The anonymous texture copies two dispatcher fields. Its close does nothing, so closing
        // the registered texture leaves those dispatcher-owned objects untouched.
        this.client.method_1531().method_4616(this.atlasId, new class_1044() {
            {
                this.field_56974 = featureDispatcher.field_59919;
                this.field_60597 = featureDispatcher.field_60571;
            }

            @Override
            public void close() {

            }
        });
        // The icon is queued as a 16x16 rectangle at the item position using renderData.matrix.
        // Each axis gets a start value plus a span computed as end minus start from the element's
        // components.
        this.batcher.add(order, new RectBatchData(ItemTexture.DEFAULT, renderData.matrix, renderData.x, renderData.y, renderData.z, 16, 16,
                Brush.Builder.create()
                .background(new TextureBrush(this.atlasId, itemElement.comp_4063(), itemElement.comp_4065(), itemElement.comp_4064() - itemElement.comp_4063(), itemElement.comp_4066() - itemElement.comp_4065(), -1))
                .build()
        ));

        // The bar is drawn only when the stack reports damage and the caller asked for durability.
        if (renderData.stack.method_7986() && renderData.showDurability) {
            // Worked example with 50 damage out of 100: barWidth = round(13 - 6.5) = 7 and green =
            // round(255 - 127.5) = 128. The fill is then (127 << 16) | (128 << 8) = 0x7F8000. The
            // background is (127 / 4 = 31) << 16 | 0x3F00 = 0x1F3F00. Zero damage gives a full
            // 13-wide pure green bar (0x00FF00).
            final int barWidth = (int)Math.round(13.0 - renderData.stack.method_7919() * 13.0 / renderData.stack.method_7936());
            final int green = (int)Math.round(255.0 - renderData.stack.method_7919() * 255.0 / renderData.stack.method_7936());
            final int fillColor = 255 - green << 16 | green << 8;
            final int backgroundColor = (255 - green) / 4 << 16 | 16128;

            final Brush shadowBrush = Brushes.solid(0xFF000000);
            // Alpha 0xFF is ORed in because the computed colors carry only RGB bits.
            final Brush backgroundBrush = Brushes.solid(0xFF000000 | backgroundColor);
            final Brush fillBrush = Brushes.solid(0xFF000000 | fillColor);

            // The bar uses the current RenderMatrices matrix, not renderData.matrix. The 13x2 shadow is
            // queued first, then the 12x1 background and the fill, all at the same origin.
            final RectBatchData barBatch = new RectBatchData(ItemTexture.DEFAULT, new Matrix4f(RenderMatrices.currentModelMatrix()), renderData.x + 2, renderData.y + 13, renderData.z, 13, 2, shadowBrush);
            this.batcher.add(order, barBatch);
            this.batcher.add(order, barBatch.copy(builder -> builder.style(backgroundBrush).width(12).height(1)));
            this.batcher.add(order, barBatch.copy(builder -> builder.style(fillBrush).width(barWidth).height(1)));
        }

        if (renderData.showCount) {
            int stackCount = renderData.stack.method_7947();

            // Counts of 0 and 1 are not drawn.
            if (stackCount > 1) {
                String countText = String.valueOf(stackCount);
                int textWidth = TextDrawer.getStringWidth(countText);
                // The push, translate and pop bracket only the matrix capture, so the global
                // RenderMatrices stack is unchanged afterwards. The text x is x + 17 - textWidth,
                // so the count's right edge sits at x + 17 whatever its digit count.
                RenderMatrices.pushStack();
                RenderMatrices.translateDouble(0.0f, 0.0f, renderData.z);
                this.batcher.add(order, new TextBatchData(
                        TextureRegistry.DEFAULT, new Matrix4f(RenderMatrices.currentModelMatrix()), renderData.x + 19 - 2 - textWidth, renderData.y + 6 + 3, 
                        TextWrapper.literal(countText), ColorUtil.ofColor(-1)
                ));
                RenderMatrices.popStack();
            }
        }
    }

    /**
     * Chooses the graphics text call by content type: literal strings, keybind ordered text, or
     * translatable components. Coordinates are truncated to int. Any other content type fails the
     * Log.check and nothing is drawn.
     */
    public void renderTextBatch(TextBatchData textBatch) {

        final var textContent = textBatch.content;
        if (textContent instanceof LiteralTextContent literal) {
            getGuiGraphics().method_51433(this.client.field_1772, literal.getString(), (int) textBatch.x, (int) textBatch.y, getTextColor(textBatch), textBatch.style.shadow);
        } else if (textContent instanceof KeybindTextContent keybind) {
            getGuiGraphics().method_51430(this.client.field_1772, keybind.getOrderedText(), (int) textBatch.x, (int) textBatch.y, getTextColor(textBatch), textBatch.style.shadow);
        } else if (textContent instanceof TranslatableTextContent translatable) {
            getGuiGraphics().method_51439(this.client.field_1772, translatable.getComponent(), (int) textBatch.x, (int) textBatch.y, getTextColor(textBatch), textBatch.style.shadow);
        } else {
            Log.check(false, "Unsupported TextContent type: {}", textContent.getClass().getName());
        }
    }

    /**
     * The false entry pushed onto ColorConfig.enabledStack holds only while the rectangle is
     * drawn. Popping in finally keeps the stack balanced even if drawing throws.
     */
    public void renderBatchEntry(RectBatchData batch) {
        try {
            ColorConfig.enabledStack.push(false);

            this.renderRectangle(batch);
        } finally {
            ColorConfig.enabledStack.pop();
        }
    }

    public void renderBatchData(GuiBatchData data) {

        switch (data) {
            case RectBatchData batch -> renderBatchEntry(batch);
            case TextBatchData textBatch -> renderTextBatch(textBatch);
            case null, default -> Log.check(false, "Unsupported GuiBatchData type: {}", data.getClass().getName());
        }
    }

    /**
     * Pass null once UI rendering ends, after which any draw fails in getGuiGraphics instead of
     * using a stale context.
     */
    public void setGuiGraphics(@Nullable class_332 graphics) {
        this.guiGraphics = graphics;
    }

    // ------------------------------------------------------------------------
    //                                 Utils
    // ------------------------------------------------------------------------

    private int getTextColor(TextBatchData textBatch) {
        // A chroma color is computed from the text's own x and y, so texts at different positions
        // get different colors. The brush types not listed here end at Log.unreachable and fall
        // back to -1, which is all bits set.
        if (textBatch.style.color instanceof ChromaBrush) {
            return ChromaEffects.calculateNormal(textBatch.x, textBatch.y, ((ChromaBrush) textBatch.style.color).chroma);
        } else if (textBatch.style.color instanceof SolidColorBrush) {
            return ((SolidColorBrush) textBatch.style.color).color;
        } else if (textBatch.style.color instanceof TintedBrush) {
            return ((TintedBrush) textBatch.style.color).tint;
        } else {
            Log.unreachable();
            return -1;
        }
    }

    // ------------------------------------------------------------------------
    //                              Rectangles
    // ------------------------------------------------------------------------

    private void renderRectangle(RectBatchData batch) {
        // Only z equal to 0 is drawn; any other depth is dropped after a warning.
        if (batch.z != 0) {
            Log.warn("Non-zero z values are not supported");
            return;
        }

        // A non-null cornerRadius sends the rectangle through tessellation; otherwise it is drawn
        // as one plain rectangle.
        if (batch.style.cornerRadius != null) {
            this.renderRoundRectangle(batch);
        } else {
            this.renderBackgroundAndBorder(batch);
        }
    }

    /**
     * A rounded rectangle with no background draws nothing, not even its border. A SlotKey
     * background is used directly. A SolidColorBrush is wrapped in a SlotKey with the
     * tessellator's default texture and the brush color. In both cases the radius is resolved from
     * cornerRadius and the rectangle height, and every piece the tessellator emits is drawn as a
     * plain rectangle.
     */
    private void renderRoundRectangle(RectBatchData rect) {

        if (rect.style.background == null) {
            return;
        }

        if (rect.style.background instanceof SlotKey) {
            final var slotKey = (SlotKey) rect.style.background;
            this.splitBatches.clear();
            this.roundRectTessellator.tessellate(this.splitBatches, rect, slotKey, this.roundRectTessellator.resolveRadius(rect.style.cornerRadius, rect.height));
            for (var splitRect : this.splitBatches) {
                this.renderBackgroundAndBorder(splitRect);
            }
        } else if (rect.style.background instanceof SolidColorBrush) {
            final var slotKey = new SlotKey(RoundRectTessellator.DEFAULT_TEXTURE, ((SolidColorBrush) rect.style.background).color);
            this.splitBatches.clear();
            this.roundRectTessellator.tessellate(this.splitBatches, rect, slotKey, this.roundRectTessellator.resolveRadius(rect.style.cornerRadius, rect.height));
            for (var splitRect : this.splitBatches) {
                this.renderBackgroundAndBorder(splitRect);
            }
        } else {
            Log.error("Round rectangles are only supported with SolidColorBrush or NineSliceBrush, but got: {}",
                    rect.style.background.getClass().getName());
        }
    }

    /**
     * The background is chosen by brush type, and a null background is silently allowed. The
     * border is drawn after the background, so it lies on top of it.
     */
    private void renderBackgroundAndBorder(RectBatchData batch) {

        // Render background
        if (batch.style.background instanceof TextureBrush) {
            this.renderTexturedBackground(batch, (TextureBrush) batch.style.background);
        } else if (batch.style.background instanceof NineSliceBrush) {
            this.renderImageBackground(batch, (NineSliceBrush) batch.style.background);
        } else if (batch.style.background instanceof SolidColorBrush) {
            this.renderSolidBackground(batch, (SolidColorBrush) batch.style.background);
        } else if (batch.style.background instanceof GradientBrush) {
            this.renderGradientBackground(batch, (GradientBrush) batch.style.background);
        } else if (batch.style.background != null) {
            Log.error("Unsupported background brush type: {}", batch.style.background.getClass().getName());
        }

        // Render border
        if (batch.style.border == null) {
            return;
        }

        if (batch.style.border instanceof SolidColorBrush) {
            // Border widths below 1 are raised to 1 after truncation. For example, 0.5 becomes 0,
            // then 1.
            this.renderBorder(batch, (SolidColorBrush) batch.style.border, Math.max((int)batch.style.borderWidth, 1));
        } else {
            Log.error("Unsupported border brush type: {}", batch.style.border.getClass().getName());
        }
    }

    /**
     * Like the other background and border methods, this one restores the graphics matrix after
     * drawing so the next entry starts from the same state.
     */
    private void renderGradientBackground(RectBatchData batch, GradientBrush brush) {
        final Matrix3x2f matrix = toMatrix3x2f(batch.matrix);
        getGuiGraphics().method_51448().pushMatrix();
        getGuiGraphics().method_51448().set(matrix);
        final var pipeline = this.pipelines.get(batch.itemTexture, null);

        this.fillGradientRect(batch.x, batch.y, batch.z, batch.width, batch.height, brush, pipeline);
        getGuiGraphics().method_51448().popMatrix();
    }

    private void renderImageBackground(RectBatchData batch, NineSliceBrush brush) {
        final Matrix3x2f matrix = toMatrix3x2f(batch.matrix);
        getGuiGraphics().method_51448().pushMatrix();
        getGuiGraphics().method_51448().set(matrix);

        // The pipeline lookup receives the sprite id here, while solid and gradient fills pass
        // null.
        final var pipeline = this.pipelines.get(batch.itemTexture, brush.sprite.getId());
        getGuiGraphics().method_52707(pipeline, brush.sprite.getId(),
                (int) batch.x, (int) batch.y, Math.max((int) batch.width, 1), Math.max((int) batch.height, 1), brush.tint);
        getGuiGraphics().method_51448().popMatrix();
    }

    private void renderSolidBackground(RectBatchData batch, SolidColorBrush brush) {
        final Matrix3x2f matrix = toMatrix3x2f(batch.matrix);
        getGuiGraphics().method_51448().pushMatrix();
        getGuiGraphics().method_51448().set(matrix);
        final var pipeline = this.pipelines.get(batch.itemTexture, null);

        this.fillSolidRect(batch.x, batch.y, batch.z, batch.width, batch.height, brush, pipeline);
        getGuiGraphics().method_51448().popMatrix();
    }

    /**
     * The top and bottom strips span the full width, and the side strips fit between them, so
     * corners are not painted twice. For a 20x10 rectangle with width 1: top (x, y, 20, 1), bottom
     * (x, y + 9, 20, 1), left (x, y + 1, 1, 8), right (x + 19, y + 1, 1, 8).
     */
    private void renderBorder(RectBatchData batch, SolidColorBrush brush, int borderWidth) {
        final Matrix3x2f matrix = toMatrix3x2f(batch.matrix);
        getGuiGraphics().method_51448().pushMatrix();
        getGuiGraphics().method_51448().set(matrix);
        final var pipeline = this.pipelines.get(batch.itemTexture, null);

        this.fillSolidRect(batch.x, batch.y, batch.z, batch.width, borderWidth, brush, pipeline);
        this.fillSolidRect(batch.x, batch.y + batch.height - borderWidth, batch.z, batch.width, borderWidth, brush, pipeline);
        this.fillSolidRect(batch.x, batch.y + borderWidth, batch.z, borderWidth, batch.height - borderWidth * 2, brush, pipeline);
        this.fillSolidRect(batch.x + batch.width - borderWidth, batch.y + borderWidth, batch.z, borderWidth, batch.height - borderWidth * 2, brush, pipeline);
        getGuiGraphics().method_51448().popMatrix();
    }

    /**
     * z is not used. Position and size are truncated to int, and the size is raised to at least 1
     * pixel. For example, width 0.4 draws 1 pixel wide.
     */
    private void fillSolidRect(float x, float y, float z, float width, float height, SolidColorBrush brush, RenderPipeline pipeline) {
        getGuiGraphics().method_48196(pipeline, (int)x, (int)y, (int)x + Math.max((int)width, 1), (int)y + Math.max((int)height, 1), brush.color);
    }

    /**
     * Unlike the solid fill, sizes are not raised to a minimum here, and the far edge is truncated
     * after adding the size. The vertex data takes a copy of the current graphics matrix, so it
     * must be built after the caller has set the entry's matrix.
     */
    private void fillGradientRect(float x, float y, float z, float width, float height, GradientBrush brush, RenderPipeline pipeline) {

        getGuiGraphics().field_59826.method_70919(new GradientVertexData(
                pipeline,
                class_11231.method_70899(),
                new Matrix3x2f(getGuiGraphics().method_51448()), (int)x, (int)y, (int)(x + width), (int)(y + height),
                brush.firstColor, brush.secondColor, brush.thirdColor, brush.fourthColor,
                getGuiGraphics().field_44659.method_70863()
        ));
    }

    private void renderTexturedBackground(RectBatchData batch, TextureBrush brush) {
        final Matrix3x2f matrix = toMatrix3x2f(batch.matrix);
        getGuiGraphics().method_51448().pushMatrix();
        getGuiGraphics().method_51448().set(matrix);

        this.drawTexturedQuad(batch, brush, this.pipelines.get(batch.itemTexture, brush.texture));
        getGuiGraphics().method_51448().popMatrix();
    }

    private void drawTexturedQuad(RectBatchData batch, TextureBrush brush, RenderPipeline pipeline) {
        // The argument order is x0, x1, y0, y1, then u0, u1, v0, v1. The end coordinates are start
        // plus width or height, with the size raised to at least 1.
        getGuiGraphics().method_25295(pipeline, brush.texture, (int) batch.x, (int) batch.x + Math.max((int) batch.width, 1),
                (int) batch.y, (int) batch.y + Math.max((int) batch.height, 1), brush.u, brush.u + brush.uWidth,
                brush.v, brush.v + brush.vHeight, brush.color);
    }

    // ------------------------------------------------------------------------
    //                          Rendering context
    // ------------------------------------------------------------------------

    /**
     * Returns the stored {@link class_332}; fails when used outside of UI rendering.
     */
    @NotNull
    private class_332 getGuiGraphics() {
        return Log.requireNonNull(this.guiGraphics, "Stored GuiGraphics is null. Trying to use gui graphics outside of the UI rendering");
    }

    /**
     * Keeps only the 2D part of the 4x4 matrix: the upper-left 2x2 block and the x and y
     * translation. Any z scaling or z translation is dropped.
     */
    private static Matrix3x2f toMatrix3x2f(Matrix4f matrix4f) {
        return new Matrix3x2f(matrix4f.m00(), matrix4f.m01(), matrix4f.m10(), matrix4f.m11(), matrix4f.m30(), matrix4f.m31());
    }
}
