/*
 * Builds two mirrored elytra-shaped wings from textured quads in one buffer and draws them with
 * one call. render fetches the cosmetic's atlas, and computeComponents turns the player's elytra
 * rotation into a pose per wing. applyTransform places each wing inside its own push/pop, and
 * drawCloak lays out fixed pixel-sized pieces. The draw helpers mirror pieces for the right wing
 * and emit each face twice, and the static emit helpers map UVs read from getBuffer() onto
 * vertices.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.matrix.IWorldPose;

import java.nio.FloatBuffer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_287;

import org.joml.Vector3fc;

/**
 * Renders elytra-shaped cloak cosmetics.
 */
@ProfileClass
@Singleton
public class ElytraCloakRenderer extends CloakRenderer {

    /**
     * Wing geometry uses pixels of 1/22 unit, while the pose offsets in applyTransform use 1/16.
     */
    private final static double PIXEL_SIZE = 1 / 22D;
    /**
     * Holds exactly one render: each wing emits 26 quads (6 from drawBox, 6 from
     * drawHorizontalQuad, 14 from drawQuad and drawPanel), so both wings make 52 quads of 4
     * vertices.
     */
    private final static int CLOAK_VERTEX_CAPACITY = 52 * 4;

    private final TextureManager cosmeticsTextures;

    private final LinearBufferPool vertexBuffer = new LinearBufferPool();

    @Inject
    public ElytraCloakRenderer(LayoutManager layoutManager, TextureManager cosmeticsTextureManager) {
        super(layoutManager);
        this.cosmeticsTextures = cosmeticsTextureManager;
    }

    @Override
    public void clear() {
        super.clear();
        this.vertexBuffer.reset();
    }

    @Override
    protected void configurePipeline(RenderPipeline3.Builder pipelineBuilder) {
        // With back faces culled, a single quad would disappear from one side, so the draw helpers
        // emit every face twice with opposite winding and normal.
        pipelineBuilder.setPrimitiveType(PrimitiveType.QUADS);
        pipelineBuilder.setCullMode(CullMode.BACK);


    }

    @ProfileMethod
    public void render(PlayerGeometry geometry, RenderBackend cmdList) {
        AnimationAtlas sprite = this.cosmeticsTextures.getTexture(geometry.cosmeticDescriptor);
        if (sprite == null) {
            return;
        }

        // Runs before any geometry is built; the draw helpers read their UV values through
        // getBuffer().
        this.writeSprite(sprite);

        Pair3 components = computeComponents(geometry.playerState);

        class_287 builder = this.vertexBuffer.allocate("elytra-cloak", this.getPipeline(), CLOAK_VERTEX_CAPACITY);

        // Each wing gets its own push/pop starting from the player's pose, so one wing's transform
        // and drawCloak's z translations never reach the other; both wings share one builder and
        // one drawBuffer call.
        matrixStack.set(geometry.getPose());
        matrixStack.pushMatrix();
        this.applyTransform(matrixStack, components.left);
        this.drawCloak(builder, matrixStack, false);
        matrixStack.popMatrix();

        matrixStack.pushMatrix();
        this.applyTransform(matrixStack, components.right);
        this.drawCloak(builder, matrixStack, true);
        matrixStack.popMatrix();

        ShaderProgramData programData = this.setupRender(geometry.playerState, sprite);

        cmdList.setShader(this.getPipeline());
        cmdList.bindRenderState(programData);
        cmdList.drawBuffer(builder);
    }

    /**
     * Moves to the pivot, rotates about Z, then Y, then X, and undoes only the x shift. The left
     * wing goes 0.25 units out and back, while a crouching y of 3 pixels (0.1875 units) stays
     * applied.
     */
    public void applyTransform(IWorldMatrixStack stack, Pose2 offset) {
        // Offsets are given in pixels, 16 per unit
        stack.translate((float) (offset.x / 16D), (float) (offset.y / 16D), 0F);
        stack.rotate((float) Math.toRadians(offset.zRotation), 0F, 0F, 1F);
        stack.rotate((float) Math.toRadians(offset.yRotation), 0F, 1F, 0F);
        stack.rotate((float) Math.toRadians(offset.xRotation), 1F, 0F, 0F);
        stack.translate((float) -(offset.x / 16D), 0F, 0F);
    }


    /**
     * The left wing pivots at +4 pixels and the right at -4. The right keeps the x rotation but
     * negates y and z so the wings mirror, and crouching lifts both by 3 pixels.
     */
    public Pair3 computeComponents(AnimatablePlayerState playerState) {
        Vector3fc elytraRot = playerState.getElytraRotation();
        float y = playerState.isCrouching() ? 3F : 0F;

        return new Pair3(
                new Pose2(4D, y, elytraRot.x(), elytraRot.y(), elytraRot.z()),
                new Pose2(-4D, y, elytraRot.x(), -elytraRot.y(), -elytraRot.z())
        );
    }

    private class_243 getVelocity(class_1309 player) {
        return player.method_18798();
    }

