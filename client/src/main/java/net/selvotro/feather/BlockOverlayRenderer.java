/*
 * Builds the highlight drawn over one block. It gathers the block's shape pieces and boxes
 * according to the configured shape mode, and lets the first matching override rule adjust them.
 * It then shifts the pieces relative to the camera and submits fill and outline geometry as
 * deferred work to a scene collector for the after-translucency phase. setConfig must run before
 * render, because render and the draw helpers read config throughout. Each deferred submission is
 * sized by a count method and later filled by its matching draw method over the same shape and
 * boxes, so each count and draw pair walks the data the same way.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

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

import net.selvotro.feather.BlockOverlayModule.OutlineShapes;

import org.joml.Matrix4fc;

public class BlockOverlayRenderer {
    /**
     * Rules are checked in list order, and render uses only the first one whose matches accepts
     * the state.
     */
    private final List<BlockOverrideRules.Rule> shapeOverrides = BlockOverrideRules.createRules();

    /**
     * Null until setConfig runs; render and every draw helper dereference it without a check.
     */
    private BlockOutlineConfig config;

    private final class_310 minecraft;

    private final PhaseSceneQueue sceneStorage;

    /**
     * Starting render types have culling off, alpha blending on and depth state reset. setConfig
     * replaces both with builds derived from these that add depth settings and, for outlines, a
     * primitive type.
     */
    private RenderPipeline3 fillRenderType = RenderPipelines.getQuadTextured()
            .toBuilder()
            .disableCulling()
            .enableAlphaBlending()
            .resetDepthState()
            .build();
    /**
     * Same base as the fill type but with the line surface shader, so outlines go through a
     * different shader from fills.
     */
    private RenderPipeline3 outlineRenderType = RenderPipelines.getQuadTextured()
            .toBuilder()
            .setShader(SurfaceRenderTypes.getLineSurface())
            .disableCulling()
            .enableAlphaBlending()
            .resetDepthState()
            .build();

    /**
     * Created once in the constructor from the starting render types; setConfig swaps the render
     * types but does not recreate these.
     */
    private final ShaderProgramData fillPipeline;
    private final ShaderProgramData outlinePipeline;

    public BlockOverlayRenderer(
            LayoutManager layoutManager,
            PhaseSceneQueue sceneStorage,
            class_310 minecraft
    ) {
        this.minecraft = minecraft;
        this.sceneStorage = sceneStorage;
        this.fillPipeline = ShaderProgramData.create(layoutManager, fillRenderType);
        this.outlinePipeline = ShaderProgramData.create(layoutManager, outlineRenderType);
    }

    /**
     * Each render type is rebuilt from its current value, so repeated calls keep earlier builder
     * settings and override only depth and primitive type.
     */
    void setConfig(BlockOutlineConfig config) {
        this.config = config;
        this.fillRenderType = buildFillRenderType();
        this.outlineRenderType = buildOutlineRenderType();
    }

    /**
     * Depth follows seeThrough the same way as for fills. NORMAL outline mode draws LINES and
     * every other mode draws LINE_STRIP.
     */
    private RenderPipeline3 buildOutlineRenderType() {
        final RenderPipeline3.Builder builder = outlineRenderType.toBuilder();

        if (config.seeThrough) {
            builder.resetDepthState();
        } else {
            builder.enableDepth();
        }
        if (config.outlineMode == BlockOutlineConfig.OutlineMode.NORMAL) {
            builder.setPrimitiveType(PrimitiveType.LINES);
        } else {
            builder.setPrimitiveType(PrimitiveType.LINE_STRIP);
        }

        return builder.build();
    }

    /**
     * All geometry is made camera-relative by offsetting it by the block position and then by the
     * negated camera position. direction and closestFace only affect the fill pass.
     */
    public void render(IWorldMatrixStack matrixStack, class_1937 world, class_2680 state, class_2338 pos, class_2350 direction, class_2350 closestFace) {
        final class_898 dispatcher = minecraft.method_1561();
        final class_243 cameraPos = dispatcher.field_4686.method_71156();
        final double x = cameraPos.field_1352;
        final double y = cameraPos.field_1351;
        final double z = cameraPos.field_1350;
        // The lists taken from shape are filled and rewritten below. The draw callbacks read voxel
        // shapes back through shape.getVoxelShapes(), but receive boxes as an argument.
        final OutlineShapes shape = new OutlineShapes();
        final List<class_265> shapes = shape.getVoxelShapes();
        final class_265 origShape = state.method_26172(world, pos,
                class_3726.method_16195(dispatcher.field_4686.method_19331()));
        // DYNAMIC uses the block's own shape from method_26172, while every other mode takes boxes
        // from ShapeUtils.collectBoxes, so exactly one of the two sources is filled here.
        if (config.shapeMode == BlockOutlineConfig.ShapeMode.DYNAMIC) {
            shapes.add(origShape);
        }
        List<class_238> boxes = shape.getBoxes();
        if (config.shapeMode != BlockOutlineConfig.ShapeMode.DYNAMIC) {
            boxes.addAll(ShapeUtils.collectBoxes(minecraft, config, world, state, pos));
        }

        BlockOverrideRules.Rule override = null;
        for (BlockOverrideRules.Rule blockShapeOverride : shapeOverrides) {
            if (blockShapeOverride.matches(state)) {
                override = blockShapeOverride;
                break;
            }
        }

        // In BOUNDS mode, or when no rule matched, shape is left as collected.
        if (override != null && config.shapeMode != BlockOutlineConfig.ShapeMode.BOUNDS) {
            override.apply(config, world, state, pos, shape);
        }
        // Each box is passed the block coordinates, then -0.001 and 0.001 on every axis, then the
        // negated camera position. The result is written back in place, so the count and draw
        // steps both see the adjusted boxes.
        for (int i = 0; i < boxes.size(); i++) {
            class_238 box = boxes.get(i);
            box = box.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
            box = box.method_1012(-0.001, -0.001, -0.001).method_1012(0.001, 0.001, 0.001)
                    .method_989(-x, -y, -z);
            boxes.set(i, box);
        }
        // Voxel shapes get the same block and camera offsets but no 0.001 step here; the draw
        // methods pad each reported piece by 0.001 instead.
        for (int i = 0; i < shapes.size(); i++) {
            class_265 voxelShape = shapes.get(i);
            shapes.set(i, voxelShape.method_1096(pos.method_10263(), pos.method_10264(), pos.method_10260())
                    .method_1096(-x, -y, -z));
        }
        final class_243 blockWorldPos = class_243.method_24953(pos);
        final class_243 cameraVec3 = new class_243(x, y, z);
        // Fill and outline are both submitted to this one collector for WORLD_AFTER_TRANSLUCENCY.
        final ISceneCollector sceneCollector = sceneStorage.createCollector(RenderPhase.WORLD_AFTER_TRANSLUCENCY);
        if (config.fill) {
            // The count comes from countFillVertices, which walks the same shape and boxes, with
            // the same sideOverride doubling, as drawFills.
            final int fillVertexCount = countFillVertices(shape, boxes);
            final OutlineShapes fillShape = shape;
            final List<class_238> fillBoxes = boxes;
            final class_2350 fillDirection = direction;
            final class_2350 fillClosestFace = closestFace;
            sceneCollector.submitGeometry(DeferredGeometry.createTransformed("BlockOverlayFill", fillRenderType, fillPipeline, fillVertexCount, blockWorldPos, cameraVec3, matrixStack.last(), (buffer, matrix) -> {
                drawFills(matrix, buffer, fillDirection, fillClosestFace, fillShape, fillBoxes);
            }));
        }
        if (config.showOutline) {
            final int outlineVertexCount = countOutlineVertices(shape, boxes);
            final OutlineShapes outlineShape = shape;
            final List<class_238> outlineBoxes = boxes;
            // The setting is divided by ten; an outlineThickness of 15 gives a line width of 1.5.
            final float thickness = config.outlineThickness / 10f;
            // Uniforms are written to the shared outline pipeline at submit time, using the window
            // size as it is when render runs.
            outlinePipeline.setFloat("LineWidth", thickness);
            outlinePipeline.setVec2("ScreenSize", WindowInfo.getWidth(), WindowInfo.getHeight());
            sceneCollector.submitGeometry(DeferredGeometry.createTransformed("BlockOverlayOutline", outlineRenderType, outlinePipeline, outlineVertexCount, blockWorldPos, cameraVec3, matrixStack.last(), (buffer, matrix) -> {
                drawOutlines(matrix, buffer, outlineShape, outlineBoxes);
            }));
        }
    }

    private RenderPipeline3 buildFillRenderType() {
        final RenderPipeline3.Builder builder = fillRenderType.toBuilder();

        if (config.seeThrough) {
            builder.resetDepthState();
        } else {
            builder.enableDepth();
        }

        return builder.build();
    }

    /**
     * Adds 4 for each method_1104 callback on every voxel shape and 99 for each box. For example,
     * one voxel shape giving 12 callbacks plus two boxes totals 48 + 198 = 246.
     */
    private int countOutlineVertices(OutlineShapes shape, List<class_238> boxes) {
        AtomicInteger rv = new AtomicInteger();
        int BOX_VERTICES = 2 * 4 * 3;
        int LINE_VERTICES = 2 * 2;
        int ADDITIONAL_BOX_OUTLINE_LINES = 3;

        for (class_265 voxelShape : shape.getVoxelShapes()) {
            voxelShape.method_1104((minX, minY, minZ, maxX, maxY, maxZ) -> {
                rv.addAndGet(4);
            });
        }
        for (class_238 box : boxes) {
            rv.addAndGet(99);
        }
        return rv.get();
    }

    /**
     * All lines share one colour, taken from Fonts.rainbowColor when chroma is on. Each
     * method_1104 callback becomes a single line between its two padded corners, and each box goes
     * to ShapeRenderer.drawBox.
     */
    private void drawOutlines(Matrix4fc matrix, class_287 builder, OutlineShapes shape, List<class_238> boxes) {
        Color color = (config.outlineColor.isChroma()) ? new Color(Fonts.rainbowColor()) : config.outlineColor.getColor();
        final int red = color.getRed();
        final int green = color.getGreen();
        final int blue = color.getBlue();
        final int alpha = color.getAlpha();
        AtomicInteger rv = new AtomicInteger();

        for (class_265 voxelShape : shape.getVoxelShapes()) {
            voxelShape.method_1104((minX, minY, minZ, maxX, maxY, maxZ) -> {
                // Each end is pushed out by 0.001, matching the padding used when drawing fills.
                minX -= 0.001;
                minY -= 0.001;
                minZ -= 0.001;
                maxX += 0.001;
                maxY += 0.001;
                maxZ += 0.001;
                rv.addAndGet(2);
                ShapeRenderer.drawLine(matrix, builder, new class_243(minX, minY, minZ),
                        new class_243(maxX, maxY, maxZ), red, green, blue, alpha);
            });
        }
        for (class_238 box : boxes) {
            ShapeRenderer.drawBox(matrix, config, builder, box, red, green, blue, alpha);
        }
    }

    /**
     * Adds 24 (BOX_VERTICES) per method_1089 callback and per box, doubled when sideOverride is on
     * because drawFills then draws a second pass. For example, two boxes with sideOverride give 2
     * * 48 = 96.
     */
    private int countFillVertices(OutlineShapes shape, List<class_238> boxes) {
        AtomicInteger rv = new AtomicInteger();
        int BOX_VERTICES = 2 * 4 * 3;

        for (class_265 voxelShape : shape.getVoxelShapes()) {
            voxelShape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
                rv.addAndGet(BOX_VERTICES);
                if (config.sideOverride) {
                    rv.addAndGet(BOX_VERTICES);
                }
            });
        }
        for (class_238 box : boxes) {
            rv.addAndGet(BOX_VERTICES);
            if (config.sideOverride) {
                rv.addAndGet(BOX_VERTICES);
            }
        }
        return rv.get();
    }

    /**
     * First draws every piece in the fill colour. With sideOverride on, that pass receives
     * closestFace, and a second pass draws closestFace again in the side override colour;
     * otherwise the first pass receives null.
     */
    private void drawFills(Matrix4fc matrix, class_287 builder, class_2350 direction, class_2350 closestFace, OutlineShapes shape, List<class_238> boxes) {
        Color fillColor = config.fillColor.getColor();
        Color color = (config.fillColor.isChroma()) ? new Color(Fonts.rainbowColor())
                : fillColor;
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        int alpha = color.getAlpha();

        for (class_265 voxelShape : shape.getVoxelShapes()) {
            voxelShape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
                minX -= 0.001;
                minY -= 0.001;
                minZ -= 0.001;
                maxX += 0.001;
                maxY += 0.001;
                maxZ += 0.001;
                ShapeRenderer.drawFaces(matrix, builder, direction, config.sideOverride ? closestFace : null, (float) minX, (float) minY, (float) minZ,
                        (float) maxX, (float) maxY, (float) maxZ, red, green, blue, alpha);
                if (config.sideOverride) {
                    // The side colour is resolved for each piece, so with chroma on
                    // Fonts.rainbowColor is queried again for every piece.
                    Color sideColor1 = config.sideColorOverride.getColor();
                    Color oColor1 = (config.sideColorOverride.isChroma()) ? new Color(Fonts.rainbowColor()) : sideColor1;
                    int oRed1 = oColor1.getRed();
                    int oGreen1 = oColor1.getGreen();
                    int oBlue1 = oColor1.getBlue();
                    int oAlpha1 = oColor1.getAlpha();
                    ShapeRenderer.drawFaces(matrix, builder, closestFace, null, (float) minX, (float) minY, (float) minZ, (float) maxX, (float) maxY, (float) maxZ, oRed1, oGreen1, oBlue1, oAlpha1);
                }
            });
        }

        for (class_238 box : boxes) {
            // Boxes follow the same two-pass order as voxel pieces, using drawBoxFaces instead of
            // drawFaces.
            ShapeRenderer.drawBoxFaces(matrix, builder, box, direction, config.sideOverride ? closestFace : null, red, green, blue, alpha);
            if (config.sideOverride) {
                Color sideColor = config.sideColorOverride.getColor();
                Color oColor = (config.sideColorOverride.isChroma()) ? new Color(Fonts.rainbowColor()) : sideColor;
                int oRed = oColor.getRed();
                int oGreen = oColor.getGreen();
                int oBlue = oColor.getBlue();
                int oAlpha = oColor.getAlpha();
                ShapeRenderer.drawBoxFaces(matrix, builder, box, closestFace, null, oRed, oGreen, oBlue, oAlpha);
            }
        }
    }
}
