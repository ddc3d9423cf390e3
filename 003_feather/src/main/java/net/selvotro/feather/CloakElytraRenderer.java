/*
 * Draws an elytra-shaped cloak as textured quads whose texture coordinates come from the atlas's
 * current frame. render pushes a pose, runs the elytra module's flight step when physics are on,
 * and builds a shader from the frame texture and packed light. It then uses the executor's last
 * phase to choose between a batch drawn at WORLD_AFTER_ENTITIES, a deferred draw at GUI_END, or no
 * draw at all. renderPart applies one WingTransform and emits the hinge, fold, panel and cap
 * geometry for one layer. Every quad reads its UVs from vertexBuffer, which renderPart refills
 * before any piece is emitted, so the emit helpers only give correct UVs after that fill.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1309;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

public class CloakElytraRenderer extends CloakPipeline {
    /**
     * Resolved through ModuleRegistry2.lazy; render reads it on every call to decide whether to
     * run the flight step.
     */
    private static final ValueHolder<ElytraModule> elytraProvider = ModuleRegistry2.lazy(ElytraModule.class);

    public static final int RENDER_VERSION = 2;

    private int cloakColor = -11988580;

    private boolean needsUpdate = false;

    private static final double ELYTRA_SCALE = 1.0 / 22;
    private static final int TEXTURE_SIZE = 256;

    /**
     * Per-layer pivot transforms read by renderPart; render draws basePart as the base layer and
     * overlayPart with isOverlay set.
     */
    public WingTransform basePart = new WingTransform();
    public WingTransform overlayPart = new WingTransform();

    /**
     * Scratch UV store filled by the atlas grid for the current frame. The helpers read it as (u,
     * v) pairs at twice a sprite index, so index n lives at floats 2n and 2n+1.
     */
    private final FloatBuffer vertexBuffer = FloatBuffer.allocate(8 * 26 * 2);
    /**
     * Looked up on each render to get the layout for this renderer's pipeline.
     */
    private final Provider<LayoutManager> cloakProvider = GuiceServices.getProvider(LayoutManager.class);

    public CloakElytraRenderer() {
        // The pipeline is configured with the position, texture and normal vertex format holder.
        super((b) -> b.setFormat(VertexFormats.FormatHolders.positionTexNormalFormatHolder));
    }

    public void render(PlayerExtension extension, class_4587 poseStack, Atlas atlas, int light) {
        // Returns before the pose push, so this path needs no matching pop.
        if (IrisSupport.IrisApi.isRenderingShadowPass()) {
            return;
        }

        // The extension must also be a class_1309 instance, or this cast throws
        // ClassCastException.
        class_1309 livingEntity = (class_1309) extension;
        RenderMatrices.pushPose(poseStack);

        ElytraModule elytra = elytraProvider.getValue();
        // The flight update runs only when the module is enabled and its settings have
        // elytraPhysics set.
        if (elytra.isEnabled3() && ((ElytraModule.ElytraSettings) elytra.getConfig()).elytraPhysics) {
            elytra.renderFlight(livingEntity, TimeUtil.getRenderTickDelta());
        }

        AtlasGrid grid = atlas.getGrid();
        // Integer division maps the frame index to a texture page; with tilesPerTexture 5, frame
        // 10 gives 10 / 4 = 2.
        class_2960 texture = atlas.getFrameTexture(atlas.getCurrentFrame() / (grid.tilesPerTexture - 1));
        ShaderProgramData shader = new ShaderProgramData(cloakProvider.get().getLayout(pipeline));
        // The packed light value is split by ColorUtil.lowHalf and ColorUtil.extractRed into the
        // two ints of LightMapCoord.
        shader.setSampler(texture).setSamplerProvider(atlas.getMode()).setUniformInt2("LightMapCoord", ColorUtil.lowHalf(light), ColorUtil.extractRed(light));

        BufferBatcher batcher = GuiceServices.getInstance(BufferBatcher.class);
        RenderGraphExecutor executor = GuiceServices.getInstance(RenderGraphExecutor.class);

        int bufferSize = 8 * 26;
        RenderPhase currentPhase = executor.getLastPhase();
        RenderPhase worldAfterEntities = RenderPhase.WORLD_AFTER_ENTITIES;
        // Batching needs a non-preview entity and a last executed phase before
        // WORLD_AFTER_ENTITIES, so the batch can still be drawn in that phase.
        boolean batchable = !extension.feather$isPreview() && currentPhase.lessThan(worldAfterEntities);

        // In the case this warns about, batchable is false and the world check below also fails,
        // so nothing is drawn; a preview drawn inside the world also draws nothing.
        ConditionalLog.warnIf(currentPhase.withinWorld() && currentPhase.greaterOrEqualThan(worldAfterEntities), "CloakElytraRenderer", "For some reason, rendering in the world happened after " +
                "WORLD_ENTITIES was executed." +
                "This should not happen, omitting batched rendering.");

        // Both branches fill one buffer with the base layer and then the overlay layer. The first
        // submits it for WORLD_AFTER_ENTITIES; the second, used outside world rendering, defers it
        // to GUI_END.
        if (batchable) {
            class_287 buffer = batcher.getBuffer("CloakElytraRenderer", this.pipeline, bufferSize);

            renderPart(buffer, atlas, this.basePart, false);
            renderPart(buffer, atlas, this.overlayPart, true);

            batcher.submit(new BufferBatcher.BufferBatchSubmission(worldAfterEntities, this.pipeline, shader, true, buffer));
        } else if(!currentPhase.withinWorld()) {
            class_287 buffer = batcher.getBuffer("CloakElytraRenderer", this.pipeline, bufferSize);

            renderPart(buffer, atlas, basePart, false);
            renderPart(buffer, atlas, overlayPart, true);

            batcher.submitDeferred(new BufferBatcher.BufferBatchSubmission(RenderPhase.GUI_END, this.pipeline, shader, true, buffer));
        }

        // Pairs with the pushPose above on every path past the shadow-pass check.
        RenderMatrices.popPose();
    }

    /**
     * Rotates the wing about a pivot. It translates to (translateX/16, translateY/16), rotates
     * about Z, then Y, then X, with each angle converted from radians, and translates back on X
     * only, so the Y offset stays. For example, translateX 8 moves the pivot 0.5 units. It then
     * refills vertexBuffer from the frame grid, which must happen before any piece below is
     * emitted.
     */
    private void renderPart(class_287 buffer, Atlas frame, WingTransform wingTransform, boolean isOverlay) {
        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(wingTransform.translateX / 16F, wingTransform.translateY / 16F, 0);
        RenderMatrices.rotateAxis((float) Math.toDegrees(wingTransform.rotateZ), 0, 0, 1);
        RenderMatrices.rotateAxis((float) Math.toDegrees(wingTransform.rotateY), 0, 1, 0);
        RenderMatrices.rotateAxis((float) Math.toDegrees(wingTransform.rotateX), 1, 0, 0);
        RenderMatrices.translateDouble(-(wingTransform.translateX / 16F), 0, 0);

        ((FrameAtlasGrid) frame.getGrid()).fillFrameVertices(frame.getCurrentFrame(), vertexBuffer);

        float panelHeight = 1.0F;
        float panelWidth = 0.625F;
        float halfPanelWidth = 0.3125F;
        double sectionWidth = 0.045454545454545456;

        // Wing pieces; offsets and sizes are multiples of 1/22 around a 0.625 x 1.0 panel
        renderHinge(buffer, 0.40340909090909094, isOverlay ? 0.13636363636363635 : 0.0, -0.045454545454545456, 0.13636363636363635,
                0.2272727272727273, isOverlay, false);
        renderHinge(buffer, 0.40340909090909094, isOverlay ? 0.6818181818181819 : 0.13636363636363635, 0.045454545454545456,
                0.5454545454545454, 0.13636363636363635, isOverlay, false);
        renderHinge(buffer, -0.40340909090909094, 0.7272727272727273 + (isOverlay ? 0.6363636363636364 : 0.0), 0.09090909090909091,
                0.6363636363636364, 0.09090909090909091, isOverlay, true);

        // Z steps accumulate within this stack level, by -1/22, then +3/22, then +2/22. The first
        // fold sits at -1/22, the next two folds at 2/22, and the panels and cap at 4/22.
        RenderMatrices.translate(0.0F, 0.0F, -0.045454547F);
        renderFold(buffer, 0.26704545454545453, 0.0, 0.13636363636363635, 0.2272727272727273, isOverlay, false);

        RenderMatrices.translate(0.0F, 0.0F, 0.13636364F);
        renderFold(buffer, 0.17613636363636365, 0.0, 0.09090909090909091, 0.09090909090909091, isOverlay, false);

        renderFold(buffer, -0.40340909090909094, 1.3636363636363638, 0.5340909090909091, 0.09090909090909091, isOverlay, true);

        RenderMatrices.translate(0.0F, 0.0F, 0.09090909F);
        renderPanel(buffer, -0.13636363636363635, 0.0, 0.44886363636363635, 0.13636363636363635, isOverlay);
        renderPanel(buffer, 0.3125, 0.0, 0.09090909090909091, 0.9545454545454546, isOverlay);
        renderPanel(buffer, -0.3125, 1.1363636363636362, 0.625, 0.045454545454545456, isOverlay);
        renderPanel(buffer, -0.3125, 1.1818181818181819, 0.5340909090909091, 0.09090909090909091, isOverlay);
        renderPanel(buffer, -0.3125, 1.2727272727272727, 0.4431818181818182, 0.09090909090909091, isOverlay);
        renderPanel(buffer, -0.40340909090909094, 0.7272727272727273, 0.09090909090909091, 0.6363636363636364, isOverlay);

        // The cap is emitted inside its own stack level.
        RenderMatrices.pushStack();
        renderCap(buffer, 0.0F, 0.13636364F, isOverlay);
        RenderMatrices.popStack();

        // Pairs with the pushStack at the top of renderPart.
        RenderMatrices.popStack();
    }

    /**
     * Shifts the first coordinate left by 0.3125, half of the 0.625 panel width, so a full 0.625 x
     * 1.0 panel is centred on posX.
     */
    private void renderCap(class_287 buffer, float posX, float posY, boolean isOverlay) {
        renderPanel(buffer, posX - 0.3125F, posY, 0.625, 1.0, isOverlay);
    }

    /**
     * Emits a two-faced panel whose UVs scale with its position instead of using fixed sprite
     * corners. It measures the back sprite's extent in u and v, anchors u at the sprite's
     * horizontal middle and v at its top, and scales both by 0.7. Overlay negates posZ and posY to
     * mirror the piece.
     */
    private void renderPanel(class_287 buffer, double posZ, double posX, double posY, double sizeY, boolean isOverlay) {
        int spriteWidth = 16;
        int spriteHeight = 4;
        if (isOverlay) {
            posZ = -posZ;
            posY = -posY;
        }
        // These index the top-left, top-right and bottom-right entries of a 16 x 4 sprite grid
        // starting at UV_OFFSET_BACK: base, base + 15 and base + 15 + 3*16 = base + 63, each
        // doubled for (u, v) pairs.
        int offset = 2 * CloakRenderLayer.UV_OFFSET_BACK;
        int offset1 = 2 * (CloakRenderLayer.UV_OFFSET_BACK + (spriteWidth - 1));
        int offset2 = 2 * (CloakRenderLayer.UV_OFFSET_BACK + (spriteWidth - 1) + (spriteHeight - 1) * spriteWidth);
        // The u span is divided by 0.625, the panel width, and the v span by 1.0, the panel
        // height, so later multiplying a coordinate by the scale maps it into the sprite.
        float width = (vertexBuffer.get(offset2) - vertexBuffer.get(offset1)) / 0.625F;
        float height = (vertexBuffer.get(offset1 + 1) - vertexBuffer.get(offset + 1)) / 1.0F;

        float centerU = vertexBuffer.get(offset) + width * 0.625F / 2.0F;
        float topV = vertexBuffer.get(offset + 1);
        float scaleU = width * 0.7F;
        float scaleV = height * 0.7F;
        // The base layer negates scaleU, mirroring the texture horizontally against the overlay.
        if (!isOverlay) {
            scaleU = -scaleU;
        }
        if (true) {

            float front = (float) posZ;
            float top = (float) posX;
            float right = (float) 0;
            float front2 = (float) posY;
            float top2 = (float) 0;
            float right2 = (float) 0;
            float front3 = (float) 0;
            float top3 = (float) sizeY;
            float right3 = (float) 0;
            float front4 = (float) 0;
            float top4 = (float) 0;
            float right4 = (float) 1;
            emitStrip(buffer, scaleU, scaleV, centerU, topV, front, top, right, front2, top2, right2, front3, top3, right3, front4, top4, right4);
        }
        {
            float front = (float) posZ;
            float top = (float) posX;
            float right = (float) 0;
            float front2 = (float) 0;
            float top2 = (float) sizeY;
            float right2 = (float) 0;
            float front3 = (float) posY;
            float top3 = (float) 0;
            float right3 = (float) 0;
            float front4 = (float) 0;
            float top4 = (float) 0;
            float right4 = (float) -1;
            emitStrip(buffer, scaleU, scaleV, centerU, topV, front, top, right, front2, top2, right2, front3, top3, right3, front4, top4, right4);
        }
    }

    /**
     * Emits two quads sharing a corner at (x, y, 0) with edges of sizeX along X and sizeZ along Z.
     * The first uses normal -Y; the second swaps the edges to reverse the vertex order and uses
     * normal +Y. Overlay negates x and sizeX.
     */
    private void renderFold(class_287 builder, double x, double y, double sizeX, double sizeZ, boolean isOverlay, boolean flipped) {
        if (isOverlay) {
            x = -x;
            sizeX = -sizeX;
        }
        float t = 1;
        if (true) {
            float front = (float) x;
            float top = (float) y;
            float right = (float) 0;
            float front2 = (float) sizeX;
            float top2 = (float) 0;
            float right2 = (float) 0;
            float front3 = (float) 0;
            float top3 = (float) 0;
            float right3 = (float) sizeZ;
            float front4 = (float) 0;
            float top4 = (float) -t;
            float right4 = (float) 0;

            emitQuad(builder, vertexBuffer, front, top, right, front2, top2, right2, front3, top3, right3, front4, top4, right4);
        }
        if (true) {
            float front = (float) x;
            float top = (float) y;
            float right = (float) 0;
            float front2 = (float) 0;
            float top2 = (float) 0;
            float right2 = (float) sizeZ;
            float front3 = (float) sizeX;
            float top3 = (float) 0;
            float right3 = (float) 0;
            float front4 = (float) 0;
            float top4 = (float) t;
            float right4 = (float) 0;
            emitQuad(builder, vertexBuffer, front, top, right, front2, top2, right2, front3, top3, right3, front4, top4, right4);
        }
    }

    /**
     * Emits two quads at (x, y, z) with edges of sizeY along Y and sizeZ along Z, facing opposite
     * ways along X. Overlay negates x and sizeY and also flips t, so the normals flip together
     * with the geometry.
     */
    private void renderHinge(class_287 buffer, double x, double y, double z, double sizeY, double sizeZ, boolean isOverlay, boolean flipped) {
        if (isOverlay) {
            x = -x;
            sizeY = -sizeY;
        }

        float t = isOverlay ? -1 : 1;
        if (true) {
            float front = (float) x;
            float top = (float) y;
            float right = (float) z;
            float front2 = (float) 0;
            float top2 = (float) sizeY;
            float right2 = (float) 0;
            float front3 = (float) 0;
            float top3 = (float) 0;
            float right3 = (float) sizeZ;
            float front4 = (float) t;
            float top4 = (float) 0;
            float right4 = (float) 0;
            emitQuad(buffer, vertexBuffer, front, top, right, front2, top2, right2, front3, top3, right3, front4, top4, right4);
        }
        if (true) {
            float front = (float) x;
            float top = (float) y;
            float right = (float) z;
            float front2 = (float) 0;
            float top2 = (float) 0;
            float right2 = (float) sizeZ;
            float front3 = (float) 0;
            float top3 = (float) sizeY;
            float right3 = (float) 0;
            float front4 = (float) -t;
            float top4 = (float) 0;
            float right4 = (float) 0;
            emitQuad(buffer, vertexBuffer, front, top, right, front2, top2, right2, front3, top3, right3, front4, top4, right4);
        }
    }

    /**
     * Writes the position, UV, colour -1 and normal through DrawHelper's shared vertex writer into
     * the given builder.
     */
    private static void emitVertex(class_287 builder, float u, float v, float x, float y, float z, float normalX, float normalY, float normalZ) {
        DrawHelper.getBuffer().position(x, y, z).uv(u, v).color(-1).normal(true, normalX, normalY, normalZ).emit(builder);
    }

    /**
     * Emits the corners origin, origin+side, origin+side+up and origin+up. Each is paired with one
     * corner of the 16 x 4 front sprite: base, base + 15, base + 63 and base + 48, all at
     * UV_OFFSET_FRONT.
     */
    private static void emitQuad(class_287 buffer, FloatBuffer vertexBuffer, float x, float y, float z, float sideX, float sideY, float sideZ, float upX, float upY, float upZ, float normalX, float normalY, float normalZ) {
        int spriteWidth = 16;
        int spriteHeight = 4;
        int offset = 2 * (CloakRenderLayer.UV_OFFSET_FRONT);
        int offset1 = 2 * (CloakRenderLayer.UV_OFFSET_FRONT + (spriteWidth - 1));
        int offset2 = 2 * (CloakRenderLayer.UV_OFFSET_FRONT + (spriteWidth - 1) + (spriteHeight - 1) * spriteWidth);
        int offset3 = 2 * (CloakRenderLayer.UV_OFFSET_FRONT + (spriteHeight - 1) * spriteWidth);
        emitVertex(buffer, vertexBuffer.get(offset), vertexBuffer.get(offset + 1), x, y, z, normalX, normalY, normalZ);
        emitVertex(buffer, vertexBuffer.get(offset1), vertexBuffer.get(offset1 + 1), x + sideX, y + sideY, z + sideZ, normalX, normalY, normalZ);
        emitVertex(buffer, vertexBuffer.get(offset2), vertexBuffer.get(offset2 + 1), x + sideX + upX, y + sideY + upY, z + sideZ + upZ, normalX, normalY, normalZ);
        emitVertex(buffer, vertexBuffer.get(offset3), vertexBuffer.get(offset3 + 1), x + upX, y + upY, z + upZ, normalX, normalY, normalZ);
    }

    /**
     * The UV is linear in position: u = front + front1 * scale and v = top + top1 * scale2. For
     * example, front 0.5, scale 0.7 and x 0.1 give u = 0.57.
     */
    private static void emitScaledVertex(class_287 buffer, float front, float top, float scale, float scale2, float front1, float top1, float right, float front2, float top2, float right2) {
        emitVertex(buffer, front + front1 * scale, top + top1 * scale2, front1, top1, right, front2, top2, right2);
    }

    /**
     * Emits four corners (origin, +A, +A+B, +B), where A is (front2, top2, right2) and B is
     * (front3, top3, right3). Every corner shares the normal (front4, top4, right4), and each UV
     * comes from the corner's own position.
     */
    private static void emitStrip(class_287 buffer, float scaleU, float scaleV, float front, float top, float front1, float top1, float right, float front2, float top2, float right2, float front3, float top3, float right3, float front4, float top4, float right4) {
        emitScaledVertex(buffer, front, top, scaleU, scaleV, front1, top1, right, front4, top4, right4);
        emitScaledVertex(buffer, front, top, scaleU, scaleV, front1 + front2, top1 + top2, right + right2, front4, top4, right4);
        emitScaledVertex(buffer, front, top, scaleU, scaleV, front1 + front2 + front3, top1 + top2 + top3, right + right2 + right3, front4, top4, right4);
        emitScaledVertex(buffer, front, top, scaleU, scaleV, front1 + front3, top1 + top3, right + right3, front4, top4, right4);
    }

    /**
     * Translations are in sixteenths of a unit, since renderPart divides them by 16. Rotations are
     * in radians, since renderPart converts them to degrees.
     */
    public static class WingTransform {
        public double translateY = 0;
        public double translateX = 0;

        public double rotateX = 0;
        public double rotateY = 0;
        public double rotateZ = 0;
    }
}