    /**
     * @param right whether the component is for the right wing or the left.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private void drawCloak(class_287 builder, IWorldMatrixStack stack, boolean right) {
        // The pose is read once. Pieces are sized in PS units around half the cape width from
        // CapeRenderer metrics, and right=true makes each helper mirror x.
        IWorldPose pose = stack.lastPose();
        float height = 1F;
        float width = CapeRenderer.metrics().getWidth();
        float hWidth = width / 2F;
        double PS = PIXEL_SIZE;

        // Three edge faces; on the right wing their y start moves from 0, 3 and 16 pixels to 3, 15
        // and 30.
        this.drawBox(builder, pose, hWidth + (2D * PS), (right) ? 3D * PS : 0D, -PS, 3D * PS, 5D * PS, right);
        this.drawBox(builder, pose, hWidth + (2D * PS), (right) ? 15D * PS : 3D * PS, PS, 12D * PS, 3D * PS, right);
        this.drawBox(builder, pose, -hWidth - (2D * PS), 16D * PS + ((right) ? 14D * PS : 0), 2D * PS, 14D * PS, 2D * PS, right);

        // The z steps of -1, +3 and +2 pixels change the stack's top matrix and stay until the
        // popMatrix in render, a net +4 pixels.
        stack.translate(0F, 0F, -(float) PS);

        this.drawHorizontalQuad(builder, pose, hWidth - PS, 0, 3D * PS, 5D * PS, right);

        stack.translate(0F, 0F, 3F * (float) PS);

        this.drawHorizontalQuad(builder, pose, hWidth - (3D * PS), 0D, 2D * PS, 2D * PS, right);
        this.drawHorizontalQuad(builder, pose, -hWidth - (2D * PS), 30D * PS, width - (2D * PS), 2D * PS, right);

        stack.translate(0F, 0F, 2F * (float) PS);

        this.drawQuad(builder, pose, -3D * PS, 0, hWidth + (3D * PS), 3D * PS, right);
        this.drawQuad(builder, pose, hWidth, 0D, 2D * PS, 21D * PS, right);
        this.drawQuad(builder, pose, -hWidth, 25D * PS, width, PS, right);
        this.drawQuad(builder, pose, -hWidth, 26D * PS, width - (2D * PS), 2D * PS, right);
        this.drawQuad(builder, pose, -hWidth, 28D * PS, width - (4D * PS), 2D * PS, right);
        this.drawQuad(builder, pose, -hWidth - (2D * PS), 16D * PS, 2D * PS, 14D * PS, right);

        this.drawPanel(builder, pose, 0F, 3F * (float) PS, right);
    }

    private void drawPanel(class_287 builder, IWorldPose pose, float x, float y, boolean right) {
        this.drawQuad(builder, pose, x - CapeRenderer.metrics().getWidth() / 2F, y, CapeRenderer.metrics().getWidth(), 1D, right);
    }

    /**
     * Draws a flat quad textured from the front section of the atlas.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void drawQuad(class_287 builder, IWorldPose pose, double x, double y, double width, double height, boolean right) {
        ElytraTextureLayout layout = CapeRenderer.layout();
        int n = layout.getSegmentWidth();
        int r = layout.getSegmentHeight();

        // The right wing negates x and width, mirroring the piece across x = 0; drawHorizontalQuad
        // and drawBox do the same.
        if (right) {
            x = -x;
            width = -width;
        }

        // Each atlas cell is a (u, v) float pair, hence the factor 2. With frontOffset 64 and a
        // 16×4 segment, A = 128 (first cell), B = 158 (end of the first row) and C = 254 (end of
        // the last row).
        int frontIndex = layout.getFrontOffset();
        int uvPositionA = frontIndex * 2;
        int uvPositionB = (frontIndex + (n - 1)) * 2;
        int uvPositionC = (frontIndex + (n - 1) + (r - 1) * n) * 2;

        FloatBuffer uvBuffer = this.getBuffer();
        float widthMod = (uvBuffer.get(uvPositionB) - uvBuffer.get(uvPositionA)) / CapeRenderer.metrics().getWidth();
        float heightMod = (uvBuffer.get(uvPositionC + 1) - uvBuffer.get(uvPositionB + 1)) / (float) 1D;

        float u0 = uvBuffer.get(uvPositionA) + widthMod * CapeRenderer.metrics().getWidth() / 2F;
        float v0 = uvBuffer.get(uvPositionA + 1);

        // After both scales shrink to 0.7, the left wing flips u. Since u = u0 + x * uMod and the
        // right wing's x is negated, mirrored points on both wings sample the same texel, centred
        // on u0.
        widthMod *= 0.7F;
        heightMod *= 0.7F;

        if (!right) {
            widthMod = -widthMod;
        }

        float zSign = right ? -1F : 1F;

        // The second strip swaps the edge vectors and flips the normal, forming the reverse face.
        emitQuadStrip(builder, pose, widthMod, heightMod, u0, v0, (float) x, (float) y, 0F, (float) width, 0F, 0F, 0F, (float) height, 0F, 0F, 0F, zSign);
        emitQuadStrip(builder, pose, widthMod, heightMod, u0, v0, (float) x, (float) y, 0F, 0F, (float) height, 0F, (float) width, 0F, 0F, 0F, 0F, -zSign);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void drawHorizontalQuad(class_287 builder, IWorldPose pose, double x, double y, double width, double height, boolean right) {
        if (right) {
            x = -x;
            width = -width;
        }

        // Lies in the x–z plane: width along x, height along z, normal along ±y.
        float ySign = right ? -1F : 1F;

        emitUvQuad(builder, pose, this.getBuffer(), (float) x, (float) y, 0F, (float) width, 0F, 0F, 0F, 0F, (float) height, 0F, ySign, 0F);
        emitUvQuad(builder, pose, this.getBuffer(), (float) x, (float) y, 0F, 0F, 0F, (float) height, (float) width, 0F, 0F, 0F, -ySign, 0F);
    }

    private void drawBox(class_287 builder, IWorldPose pose, double x, double y, double z, double width, double height, boolean right) {
        if (right) {
            x = -x;
            width = -width;
        }

        // Emits one double-sided face, not a closed box: width along y, height along z, normal
        // along ±x. For the right wing the negated width flips its y extent.
        float sign = right ? -1F : 1F;

        emitUvQuad(builder, pose, this.getBuffer(), (float) x, (float) y, (float) z, 0F, (float) width, 0F, 0F, 0F, (float) height, sign, 0F, 0F);
        emitUvQuad(builder, pose, this.getBuffer(), (float) x, (float) y, (float) z, 0F, 0F, (float) height, 0F, (float) width, 0F, -sign, 0F, 0F);
    }

    /**
     * Emits a quad spanned by the origin and the vectors u and r, textured from the back section of the atlas.
     */
    private static void emitUvQuad(class_287 builder, IWorldPose pose, FloatBuffer uvBuffer, float oX, float oY, float oZ, float uX, float uY, float uZ, float rX, float rY, float rZ, float nX, float nY, float nZ) {
        ElytraTextureLayout layout = CapeRenderer.layout();
        int n = layout.getSegmentWidth();
        int r = layout.getSegmentHeight();

        // Corners map to the back section's corner cells. With backOffset 0 and a 16×4 segment the
        // float indices are 0, 30, 126 and 96, so the whole section stretches over each quad
        // whatever its size.
        int backIndex = layout.getBackOffset();
        int uvId0 = 2 * backIndex;
        int uvId1 = 2 * (backIndex + (n - 1));
        int uvId2 = 2 * (backIndex + (n - 1) + (r - 1) * n);
        int uvId3 = 2 * (backIndex + (r - 1) * n);

        emitVertex(builder, pose, uvBuffer.get(uvId0), uvBuffer.get(uvId0 + 1), oX, oY, oZ, nX, nY, nZ);
        emitVertex(builder, pose, uvBuffer.get(uvId1), uvBuffer.get(uvId1 + 1), oX + uX, oY + uY, oZ + uZ, nX, nY, nZ);
        emitVertex(builder, pose, uvBuffer.get(uvId2), uvBuffer.get(uvId2 + 1), oX + uX + rX, oY + uY + rY, oZ + uZ + rZ, nX, nY, nZ);
        emitVertex(builder, pose, uvBuffer.get(uvId3), uvBuffer.get(uvId3 + 1), oX + rX, oY + rY, oZ + rZ, nX, nY, nZ);
    }

