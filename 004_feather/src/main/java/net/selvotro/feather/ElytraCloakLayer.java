/*
 * Draws a two-winged cloak for a cosmetic request by building both wings into one pooled buffer
 * and submitting it to the encoder in a single draw. renderCloak looks up the loaded atlas,
 * uploads its matrices, derives two wing boxes from the player state, and runs each through
 * applyCapeTransform and drawCapeBody on the shared matrix stack. It then binds the light map
 * uniforms and draws. The drawCape helpers share one layout: a mirror flag negates x and width, so
 * the right wing reflects the left. Texture coordinates are read from the float buffer returned by
 * getMatrixBuffer, at grid offsets taken from ClothRenderer's config. clear resets the buffer pool
 * along with the base batcher state.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_287;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3fc;

@FeatureFlag
@Singleton
public class ElytraCloakLayer extends CloakMeshBatcher {

    /**
     * One texture pixel in model units; every offset and size in drawCapeBody is a multiple of it,
     * e.g. 3 * p = 3/22 ≈ 0.136.
     */
    private static final double PIXEL_SIZE = 1.0 / 22.0;
    /**
     * Passed as the size when each request allocates its buffer from the pool.
     */
    private static final int TEXTURE_SIZE = 208;

    private final CosmeticsTextureManager cloakManager;
    /**
     * renderCloak allocates from this pool on each call; the pool is emptied only in clear.
     */
    private final LinearBufferPool cloakBuffer = new LinearBufferPool();

    @Inject
    public ElytraCloakLayer(LayoutManager layoutManager, CosmeticsTextureManager cloakManager) {
        super(layoutManager);
        this.cloakManager = cloakManager;
    }

    @Override
    public void clear() {
        super.clear();
        this.cloakBuffer.reset();
    }

    @Override
    protected void configureBuilder(RenderPipeline3.Builder builder) {
        // The pipeline returned by getPipeline, and later set on the encoder, draws with shader
        // slot 6.
        builder.setShader(ShaderRegistry.Shader.SLOT_6);
    }

    @MethodMarker
    public void renderCloak(CosmeticRequest request, DrawCommandEncoder encoder) {
        AnimationAtlas atlas = this.cloakManager.getLoadedAtlas(request.cosmeticKey);
        // A cosmetic whose atlas is not loaded draws nothing, and no buffer is allocated and no
        // matrix is pushed for it.
        if (atlas == null) {
            return;
        }

        // Done once per request, before either wing's geometry is built.
        this.uploadMatrices(atlas);

        TexturePair atlasParts = this.createCapeParts(request.profile);

        // Both wings are written into this one buffer, so the single drawBuffer call at the end
        // submits them together.
        LinearBufferBuilder matrixBuffer = this.cloakBuffer.allocate("elytra-cloak", this.getPipeline(), TEXTURE_SIZE);

        // The stack is reset to the profile's model-view on every call, so no transform from an
        // earlier request carries over.
        this.matrixStack.set(request.profile.getModelView());

        // Left wing
        this.matrixStack.pushMatrix();
        // The push/pop around each wing is required because drawCapeBody itself translates the
        // stack along z (net +4p); without the pop, the right wing would inherit the left wing's
        // transform and depth.
        this.applyCapeTransform(this.matrixStack, atlasParts.first);
        this.drawCapeBody(matrixBuffer, this.matrixStack, false);
        this.matrixStack.popMatrix();

        // Right Wing
        this.matrixStack.pushMatrix();
        this.applyCapeTransform(this.matrixStack, atlasParts.second);
        // mirror=true makes every helper negate x and width, which reflects the left wing's
        // geometry across x = 0.
        this.drawCapeBody(matrixBuffer, this.matrixStack, true);
        this.matrixStack.popMatrix();

        // Uniforms are bound only after geometry is built, then set on the encoder straight after
        // the pipeline.
        ProgramUniforms uniforms = this.bindLightMap(request.profile, atlas);

        encoder.setPipeline(this.getPipeline());
        encoder.setProgramData(uniforms);

        encoder.drawBuffer(matrixBuffer);
    }

    /**
     * JOML multiplies on the right, so vertices undergo these steps in reverse order: a shift of
     * -minX/16 on x, rotations about X, Y and then Z by three box values read as degrees, and a
     * move to (minX/16, minY/16). The result pivots the wing about its own x origin; e.g. minX 4
     * gives a shift of 0.25 out and 0.25 back.
     */
    public void applyCapeTransform(Matrix4fStack matrix, BoundingBox parts) {
        matrix.translate((float) (parts.minX / 16.0), (float) (parts.minY / 16.0), 0.0f);
        matrix.rotate((float) Math.toRadians(parts.depth), 0.0f, 0.0f, 1.0f);
        matrix.rotate((float) Math.toRadians(parts.maxY), 0.0f, 1.0f, 0.0f);
        matrix.rotate((float) Math.toRadians(parts.maxX), 1.0f, 0.0f, 0.0f);
        matrix.translate((float) (-(parts.minX / 16.0)), 0.0f, 0.0f);
    }

    /**
     * Both boxes take their values from the state's scale vector; the second negates the first
     * argument and the last two scale components, which gives the mirrored wing. Example: scale
     * (1, 2, 3) while flying gives (4, 3, 1, 2, 3) and (-4, 3, 1, -2, -3).
     */
    public TexturePair createCapeParts(AnimatablePlayerState state) {
        Vector3fc scale = state.getScale();
        // Same value for both wings: 3 while flying, 0 otherwise.
        float pitch = state.isFlying() ? 3.0f : 0.0f;

        return new TexturePair(
            new BoundingBox(4.0, pitch, scale.x(), scale.y(), scale.z()),
            new BoundingBox(-4.0, pitch, scale.x(), -scale.y(), -scale.z())
        );
    }

    // -------------------------------------------------------------------------
    // Cloak texture helpers
    // -------------------------------------------------------------------------

    private void drawCapeBody(class_287 builder, Matrix4f matrix, boolean mirror) {
        float width = 1.0f;
        float textureWidth = ClothRenderer.getDimensions().getTextureWidth();
        // Most pieces start at ±half, so they are laid out around x = 0; e.g. a texture width of
        // 10p gives half = 5p.
        float half = textureWidth / 2.0f;
        double p = PIXEL_SIZE;

        // Side pieces. With mirror set, the start row also moves, e.g. the first side starts at y
        // = 3p when mirrored and at 0 otherwise.
        drawCapeSide(builder, matrix, half + 2.0 * p, mirror ? 3.0 * p : 0.0, -p, 3.0 * p, 5.0 * p, mirror);
        drawCapeSide(builder, matrix, half + 2.0 * p, mirror ? 15.0 * p : 3.0 * p, p, 12.0 * p, 3.0 * p, mirror);
        drawCapeSide(builder, matrix, -half - 2.0 * p, 16.0 * p + (mirror ? 14.0 * p : 0.0), 2.0 * p, 14.0 * p, 2.0 * p, mirror);
        // These z steps (-1p, then +3p, then +2p) change the shared stack in place; the first edge
        // sits at z = -p, the next two at 2p, and the faces at 4p.
        matrix.translate(0.0f, 0.0f, -1.0f * (float) p);
        drawCapeEdge(builder, matrix, half - p, 0.0, 3.0 * p, 5.0 * p, mirror);
        matrix.translate(0.0f, 0.0f, 3.0f * (float) p);
        drawCapeEdge(builder, matrix, half - 3.0 * p, 0.0, 2.0 * p, 2.0 * p, mirror);
        drawCapeEdge(builder, matrix, -half - 2.0 * p, 30.0 * p, textureWidth - 2.0 * p, 2.0 * p, mirror);
        matrix.translate(0.0f, 0.0f, 2.0f * (float) p);
        // Faces are stacked as horizontal strips whose widths shrink by 2p per row (full width at
        // 25p, then -2p at 26p, -4p at 28p).
        drawCapeFace(builder, matrix, -3.0 * p, 0.0, half + 3.0 * p, 3.0 * p, mirror);
        drawCapeFace(builder, matrix, half, 0.0, 2.0 * p, 21.0 * p, mirror);
        drawCapeFace(builder, matrix, -half, 25.0 * p, textureWidth, p, mirror);
        drawCapeFace(builder, matrix, -half, 26.0 * p, textureWidth - 2.0 * p, 2.0 * p, mirror);
        drawCapeFace(builder, matrix, -half, 28.0 * p, textureWidth - 4.0 * p, 2.0 * p, mirror);
        drawCapeFace(builder, matrix, -half - 2.0 * p, 16.0 * p, 2.0 * p, 14.0 * p, mirror);
        drawCapeSection(builder, matrix, 0.0f, 3.0f * (float) p, mirror);
    }

    private void drawCapeSection(class_287 builder, Matrix4f matrix, float zOffset, float depth, boolean mirror) {
        // The strip spans the full texture width centred on zOffset in x, at y = depth, with a
        // height of 1.
        drawCapeFace(builder, matrix, zOffset - ClothRenderer.getDimensions().getTextureWidth() / 2.0f, depth, ClothRenderer.getDimensions().getTextureWidth(), 1.0, mirror);
    }

    /**
     * Emits the front and back of one rectangle. The offsets index (u, v) pairs in a row-major
     * grid of columns × rows pairs, beginning at the face offset: the first pair, the last pair of
     * the first row, and the last pair of the grid. Example: 4 columns, 3 rows and face offset 10
     * give float indices 20, 26 and 42.
     */
    private void drawCapeFace(class_287 builder, Matrix4f matrix, double x, double y, double width, double height, boolean mirror) {
        int u0 = ClothRenderer.getConfig().getColumns();
        int v0 = ClothRenderer.getConfig().getRows();
        if (mirror) {
            x = -x;
            width = -width;
        }

        int offsetStart = ClothRenderer.getConfig().getFaceOffset() * 2;
        int offsetU = (ClothRenderer.getConfig().getFaceOffset() + (u0 - 1)) * 2;
        int offsetUV = (ClothRenderer.getConfig().getFaceOffset() + (u0 - 1) + (v0 - 1) * u0) * 2;

        FloatBuffer buffer = this.getMatrixBuffer();

        // u is the first-component gap between the grid's last pair and the end of the first row,
        // divided by the texture width; v is the second-component gap between the end of the first
        // row and the start.
        float u = (buffer.get(offsetUV) - buffer.get(offsetU)) / ClothRenderer.getDimensions().getTextureWidth();
        float v = (buffer.get(offsetU + 1) - buffer.get(offsetStart + 1)) / 1.0f;
        // The texture origin is the start pair moved half a texture width scaled by u; the
        // per-unit scales are u and v times 0.7, and u's scale is negated for the unmirrored wing.
        float comAU = buffer.get(offsetStart) + ClothRenderer.getDimensions().getTextureWidth() * u / 2.0f;
        float comAV = buffer.get(offsetStart + 1);
        float comBU = u * 0.7f;
        float comBV = v * 0.7f;

        if (!mirror) {
            comBU = -comBU;
        }

        // The two calls swap the edge vectors and use normals of z +1 and -1, so one copy faces
        // each way; emitQuad derives each corner's texture coordinate as origin + position ×
        // scale.
        drawCapeBox(builder, matrix, comBU, comBV, comAU, comAV, (float) x, (float) y, 0.0f, (float) width, 0.0f, 0.0f, 0.0f, (float) height, 0.0f, 0.0f, 0.0f, 1.0f);
        drawCapeBox(builder, matrix, comBU, comBV, comAU, comAV, (float) x, (float) y, 0.0f, 0.0f, (float) height, 0.0f, (float) width, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f);
    }

    /**
     * Emits two quads lying in the x–z plane: width runs along x and height along z, and the
     * normals are y -1 and y +1. Texture corners come from the edge-offset grid through
     * emitBufferQuad.
     */
    private void drawCapeEdge(class_287 builder, Matrix4f matrix, double x, double y, double width, double height, boolean mirror) {
        if (mirror) {
            x = -x;
            width = -width;
        }

        emitBufferQuad(builder, matrix, this.getMatrixBuffer(), (float) x, (float) y, 0.0f, (float) width, 0.0f, 0.0f, 0.0f, 0.0f, (float) height, 0.0f, -1.0f, 0.0f);
        emitBufferQuad(builder, matrix, this.getMatrixBuffer(), (float) x, (float) y, 0.0f, 0.0f, 0.0f, (float) height, (float) width, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Emits two quads in the y–z plane at the given z: width runs along y and height along z.
     * Their normals point along ±x in opposite directions.
     */
    private void drawCapeSide(class_287 builder, Matrix4f matrix, double x, double y, double z, double width, double height, boolean mirror) {
        if (mirror) {
            x = -x;
            width = -width;
        }

        // The first quad's normal x is -1 for the left wing and +1 for the mirrored one; the
        // second quad takes the opposite sign.
        float sign = mirror ? 1.0f : -1.0f;
        emitBufferQuad(builder, matrix, this.getMatrixBuffer(), (float) x, (float) y, (float) z, 0.0f, (float) width, 0.0f, 0.0f, 0.0f, (float) height, sign, 0.0f, 0.0f);
        emitBufferQuad(builder, matrix, this.getMatrixBuffer(), (float) x, (float) y, (float) z, 0.0f, 0.0f, (float) height, 0.0f, (float) width, 0.0f, -sign, 0.0f, 0.0f);
    }


    /**
     * Emits the corners in the order origin, +d1, +d1+d2, +d2, taking each texture coordinate from
     * one corner of the edge-offset grid: the first pair, the end of the first row, the last pair
     * and the start of the last row. Example: 4 columns, 3 rows and edge offset 0 read float
     * indices 0, 6, 22 and 16.
     */
    private static void emitBufferQuad(class_287 builder, Matrix4f matrix, FloatBuffer ccOffsets, float x, float y, float z, float dX1, float dY1, float dZ1, float dX2, float dY2, float dZ2, float normalX, float normalY, float normalZ) {
        int u0 = ClothRenderer.getConfig().getColumns();
        int v0 = ClothRenderer.getConfig().getRows();
        int offsetStart = ClothRenderer.getConfig().getEdgeOffset() * 2;
        int offsetU = (ClothRenderer.getConfig().getEdgeOffset() + (u0 - 1)) * 2;
        int offsetUV = (ClothRenderer.getConfig().getEdgeOffset() + (u0 - 1) + (v0 - 1) * u0) * 2;
        int offsetV = (ClothRenderer.getConfig().getEdgeOffset() + (v0 - 1) * u0) * 2;

        emitVertex(builder, matrix,
            ccOffsets.get(offsetStart),     ccOffsets.get(offsetStart + 1),
            x, y, z,
            normalX, normalY, normalZ
        );

        emitVertex(builder, matrix,
            ccOffsets.get(offsetU),         ccOffsets.get(offsetU + 1),
            x + dX1, y + dY1, z + dZ1,
            normalX, normalY, normalZ
        );

        emitVertex(builder, matrix,
            ccOffsets.get(offsetUV),        ccOffsets.get(offsetUV + 1),
            x + dX1 + dX2, y + dY1 + dY2, z + dZ1 + dZ2,
            normalX, normalY, normalZ
        );

        emitVertex(builder, matrix,
            ccOffsets.get(offsetV),         ccOffsets.get(offsetV + 1),
            x + dX2, y + dY2, z + dZ2,
            normalX, normalY, normalZ
        );
    }

    /**
     * Emits a single vertex whose texture coordinate is origin + position × scale; e.g. origin
     * 0.5, scale -0.1 and x 2 give u = 0.3.
     */
    private static void emitQuad(class_287 builder, Matrix4f matrix, float originX, float originY, float scaleX, float scaleY, float x, float y, float z, float normalX, float normalY, float normalZ) {
        emitVertex(builder, matrix, originX + x * scaleX, originY + y * scaleY, x, y, z, normalX, normalY, normalZ);
    }

    /**
     * Makes four emitQuad calls, one per corner, in the same corner order as emitBufferQuad.
     */
    private static void drawCapeBox(class_287 builder, Matrix4f matrix, float scaleX, float scaleY, float originX, float originY, float x, float y, float z, float dX1, float dY1, float dZ1, float dX2, float dY2, float dZ2, float normalX, float normalY, float normalZ) {
        emitQuad(builder, matrix, originX, originY, scaleX, scaleY, x, y, z, normalX, normalY, normalZ);
        emitQuad(builder, matrix, originX, originY, scaleX, scaleY, x + dX1, y + dY1, z + dZ1, normalX, normalY, normalZ);
        emitQuad(builder, matrix, originX, originY, scaleX, scaleY, x + dX1 + dX2, y + dY1 + dY2, z + dZ1 + dZ2, normalX, normalY, normalZ);
        emitQuad(builder, matrix, originX, originY, scaleX, scaleY, x + dX2, y + dY2, z + dZ2, normalX, normalY, normalZ);
    }

    /**
     * Pushes one vertex through the shared VertexEmitter builder, in this order: transformed
     * position, texture, packed colour -1 (all bits set, so every channel is at its maximum),
     * normal, and finally finish into builder.
     */
    private static void emitVertex(class_287 builder, Matrix4f matrix, float u, float v, float x, float y, float z, float normalX, float normalY, float normalZ) {
        VertexEmitter.getBuilder()
            .position(matrix, x, y, z)
            .texture(u, v)
            .colorPacked(-1)
            .normal(true, normalX, normalY, normalZ)
            .finish(builder);
    }

    private class_243 getVelocity(class_1309 entity) {
        return entity.method_18798();
    }

}
