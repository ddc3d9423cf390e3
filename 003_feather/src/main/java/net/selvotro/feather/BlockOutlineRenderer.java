/*
 * Draws the highlight for one block each time renderOutline is called. It gathers the block's
 * geometry into a ShapeHolder and lets the first matching shape rule adjust it. It then moves that
 * geometry to world position and on to camera-relative coordinates, and submits up to two draw
 * calls: a filled pass with defaultStyle and a line pass with extraStyle. Each pass sizes its
 * buffer with a counting method that walks the same geometry as its drawing method. The two
 * pipeline fields are shared state that refresh rebuilds from the settings, so a change to
 * seeThrough or outlineMode takes effect only after refresh runs.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_898;

public class BlockOutlineRenderer {

    /**
     * Kept in list order; renderOutline applies only the first rule whose matches accepts the
     * block state.
     */
    private final List<ShapeRules.ShaderVertexLayout> rules = ShapeRules.createRules();
    private final BlockOverlayConfig settings;
    private final LayoutManager lineShaders;
    private final class_310 client;
    /**
     * Starting pipeline for the fill pass until refresh replaces it; refresh takes its builder
     * from whatever pipeline is stored in this field.
     */
    private RenderPipeline3 defaultStyle = RenderTypes2.getGlyphType().toBuilder()
            .resetPolygonOffset()
            .enableAlphaBlend()
            .resetDepthState()
            .build();
    /**
     * Line-pass pipeline: the same starting steps as defaultStyle plus the lines shader, whose
     * layout renderOutline looks up to set LineWidth.
     */
    private RenderPipeline3 extraStyle = RenderTypes2.getGlyphType().toBuilder()
            .setShader(CoreShaders.getLinesShader())
            .resetPolygonOffset()
            .enableAlphaBlend()
            .resetDepthState()
            .build();

    public BlockOutlineRenderer(BlockOverlayConfig settings, LayoutManager lineShaders, class_310 client) {
        this.settings = settings;
        this.lineShaders = lineShaders;
        this.client = client;
    }

    /**
     * Call after the settings change; both rebuilds start from the pipeline currently held in each
     * field rather than from the initial values.
     */
    void refresh() {
        this.defaultStyle = this.buildDefaultStyle();
        this.extraStyle = this.buildExtraStyle();
    }

    /**
     * seeThrough chooses between resetting the depth state and enabling the depth test;
     * outlineMode NORMAL selects basicFormatHolder and every other mode selects
     * positionFormatHolder.
     */
    private RenderPipeline3 buildExtraStyle() {
        RenderPipeline3.Builder builder = this.extraStyle.toBuilder();

        if (settings.seeThrough) {
            builder.resetDepthState();
        } else {
            builder.enableDepthTest();
        }

        if (settings.outlineMode == BlockOverlayConfig.OutlineMode.NORMAL) {
            builder.setVertexFormat(VertexFormats.FormatHolders.basicFormatHolder);
        } else {
            builder.setVertexFormat(VertexFormats.FormatHolders.positionFormatHolder);
        }

        return builder.build();
    }

    /**
     * primaryFacing and secondaryFacing reach only the fill pass, and secondaryFacing is used
     * there only with sideOverride on. With both fill and showOutline off, the geometry is still
     * gathered but nothing is submitted.
     */
    public void renderOutline(class_1937 world, class_2680 state, class_2338 pos, class_2350 primaryFacing, class_2350 secondaryFacing) {
        class_898 renderManager = this.client.method_1561();
        class_243 cameraPos = renderManager.field_4686.method_19326();
        double camX = cameraPos.field_1352;
        double camY = cameraPos.field_1351;
        double camZ = cameraPos.field_1350;

        // A fresh holder per call, so no geometry carries over between calls; boxes and shapes are
        // the lists the holder returns.
        BlockOverlayModule.ShapeHolder holder = new BlockOverlayModule.ShapeHolder();

        List<class_238> boxes = holder.getBoxes();
        List<class_265> shapes = holder.getShapes();

        // The state's shape at pos, built with a context made from the render manager's
        // field_4686; in DYNAMIC mode this is the only starting geometry.
        class_265 shape = state.method_26172(world, pos, class_3726.method_16195(renderManager.field_4686.method_19331()));

        if (this.settings.shapeMode == BlockOverlayConfig.ShapeMode.DYNAMIC) {
            shapes.add(shape);
        }

        // Every mode except DYNAMIC starts from boxes instead; collectBoxes is reached only for
        // those modes, so it returns a single box here.
        if (this.settings.shapeMode != BlockOverlayConfig.ShapeMode.DYNAMIC) {
            boxes.addAll(ShapeHelper.collectBoxes(this.client, this.settings, world, state, pos));
        }

        // The scan stops at the first match, so a rule earlier in the list shadows any later rule
        // for the same state.
        ShapeRules.ShaderVertexLayout matchedRule = null;
        for (ShapeRules.ShaderVertexLayout rule : this.rules) {
            if (rule.matches(state)) {
                matchedRule = rule;
                break;
            }
        }

        // BOUNDS mode skips the rule even when one matches, keeping just the collected box.
        if (matchedRule != null && this.settings.shapeMode != BlockOverlayConfig.ShapeMode.BOUNDS) {
            matchedRule.apply(this.settings, world, state, pos, holder);
        }

        // Each box is moved by pos, adjusted by the two 0.001 method_1012 calls, then shifted by
        // the negated camera position. Example: with pos (10, 64, -3) and camera (10.5, 65.6,
        // -2.5), a 0..1 box moves by a net (-0.5, -1.6, -0.5), ignoring the 0.001 steps.
        for (int i = 0; i < boxes.size(); i++) {
            boxes.set(i, ((class_238) boxes.get(i))
                    .method_989(pos.method_10263(), pos.method_10264(), pos.method_10260())
                    .method_1012(-0.001, -0.001, -0.001)
                    .method_1012(0.001, 0.001, 0.001)
                    .method_989(-camX, -camY, -camZ));
        }

        // Shapes get the same translation by pos and the negated camera position, but no 0.001
        // step here; fillBoxes and fillSides widen each callback by 0.001 themselves.
        for (int i = 0; i < shapes.size(); i++) {
            shapes.set(i, shapes.get(i)
                    .method_1096(pos.method_10263(), pos.method_10264(), pos.method_10260())
                    .method_1096(-camX, -camY, -camZ));
        }

        RenderDispatcher tessellator = GuiceServices.getInstance(RenderDispatcher.class);

        // The buffer is requested with the count from computeBufferSize, which walks the same
        // callbacks and boxes that fillSides draws, so the two must change together.
        if (settings.fill) {
            int bufferSize = this.computeBufferSize(holder, boxes);
            class_287 buffer = tessellator.getBuffer("BlockOverlayRenderer", this.defaultStyle, bufferSize);
            this.fillSides(buffer, primaryFacing, secondaryFacing, holder, boxes);
            tessellator.submit(new RenderDispatcher.DrawCall(RenderPhase.WORLD_AFTER_TRANSLUCENCY, this.defaultStyle, buffer));
        }

        // The outline buffer is sized by countVertices before fillBoxes writes into it, so any new
        // geometry drawn in fillBoxes needs a matching count there.
        if (settings.showOutline) {
            int vertices = this.countVertices(holder, boxes);
            class_287 buffer = tessellator.getBuffer("BlockOverlayRenderer", this.extraStyle, vertices);
            this.fillBoxes(buffer, holder, boxes);
            ShaderProgramData data = new ShaderProgramData(this.lineShaders.getLayout(this.extraStyle.shader));
            // The thickness is divided by ten, so an outlineThickness of 25 gives a LineWidth
            // uniform of 2.5.
            data.setUniformFloat("LineWidth", this.settings.outlineThickness / 10.0F);

            tessellator.submit(new RenderDispatcher.DrawCall(RenderPhase.WORLD_AFTER_TRANSLUCENCY, this.extraStyle, data, true, buffer));
        }
    }

    /**
     * Only the depth choice is applied here; unlike the line pipeline, the fill pipeline keeps the
     * same vertex format in every mode.
     */
    private RenderPipeline3 buildDefaultStyle() {
        RenderPipeline3.Builder builder = this.defaultStyle.toBuilder();

        if (settings.seeThrough) {
            builder.resetDepthState();
        } else {
            builder.enableDepthTest();
        }

        return builder.build();
    }

    /**
     * Reserves 4 vertices for each method_1104 callback of every shape, where fillBoxes draws one
     * line per callback, and a flat 99 for each box. Example: one shape with 12 callbacks plus one
     * box gives 48 + 99 = 147.
     */
    private int countVertices(BlockOverlayModule.ShapeHolder holder, List<class_238> boxes) {
        AtomicInteger vertexCount = new AtomicInteger();

        int CUBOID_VERTICES = 24;
        int LINE_VERTICES = 4;
        int TRIANGLE_VERTICES = 3;

        for (class_265 shape : holder.getShapes()) {
            shape.method_1104((minX, minY, minZ, maxX, maxY, maxZ) -> {
                vertexCount.addAndGet(LINE_VERTICES);
            });
        }

        // fixed vertex capacity reserved for each box outline
        for (class_238 box : boxes) {
            vertexCount.addAndGet(99);
        }

        return vertexCount.get();
    }

    private void fillBoxes(class_287 buffer, BlockOverlayModule.ShapeHolder holder, List<class_238> boxes) {
        // A chroma colour is read from BaseMatrixTransform once per call, so every line in this
        // pass shares that one colour.
        final Color lineColor = settings.outlineColor.isChroma() ? new Color(BaseMatrixTransform.getInstance().getColor()) : this.settings.outlineColor.getColor();

        int red = lineColor.getRed();
        int green = lineColor.getGreen();
        int blue = lineColor.getBlue();
        int alpha = lineColor.getAlpha();

        AtomicInteger vertexCount = new AtomicInteger();

        for (class_265 shape : holder.getShapes()) {
            shape.method_1104((minX, minY, minZ, maxX, maxY, maxZ) -> {
                double offset = 0.001;

                // The corners are pushed 0.001 outward, so each line runs from just below the
                // minimum corner to just above the maximum corner.
                double startX = minX - offset;
                double startY = minY - offset;
                double startZ = minZ - offset;
                double endX = maxX + offset;
                double endY = maxY + offset;
                double endZ = maxZ + offset;

                vertexCount.addAndGet(2);
                OverlayRenderer.drawLine(buffer, new class_243(startX, startY, startZ), new class_243(endX, endY, endZ), red, green, blue, alpha);
            });
        }

        for (class_238 box : boxes) {
            OverlayRenderer.drawOutline(this.settings, buffer, box, red, green, blue, alpha);
        }
    }

    /**
     * Counts 24 vertices for each method_1089 callback and for each box, doubled when sideOverride
     * adds the second face call. Example: two boxes and no shapes with sideOverride on need 2 × 48
     * = 96.
     */
    private int computeBufferSize(BlockOverlayModule.ShapeHolder holder, List<class_238> boxes) {
        AtomicInteger vertexCount = new AtomicInteger();
        int CUBOID_VERTICES = 24;

        for (class_265 shape : holder.getShapes()) {
            shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
                vertexCount.addAndGet(CUBOID_VERTICES);

                if (this.settings.sideOverride) {
                    vertexCount.addAndGet(CUBOID_VERTICES);
                }
            });
        }

        for (class_238 box : boxes) {
            vertexCount.addAndGet(CUBOID_VERTICES);

            if (this.settings.sideOverride) {
                vertexCount.addAndGet(CUBOID_VERTICES);
            }
        }

        return vertexCount.get();
    }

    private void fillSides(class_287 buffer, class_2350 primaryFace, class_2350 secondaryFace, BlockOverlayModule.ShapeHolder holder, List<class_238> boxes) {
        Color fillColor = (this.settings.fillColor.getColor());
        // A chroma fill uses BaseMatrixTransform's current colour instead of the stored one.
        final Color color = this.settings.fillColor.isChroma() ? new Color(BaseMatrixTransform.getInstance().getColor()) : fillColor;
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        int alpha = color.getAlpha();

        for (class_265 shape : holder.getShapes()) {
            shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
                double offset = 0.001;

                double startX = minX - offset;
                double startY = minY - offset;
                double startZ = minZ - offset;
                double endX = maxX + offset;
                double endY = maxY + offset;
                double endZ = maxZ + offset;

                // With sideOverride off, the secondary face is passed as null, so only primaryFace
                // is named in this call.
                OverlayRenderer.drawFaces(
                        buffer,
                        primaryFace,
                        this.settings.sideOverride ? secondaryFace : null,
                        (float) startX,
                        (float) startY,
                        (float) startZ,
                        (float) endX,
                        (float) endY,
                        (float) endZ,
                        red,
                        green,
                        blue,
                        alpha
                );

                // The side colour is resolved inside the callback, so with chroma on it is read
                // again for every callback; this call is the extra 24 that computeBufferSize adds
                // per callback.
                if (this.settings.sideOverride) {
                    Color sideColor = (this.settings.sideColorOverride.getColor());
                    final Color finalSideColor = this.settings.sideColorOverride.isChroma() ? new Color(BaseMatrixTransform.getInstance().getColor()) : sideColor;
                    OverlayRenderer.drawFaces(
                            buffer,
                            secondaryFace,
                            null,
                            (float) startX,
                            (float) startY,
                            (float) startZ,
                            (float) endX,
                            (float) endY,
                            (float) endZ,
                            finalSideColor.getRed(),
                            finalSideColor.getGreen(),
                            finalSideColor.getBlue(),
                            finalSideColor.getAlpha()
                    );
                }
            });
        }

        // The boxes were already widened and camera-shifted in renderOutline, so they go to
        // drawBoxFaces without the 0.001 offset that shape callbacks get.
        for (class_238 box : boxes) {
            OverlayRenderer.drawBoxFaces(
                    buffer,
                    box,
                    primaryFace,
                    this.settings.sideOverride ? secondaryFace : null,
                    red,
                    green,
                    blue,
                    alpha
            );

            if (this.settings.sideOverride) {
                Color sideColor = (this.settings.sideColorOverride.getColor());
                final Color finalSideColor = this.settings.sideColorOverride.isChroma() ? new Color(BaseMatrixTransform.getInstance().getColor()) : sideColor;
                OverlayRenderer.drawBoxFaces(
                        buffer,
                        box,
                        secondaryFace,
                        null,
                        finalSideColor.getRed(),
                        finalSideColor.getGreen(),
                        finalSideColor.getBlue(),
                        finalSideColor.getAlpha()
                );
            }
        }
    }
}
