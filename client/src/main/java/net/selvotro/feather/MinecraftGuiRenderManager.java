package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1044;
import net.minecraft.class_11231;
import net.minecraft.class_11246;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * High-level GUI rendering manager that translates scene graph primitives to Minecraft's GUI
 * commands.
 *
 * <p>Uses {@link RectGeometryDecomposer} to decompose rectangles into leaf geometry and maps that
 * geometry to Minecraft GUI render commands.
 *
 * <h2>Integration flow:</h2>
 *
 * <ol>
 *   <li>Apply transform via {@link #applyTransform}
 *   <li>Use {@link RectGeometryDecomposer} to decompose RectData into atomic geometry
 *   <li>Translate geometry to Minecraft draw commands:
 *       <ul>
 *         <li>{@code method_48196} for solid fills
 *         <li>{@link ColoredQuadGuiElement} for gradient fills
 *         <li>{@code method_25295} / {@code method_52707} for textured quads
 *         <li>{@code method_51433} / {@code method_51430} / {@code method_51439} for text
 *       </ul>
 * </ol>
 *
 * <h2>Thread safety:</h2>
 *
 * <p>This class is NOT thread-safe and should only be used on the render thread.
 *
 * @see RectGeometryDecomposer
 */
@ProfileClass
@Singleton
public class MinecraftGuiRenderManager implements Marker4 {
    static final FeatherAssert logger = Assertions.forName("MinecraftGuiRenderManager");

    private final class_310 minecraft;

    private final RenderPipelineFactory apiAdapter;
    private final RectGeometryDecomposer sceneCollector;

    // Collector for decomposed geometry
    private final List<IGeometryData> collectedGeometry = new ArrayList<>();

    // Reused per drawBatched call to avoid garbage
    private final Matrix3x2f batchPose = new Matrix3x2f();
    private final List<QuadBatch> batchRuns = new ArrayList<>();

    // Rects collected while batching, drawn on the next flush
    private final List<GuiQuad> pendingRects = new ArrayList<>();

    // When true, submitRect collects rects instead of drawing immediately
    private boolean batching;

    /**
     * Current GUI rendering context, set externally when rendering begins.
     */
    private class_332 guiContext;

    /**
     * Create a new MinecraftGuiRenderManager.
     *
     * @param minecraft The Minecraft client instance
     * @param apiAdapter Supplies the render pipelines for GUI states
     */
    @Inject
    public MinecraftGuiRenderManager(class_310 minecraft,
                                     RenderPipelineFactory apiAdapter,
                                     Provider<CoreModule> core) {
        this.minecraft = minecraft;
        this.apiAdapter = apiAdapter;
        this.sceneCollector = new RectGeometryDecomposer(core);
    }

    /**
     * Render text using Minecraft GUI commands.
     *
     * <p>Uses Minecraft's native GUI text rendering, with a shadow when the style asks for one.
     *
     * @param data Text render data
     */
    @ProfileMethod
    public void submitText(TextElement2 data) {
        // 1. Ensure context
        requireContext();

        // 2. Apply transform
        pushTransform(data.transform);

        TextSequence content = data.content;

        // The matching pop sits in the finally, so the matrix stack stays balanced even when a
        // draw call throws after the push.
        try {
            if (content instanceof StringText stringContent) {
                // Offsets are cast to int, which truncates toward zero: 3.9 draws at 3 and -0.5 at
                // 0.
                guiContext.method_51433(minecraft.field_1772, stringContent.getText(),
                    (int) data.offsetX, (int) data.offsetY,
                    computeTextColor(data),
                    data.style.shadow);
            } else if (content instanceof FlowText sequenceContent) {
                guiContext.method_51430(minecraft.field_1772, sequenceContent.getOrderedText(),
                    (int) data.offsetX, (int) data.offsetY,
                    computeTextColor(data),
                    data.style.shadow);
            } else if (content instanceof ComponentText componentContent) {
                guiContext.method_51439(minecraft.field_1772, componentContent.getComponent(),
                    (int) data.offsetX, (int) data.offsetY,
                    computeTextColor(data),
                    data.style.shadow);
            } else {
                logger.fail("Unsupported TextContent type: {}", content.getClass().getName());
            }
        } finally {
            // 3. Cleanup
            popTransform();
        }
    }

    /**
     * Starts collecting batchable rectangles instead of drawing them immediately.
     */
    public void beginBatch() {
        // Batching is turned on only on the Vulkan path; otherwise batching stays false and
        // submitRect draws each rect at once. Flushing first keeps a repeated begin from carrying
        // rects over from the previous batch.
        if (VulkanModDetector.isVulkanModLoaded()) {
            flushPending();
            batching = true;
        }
    }

    /**
     * Ends a batch opened with {@link #beginBatch()} and flushes the pending rectangles.
     */
    public void endBatch() {
        // Works without a matching begin: pending is then empty and flushPending returns at once.
        batching = false;
        flushPending();
    }

    private void flushPending() {
        if (pendingRects.isEmpty()) return;

        try {
            drawRects(pendingRects);
        } finally {
            // Cleared in finally so a draw that throws does not redraw the same rects on the next
            // flush.
            pendingRects.clear();
        }
    }

    /**
     * Submit a rectangle for rendering.
     *
     * <p>Handles both solid colors and gradients via the brush type.
     *
     * @param rectData Rectangle render data
     */
    @ProfileMethod
    public void submitRect(BackgroundRenderCommand rectData) {
        if (batching) {
            // A rect that decomposes fully into batchable geometry is only queued here and is
            // drawn by the next flush.
            if (collectRect(rectData, pendingRects)) {
                return;
            }
            // Preserve draw order relative to the non-batchable primitive drawn directly below
            flushPending();
        }

        try {
            // Push and pop bracket the draw in try/finally so the light stack stays balanced if
            // the draw throws.
            DarkModeModule.lightStack.push(false);
            drawRectData(rectData);
        } finally {
            DarkModeModule.lightStack.pop();
        }
    }

    /**
     * Draw a single pre-decomposed leaf geometry with {@code false} pushed on the light stack.
     *
     * <p>Unlike {@link #submitRect}, the geometry is drawn directly without being decomposed.
     *
     * @param geometry A ColorRectangle or TexturedRectElement; text geometry goes to the text path.
     */
    @ProfileMethod
    public void submitGeometry(IGeometryData geometry) {
        // Text is routed to submitText, which does not push onto the light stack.
        if (geometry instanceof TextElement2) {
            submitText((TextElement2) geometry);
            return;
        }

        try {
            DarkModeModule.lightStack.push(false);
            requireContext();
            dispatchGeometry(geometry);
        } finally {
            DarkModeModule.lightStack.pop();
        }
    }

    /**
     * Run the scene collector's leaf decomposition (the same one {@link #collectGeometry} uses) and
     * append the rect's geometry to {@code out} when all of it can be batched. Leaves nothing
     * appended and returns false when the rect decomposes into anything else.
     */
    public boolean collectRect(BackgroundRenderCommand rect, List<GuiQuad> out) {
        // Remembered so a refused rect rolls back exactly its own additions and leaves earlier
        // entries in out.
        int start = out.size();
        // collectGeometry returns its shared list, so this loop must finish before anything else
        // decomposes a rect.
        for (IGeometryData geometry : collectGeometry(rect)) {
            if (isBatchable(geometry)) {
                out.add((GuiQuad) geometry);
            } else {
                // All or nothing: if out holds 5, this rect adds 2 and then hits a gradient, out
                // is cut back to 5. A rect that decomposes into nothing returns true with nothing
                // added.
                out.subList(start, out.size()).clear();
                return false;
            }
        }
        return true;
    }

    private static boolean isBatchable(IGeometryData geometry) {
        // These conditions mirror the casts in drawBatched and drawRectDirect. Only sprite
        // brushes, location-backed texture brushes and solid colors are accepted there, so
        // gradients and other texture sources must stay on the unbatched path.
        if (geometry instanceof TexturedRectElement) {
            Marker5 brush = ((TexturedRectElement) geometry).brush;
            return brush instanceof TintedSprite
                    || brush instanceof TextureView && ((TextureView) brush).texture instanceof TextureSource2.LocationTextureSource;
        } else if (geometry instanceof ColorRectangle) {
            return ((ColorRectangle) geometry).brush instanceof SolidColor;
        }

        return false;
    }

    /**
     * Submit rects that the caller collected through {@link #collectRect}.
     *
     * <p>When the Vulkan path is active, all rects go through a single drawBatched call; otherwise
     * each rect is drawn directly.
     */
    public void drawRects(List<GuiQuad> rects) {
        this.requireContext();

        try {
            DarkModeModule.lightStack.push(false);
            // On the Vulkan path the rects are merged into runs; otherwise each one is drawn in
            // list order with its own pose.
            if (VulkanModDetector.isVulkanModLoaded()) {
                drawBatched(rects);
                return;
            }

            int size = rects.size();
            for (int ind = 0; ind < size; ind++) {
                drawRectDirect(rects.get(ind));
            }
        } finally {
            DarkModeModule.lightStack.pop();
        }
    }

    public void drawRectsInStratum(List<GuiQuad> rects) {
        this.requireContext();

        // Saved before method_71059 so the finally can restore them once the rects are drawn.
        class_11246 state = this.guiContext.field_59826;
        class_11246.class_11276 current = state.field_60044;
        class_8030 lastBounds = state.field_60455;
        List<class_11246.class_11276> strata = state.field_60043;

        // The finally moves whatever entry is last in strata after this call to index 0.
        state.method_71059();
        try {
            this.drawRects(rects);
        } finally {
            // Move the new stratum below its siblings and restore the previous state
            strata.add(0, strata.remove(strata.size() - 1));

            // Skipping at Integer.MAX_VALUE keeps the increment from wrapping to
            // Integer.MIN_VALUE.
            if (state.field_60314 != Integer.MAX_VALUE) {
                state.field_60314++;
            }

            state.field_60044 = current;
            state.field_60455 = lastBounds;
        }
    }

    private RenderPipeline resolvePipeline(RenderState state, @Nullable class_2960 location) {
        RenderPipeline pipeline = this.apiAdapter.getPipeline(state, location);
        // With the Vulkan mod active, the pipeline from apiAdapter is swapped for its vanilla
        // match. Otherwise it is returned as is.
        if (VulkanModDetector.isVulkanModLoaded()) {
            return VanillaPipelines.findVanillaMatch(pipeline);
        }

        return pipeline;
    }

    /**
     * Coalesces rectangles sharing a pipeline, textures and scissor into mergeable runs.
     *
     * <p>A rectangle appends to the most recent compatible run unless a later run overlapping it
     * ends the search first, so the z order stays intact; otherwise it opens a new run.
     */
    private void drawBatched(List<GuiQuad> rects) {
        // One scissor is read per call, so every run made here shares it and isCompatible compares
        // against the same value.
        class_8030 scissor = this.guiContext.field_44659.method_70863();

        Matrix3x2f pose = this.batchPose;
        List<QuadBatch> runs = this.batchRuns;
        // Both pose and runs are reused instance fields, so drawBatched must not be re-entered
        // while it runs.
        runs.clear();

        int size = rects.size();
        for (int ind = 0; ind < size; ind++) {
            GuiQuad rect = rects.get(ind);

            // The pose maps the unit square onto the rect. Offset (10, 20) with size 30 x 5 sends
            // corner (1, 1) to (40, 25) before the rect's transform applies.
            pose.set(this.toMatrix(rect.transform)).translate(rect.offsetX, rect.offsetY).scale(rect.width, rect.height);

            RenderPipeline pipeline;
            class_11231 textures;
            int color;
            // UVs stay 0 for solid colors; only textured rects fill them.
            float u0 = 0.0F;
            float u1 = 0.0F;
            float v0 = 0.0F;
            float v1 = 0.0F;
            if (rect instanceof ColorRectangle) {
                SolidColor brush = (SolidColor) ((ColorRectangle) rect).brush;

                pipeline = this.resolvePipeline(rect.guiState, null);
                textures = class_11231.method_70899();
                color = ColorUtil.multiplyAlpha(brush.color, rect.opacity);
            } else {
                Marker5 brush = ((TexturedRectElement) rect).brush;

                class_2960 location;
                if (brush instanceof TintedSprite) {
                    TintedSprite spriteBrush = (TintedSprite) brush;
                    Sprite sprite = spriteBrush.sprite;

                    // Uploaded before its location and UVs are read.
                    sprite.ensureUploaded();
                    location = sprite.getLocation();
                    u0 = sprite.getU0();
                    u1 = sprite.getU1();
                    v0 = sprite.getV0();
                    v1 = sprite.getV1();
                    color = ColorUtil.multiplyAlpha(spriteBrush.color, rect.opacity);
                } else {
                    TextureView textureBrush = (TextureView) brush;
                    location = ((TextureSource2.LocationTextureSource) textureBrush.texture).location;
                    u0 = textureBrush.u0;
                    // Ends are start plus extent: u0 0.25 with uWidth 0.5 gives u1 0.75.
                    u1 = textureBrush.u0 + textureBrush.uWidth;
                    v0 = textureBrush.v0;
                    v1 = textureBrush.v0 + textureBrush.vHeight;
                    color = ColorUtil.multiplyAlpha(textureBrush.tintColor, rect.opacity);
                }

                pipeline = this.resolvePipeline(rect.guiState, location);
                class_1044 texture = this.minecraft.method_1531().method_4619(location);
                textures = class_11231.method_70900(texture.method_71659(), texture.method_75484());
            }

            // A null result drops the rect without drawing it.
            class_8030 quad = QuadBatch.computeScissor(pose, scissor);
            if (quad != null) {
                QuadBatch target = null;
                // Runs are searched newest first, and the first compatible run takes the quad. A
                // newer incompatible run that overlaps the quad stops the search, because adding
                // the quad to an older run beneath it would draw it under that run.
                // Non-overlapping runs in between are passed over, so three separate rects that
                // are solid, then textured, then solid end up in two runs.
                for (int at = runs.size() - 1; at >= 0; at--) {
                    QuadBatch candidate = runs.get(at);
                    if (candidate.isCompatible(pipeline, textures, scissor)) {
                        target = candidate;
                        break;
                    }

                    if (candidate.overlaps(quad)) break;
                }

                if (target == null) {
                    // The last argument is true for textured rects and false for solid ones.
                    target = new QuadBatch(pipeline, textures, scissor, !(rect instanceof ColorRectangle));
                    runs.add(target);
                }

                target.addQuad(pose, quad, u0, u1, v0, v1, color);
            }
        }

        int size1 = runs.size();
        for (int ind = 0; ind < size1; ind++) {
            // Runs are submitted in creation order, which keeps the relative order of their first
            // quads.
            this.guiContext.field_59826.method_70919(runs.get(ind));
        }

        runs.clear();
    }

    private void drawRectDirect(GuiQuad rect) {
        // This uses the same unit-square pose as drawBatched, so the draws below use corners 0 to
        // 1 and fractional sizes survive.
        Matrix3x2f pose = new Matrix3x2f(this.toMatrix(rect.transform))
                .translate(rect.offsetX, rect.offsetY)
                .scale(rect.width, rect.height);

        // The pushed matrix is replaced by the pose and popped in finally, including after the
        // early return for solid colors.
        this.guiContext.method_51448().pushMatrix();
        try {
            this.guiContext.method_51448().set(pose);
            if (rect instanceof ColorRectangle) {
                SolidColor brush = (SolidColor) ((ColorRectangle) rect).brush;

                // Reached only when the Vulkan path is off, where resolvePipeline would return
                // this same pipeline.
                this.guiContext.method_48196(this.apiAdapter.getPipeline(rect.guiState, null), 0, 0, 1, 1, ColorUtil.multiplyAlpha(brush.color, rect.opacity));

                return;
            }

            Marker5 brush = ((TexturedRectElement) rect).brush;

            class_2960 location;
            if (brush instanceof TintedSprite) {
                TintedSprite spriteBrush = (TintedSprite) brush;
                Sprite sprite = spriteBrush.sprite;

                sprite.ensureUploaded();
                location = sprite.getLocation();
                this.guiContext.method_25295(this.apiAdapter.getPipeline(rect.guiState, location), location,
                                             0, 1, 0, 1, sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(),
                                             ColorUtil.multiplyAlpha(spriteBrush.color, rect.opacity));
            } else {
                TextureView textureBrush = (TextureView) brush;
                location = ((TextureSource2.LocationTextureSource) textureBrush.texture).location;
                this.guiContext.method_25295(this.apiAdapter.getPipeline(rect.guiState, location), location,
                                             0, 1, 0, 1, textureBrush.u0, textureBrush.u0 + textureBrush.uWidth, textureBrush.v0, textureBrush.v0 + textureBrush.vHeight,
                                             ColorUtil.multiplyAlpha(textureBrush.tintColor, rect.opacity));
            }
        } finally {
            this.guiContext.method_51448().popMatrix();
        }
    }

    /**
     * Check if the GUI context is available.
     *
     * @return True if context is set and rendering is possible
     */
    public boolean isContextAvailable() {
        return this.guiContext != null;
    }

    private void requireContext() {
        // Every draw entry point calls this first. guiContext stays null until setContext gives it
        // a value.
        logger.notNull(this.guiContext, "Context is null. Trying to use outside of the UI rendering");
    }

    /**
     * Set the GUI graphics context for rendering.
     *
     * @param ctx The GUI graphics context
     */
    public void setContext(@Nullable class_332 ctx) {
        this.guiContext = ctx;
    }

    /**
     * Get the current GUI context.
     *
     * @return Current context or null if not set
     */
    @Nullable
    public class_332 getContext() {
        return this.guiContext;
    }

    private int computeTextColor(TextElement2 data) {
        int baseColor = this.computeBaseColor(data);
        return ColorUtil.multiplyAlpha(baseColor, data.style.opacity);
    }

    private int computeBaseColor(TextElement2 data) {
        // Chroma colors depend on the text's offset, so the same style shades differently at
        // different positions.
        if (data.style.textBrush instanceof AlphaKey) {
            return ChromaMode.calculateNormal(data.offsetX, data.offsetY,
                ((AlphaKey) data.style.textBrush).alpha);
        }
        if (data.style.textBrush instanceof SolidColor) {
            return ((SolidColor) data.style.textBrush).color;
        }
        if (data.style.textBrush instanceof ColorLightmapBrush) {
            return ((ColorLightmapBrush) data.style.textBrush).color;
        }
        logger.unreachable();
        // Reached only if logger.unreachable returns.
        return 0xFFFFFFFF; // Fallback
    }

    private void drawRectData(BackgroundRenderCommand rectData) {
        this.requireContext();

        /*
          Decompose into atomic geometry using rendering decomposer, then translate to
          Minecraft GUI
         */
        Collection<IGeometryData> rectList = this.collectGeometry(rectData);

        // Translate each geometry element to Minecraft GUI commands
        for (IGeometryData rectGeometry : rectList) {
            this.dispatchGeometry(rectGeometry);
        }
    }

    /**
     * Draw a ColorRectangle or TexturedRectElement; any other geometry type is reported as
     * unsupported.
     */
    private void dispatchGeometry(IGeometryData rectGeometry) {
        if (rectGeometry instanceof ColorRectangle) {
            this.drawRectGeometry((ColorRectangle) rectGeometry);
        } else if (rectGeometry instanceof TexturedRectElement) {
            this.drawTextureRect((TexturedRectElement) rectGeometry);
        } else {
            logger.fail("Unsupported geometry type: {}", rectGeometry.getClass().getName());
        }
    }

    public void drawCircle(ArcSceneNode data) {
        // A zero or negative radius draws nothing.
        if (data.radius <= 0.0F) return;

        // Only full, filled circles are supported. Any hollow ratio, or a sweep other than 360, is
        // reported and skipped.
        if (data.hollowRatio != 0.0F || data.sweepDegrees != 360.0F) {
            logger.fail("Minecraft GUI circle submission requires a filled circle");
            return;
        }

        // A filled circle is drawn as one pixel row per scanline, inset to the circle's edge
        int diameter = Math.max(1, Math.round(data.radius * 2.0F));
        Marker5 background = data.style.backgroundBrush;

        // diameter is at least 1, so a radius of 0.2 still gives one row.
        for (int row = 0; row < diameter; row++) {
            // Each row is sampled at its vertical center. Radius 2 gives diameter 4; rows 0 to 3
            // have y of -1.5, -0.5, 0.5 and 1.5, insets of 1, 0, 0 and 1, and widths of 2, 4, 4
            // and 2.
            float y = row + 0.5F - data.radius;
            int inset = Math.max(0, (int) Math.ceil(data.radius
                    - Math.sqrt(Math.max(0.0F, data.radius * data.radius - y * y)) - 0.5D));
            int width = diameter - inset * 2;

            // Rows whose insets use up the whole diameter are skipped.
            if (width <= 0) continue;

            Marker5 brush = background;
            if (background instanceof TextureView) {
                TextureView texture = (TextureView) background;
                // Each row samples its own slice of the texture. With uWidth 1, diameter 4, inset
                // 1 and width 2, the row covers u0 + 0.25 to u0 + 0.75, and each row takes vHeight
                // / diameter of the height.
                brush = new TextureView(texture.texture,
                        texture.u0 + texture.uWidth * inset / diameter,
                        texture.v0 + texture.vHeight * row / diameter,
                        texture.uWidth * width / diameter,
                        texture.vHeight / diameter,
                        texture.tintColor);
            }

            // Each row goes through submitRect, so while batching the rows are queued like any
            // other rect.
            this.submitRect(new BackgroundRenderCommand(data.state, data.transform,
                    data.offsetX - data.radius + inset, data.offsetY - data.radius + row, data.offsetZ,
                    width, 1.0F,
                    BoxStyle.BoxStyleBuilder.obtain()
                            .setBackground(brush)
                            .setOpacity(data.style.opacity)
                            .build()));
        }
    }

    /**
     * Draw a ColorRectangle after decomposition.
     *
     * <p>Handles both solid colors and gradients.
     *
     * @param rect ColorRectangle to render
     */
    private void drawRectGeometry(ColorRectangle rect) {
        if (rect.brush instanceof SolidColor) {
            this.drawSolidRect(rect, (SolidColor) rect.brush);
        } else if (rect.brush instanceof CornerRadii2) {
            this.drawGradientRect(rect, (CornerRadii2) rect.brush);
        } else {
            logger.fail("Unsupported brush type: {}", rect.brush.getClass().getName());
        }
    }

    /**
     * Draw a TexturedRectElement after decomposition.
     *
     * <p>Handles both texture brushes and sprite brushes.
     *
     * @param rect TexturedRectElement to render
     */
    private void drawTextureRect(TexturedRectElement rect) {
        if (rect.brush instanceof TextureView) {
            this.drawTextureBrushRect(rect, (TextureView) rect.brush);
        } else if (rect.brush instanceof TintedSprite) {
            this.drawSpriteRect(rect, (TintedSprite) rect.brush);
        } else {
            logger.fail("Unsupported brush type: {}", rect.brush.getClass().getName());
        }
    }

    /**
     * Decompose RectData into individual geometry elements.
     *
     * @param rectData RectData to decompose
     * @return Collection of decomposed geometry
     */
    private Collection<IGeometryData> collectGeometry(BackgroundRenderCommand rectData) {
        // The list is shared across calls, so the returned collection is only valid until the next
        // collectGeometry call.
        this.collectedGeometry.clear();

        List<IGeometryData> rectList = this.collectedGeometry;
        this.sceneCollector.decompose(new ISceneCollector() {
            @Override
            public void submit(ISceneData data) {
                // Only leaf geometry is expected; nested scene data is reported and dropped.
                logger.fail("Unsupported submit type");
            }

            @Override
            public void submitGeometry(IGeometryData data) {
                rectList.add(data);
            }
        }, rectData);

        return this.collectedGeometry;
    }

    /**
     * Apply transform to the current matrix stack.
     *
     * @param transform Transform to apply
     */
    private void applyTransform(Transform transform) {
        Matrix3x2f modelMatrix = this.toMatrix(transform);
        // set replaces the top of the stack rather than multiplying into it. The rect's transform
        // is therefore used as given, not composed with the pushed parent.
        this.guiContext.method_51448().set(modelMatrix);
    }

    private Matrix3x2f toMatrix(Transform transform) {
        // 2D transforms already carry a 3x2 matrix; others are reduced from their 4x4.
        return transform.is2D() ? transform.getMat3x2() : Transform.toMat3x2(transform.getMat4());
    }

    private void drawGradientRect(ColorRectangle rect, CornerRadii2 brush) {
        this.pushTransform(rect.transform);

        // This takes the pipeline from apiAdapter directly, so unlike solid and textured rects it
        // is not swapped on the Vulkan path.
        RenderPipeline minecraftPipeline = this.apiAdapter.getPipeline(rect.guiState, null);

        // Compile to Minecraft GUI command
        this.drawGradientQuad(
            rect.offsetX, rect.offsetY, rect.offsetZ,
            rect.width, rect.height,
            brush, rect.opacity,
            minecraftPipeline
        );

        this.popTransform();
    }

    /**
     * Draw a sprite rectangle tinted with the brush's color.
     */
    private void drawSpriteRect(TexturedRectElement rect, TintedSprite brush) {
        this.pushTransform(rect.transform);

        // The origin truncates toward zero and each size is at least 1, so a width of 0.4 still
        // draws 1 pixel.
        int xMin = (int) rect.offsetX;
        int yMin = (int) rect.offsetY;
        // Draw at least one pixel in each dimension
        int width = Math.max((int) rect.width, 1);
        int height = Math.max((int) rect.height, 1);

        // Scale the tint's alpha by the rect's opacity
        int color = ColorUtil.multiplyAlpha(brush.color, rect.opacity);
        brush.sprite.ensureUploaded();
        RenderPipeline minecraftPipeline = this.resolvePipeline(rect.guiState, brush.sprite.getLocation());
        // This call takes both corners, so the far corner is the origin plus the size.
        this.guiContext.method_25295(
            minecraftPipeline,
            brush.sprite.getLocation(),
            xMin, xMin + width,
            yMin, yMin + height,
            brush.sprite.getU0(), brush.sprite.getU1(), brush.sprite.getV0(), brush.sprite.getV1(),
            color
        );

        this.popTransform();
    }

    /**
     * Push transform onto the matrix stack.
     *
     * @param transform Transform to apply
     */
    private void pushTransform(Transform transform) {
        this.guiContext.method_51448().pushMatrix();
        this.applyTransform(transform);
    }

    /**
     * Pop transform from the matrix stack.
     */
    private void popTransform() {
        this.guiContext.method_51448().popMatrix();
    }

    /**
     * Draw a solid color rectangle using the brush's color.
     *
     * <p>For color gradients, use {@link #drawGradientRect} with {@link CornerRadii2}.
     */
    private void drawSolidRect(ColorRectangle rect, SolidColor brush) {
        this.pushTransform(rect.transform);

        // Scale the color's alpha by the rect's opacity
        int color = ColorUtil.multiplyAlpha(brush.color, rect.opacity);
        // Compile to Minecraft GUI command
        RenderPipeline minecraftPipeline = this.resolvePipeline(rect.guiState, null);
        this.drawFilledRect(
            rect.offsetX, rect.offsetY, rect.offsetZ,
            rect.width, rect.height,
            color,
            minecraftPipeline
        );

        this.popTransform();
    }

    private void drawFilledRect(float x, float y, float z, float width, float height, int color, RenderPipeline pipeline) {
        // Corners truncate and each side is at least one pixel: x 2.7 with width 0.4 gives 2 to 3.
        this.guiContext.method_48196(pipeline, (int) x, (int) y, (int) x + Math.max((int) width, 1), (int) y + Math.max((int) height, 1), color);
    }

    private void drawGradientQuad(float x, float y, float z, float width, float height, CornerRadii2 brush, float opacity, RenderPipeline pipeline) {
        // The current pose is copied into a new matrix so the element keeps it after popTransform.
        // The far corner is computed from x + width with no one-pixel minimum, so x 2.7 with width
        // 0.2 gives 2 to 2.
        this.guiContext.field_59826.method_70919(new ColoredQuadGuiElement(pipeline, class_11231.method_70899(),
                                                                           new Matrix3x2f(this.guiContext.method_51448()),
                                                                           (int) x, (int) y,
                                                                           (int) (x + width), (int) (y + height),
                                                                           ColorUtil.multiplyAlpha(brush.topLeft, opacity),
                                                                           ColorUtil.multiplyAlpha(brush.topRight, opacity),
                                                                           ColorUtil.multiplyAlpha(brush.bottomRight, opacity),
                                                                           ColorUtil.multiplyAlpha(brush.bottomLeft, opacity),
                                                                           this.guiContext.field_44659.method_70863()));
    }

    /**
     * Draw a texture brush rectangle tinted with the brush's color.
     */
    private void drawTextureBrushRect(TexturedRectElement rect, TextureView brush) {
        class_2960 textureLocation = this.toResourceLocation(brush.texture);

        this.pushTransform(rect.transform);
        RenderPipeline pipeline = this.resolvePipeline(rect.guiState, textureLocation);

        this.drawTextureQuad(rect, brush, textureLocation, pipeline);

        this.popTransform();
    }

    /**
     * Draw a textured quad using GUI commands.
     */
    private void drawTextureQuad(
        TexturedRectElement data,
        TextureView brush,
        class_2960 textureLocation,
        RenderPipeline pipeline
    ) {
        int color = ColorUtil.multiplyAlpha(brush.tintColor, data.opacity);

        // The argument order here is x0, x1, y0, y1, not x, y, width, height.
        this.guiContext.method_25295(
            pipeline,
            textureLocation,
            (int) data.offsetX, (int) data.offsetX + Math.max((int) data.width, 1),
            (int) data.offsetY, (int) data.offsetY + Math.max((int) data.height, 1),
            brush.u0,
            brush.u0 + brush.uWidth,
            brush.v0,
            brush.v0 + brush.vHeight,
            color
        );
    }

    /**
     * Convert TextureSource2 to ResourceLocation.
     */
    private class_2960 toResourceLocation(TextureSource2 textureUnion) {
        // Only location-backed sources map to a location; any other source throws
        // IllegalArgumentException.
        if (textureUnion
                instanceof TextureSource2.LocationTextureSource locationSource) {
            return locationSource.location;
        }
        throw new IllegalArgumentException(
                "MinecraftGuiRenderManager only supports ResourceLocation-based textures. "
                        + "For TextureHandle or other texture types, use the render graph path. "
                        + "Got: " + textureUnion);
    }

}