    /**
     * u and v grow linearly with local x and y from (u0, v0); z is ignored.
     */
    private static void emitUvVertex(class_287 builder, IWorldPose pose, float u, float v, float uMod, float vMod, float x, float y, float z, float nx, float ny, float nz) {
        emitVertex(builder, pose, u + (x * uMod), v + (y * vMod), x, y, z, nx, ny, nz);
    }

    private static void emitQuadStrip(class_287 builder, IWorldPose pose, float uMod, float vMod, float u0, float v0, float oX, float oY, float oZ, float uX, float uY, float uZ, float rX, float rY, float rZ, float nX, float nY, float nZ) {
        emitUvVertex(builder, pose, u0, v0, uMod, vMod, oX, oY, oZ, nX, nY, nZ);
        emitUvVertex(builder, pose, u0, v0, uMod, vMod, oX + uX, oY + uY, oZ + uZ, nX, nY, nZ);
        emitUvVertex(builder, pose, u0, v0, uMod, vMod, oX + uX + rX, oY + uY + rY, oZ + uZ + rZ, nX, nY, nZ);
        emitUvVertex(builder, pose, u0, v0, uMod, vMod, oX + rX, oY + rY, oZ + rZ, nX, nY, nZ);
    }

    /**
     * Colour -1 sets every ARGB bit, opaque white, so the texture is untinted. The position goes
     * through the pose matrix and the normal through its normal matrix.
     */
    private static void emitVertex(class_287 builder, IWorldPose pose, float u, float v, float x, float y, float z, float nx, float ny, float nz) {
        RenderHelper.getRenderer()
                .setPositionMatrix(pose.pose(), x, y, z)
                .setUv(u, v)
                .setColorArgb(-1)
                .setNormalTransformed(pose.normal(), nx, ny, nz)
                .finishVertex(builder);
    }
}
