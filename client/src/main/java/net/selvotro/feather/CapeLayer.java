/*
 * Draws a player's cape as a six-faced box mesh, unless a config flag, shouldDraw, a missing
 * texture or a worn elytra stops it. render poses matrixStack from the player's pose and cloak
 * motion in applyCloakTransform, then writes the sprite, fills 24 vertices from the current
 * frame's UVs in buildCloakMesh, uploads the mesh and draws it. fillIndices turns each run of four
 * vertices into one quad, so buildCloakMesh must write each face's corners as a group of four, in
 * order around the face.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.matrix.FWorldMatrixStack;
import gg.telvavio.renderer.matrix.IWorldPose;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.joml.Vector3d;

@ProfileClass
@Singleton
public class CapeLayer extends MeshBatcher {

    /**
     * Six faces with four corners each; fillIndices steps through this count four at a time.
     */
    public static final int VERTEX_COUNT = 24;

    private final CosmeticModule cosmeticOptions;
    private final TextureManager cosmeticsTextureManager;

    /**
     * Normals of the two large faces: the back face lies at z = 0 and faces +z, the front face
     * lies at z = -cloakThickness and faces -z. The side faces pass their normals inline.
     */
    private final Vector3f2 frontNormal = new Vector3f2(0f, 0f, -1f);
    private final Vector3f2 backNormal = new Vector3f2(0f, 0f, 1f);

    @Inject
    public CapeLayer(LayoutManager layoutManager, CosmeticModule cosmeticOptions, TextureManager cosmeticsTextureManager) {
        super(layoutManager);
        this.cosmeticOptions = cosmeticOptions;
        this.cosmeticsTextureManager = cosmeticsTextureManager;
    }

    @ProfileMethod
    public void render(PlayerGeometryData geometry, RenderBackend cmdList) {
        // Either config flag makes this layer draw nothing, before any texture lookup or matrix
        // work.
        if (cosmeticOptions.getConfig().realisticCloak) {
            return;
        }

        if (cosmeticOptions.getConfig().hideCloak) {
            // Cloak is disabled in the cosmetic module configuration
            return;
        }

        if (!shouldDraw(geometry.playerState)) {
            return;
        }

        AnimatablePlayerState playerState = geometry.playerState;

        AnimationAtlas sprite = cosmeticsTextureManager.getTexture(geometry.cosmeticDescriptor);
        if (sprite == null) {
            return;
        }

        if (playerState.hasElytra()) {
            // Capes are not rendered while an elytra is worn
            return;
        }

        // The stack must be posed before buildCloakMesh reads lastPose(), and all 24 vertices must
        // be written before upload and drawMesh.
        this.applyCloakTransform(matrixStack, geometry, playerState);
        this.writeSprite(sprite);

        CloakMesh mesh = this.getMesh();

        this.buildCloakMesh(mesh, matrixStack.lastPose(), getBuffer(), sprite);
        mesh.upload();

        this.drawMesh(cmdList, geometry.playerState, mesh, sprite);
    }

    /**
     * Places the stack at the player's pose, shifted 0.125 along z, then tilts it by how far the
     * cloak point trails the player. The trail splits into a part along the body direction, which
     * drives the X tilt, and a part across it, which drives the Z and Y turns. Example: body
     * rotation 0 gives vX 0 and vZ -1, and a trail of (0, 0.1, -0.5) gives verticalRot 50,
     * horizontalRot 0 and walkOffs 1. With no bob and no crouch the X rotation is then 6 + 25 + 1
     * = 32 degrees.
     */
    private void applyCloakTransform(FWorldMatrixStack stack, PlayerGeometryData geometry, AnimatablePlayerState playerState) {
        stack.set(geometry.getPose());

        stack.translate(0.0F, 0.0F, 0.125f);

        var interpCloak = new Vector3d(playerState.getCloakPosition())
                .sub(playerState.getPosition());
        float bp = playerState.getBodyRotation();
        // 0.017453292 converts degrees to radians, so (vX, vZ) is a unit vector in the horizontal
        // plane given by the body rotation.
        double vX = Math.sin(bp * 0.017453292F);
        double vZ = -Math.cos(bp * 0.017453292F);
        float walkOffs = (float) interpCloak.y() * 10.0F;
        walkOffs = MathUtils.clampFloat(walkOffs, -6.0F, 32.0F);
        float verticalRot = (float) (interpCloak.x() * vX + interpCloak.z() * vZ) * 100.0F;
        // A cloak point ahead of the player along that direction gives 0, never a negative tilt;
        // the cap is 150.
        verticalRot = MathUtils.clampFloat(verticalRot, 0.0F, 150.0F);
        float horizontalRot = (float) (interpCloak.x() * vZ - interpCloak.z() * vX) * 100.0F;
        // Kept within ±20, and only half of it goes into each of the Z and Y rotations below.
        horizontalRot = MathUtils.clampFloat(horizontalRot, -20.0F, 20.0F);

        if (verticalRot < 0.0F) {
            verticalRot = 0.0F;
        }

        float cameraYaw = playerState.getBob();
        // sin(walkDistance * 6) swings between -1 and 1 and is scaled by 32 and by the bob value,
        // so a bob of 0 adds no sway.
        walkOffs = walkOffs + (float) (Math.sin(playerState.getWalkDistance() * 6.0F) * 32.0F * cameraYaw);
        // Crouching tilts the cape another 25 degrees about X. It also shifts the cape 0.15 along
        // y, after the z shift and before the rotations.
        if (playerState.isCrouching()) {
            walkOffs += 25.0f;
            stack.translate(0.0F, 0.15F, 0.0F);
        }

        // Rotations apply in X, Z, Y order. Half of horizontalRot is added about Z and taken off
        // the base 180-degree Y turn.
        stack.rotate(Rotation.ROTATION_X.rotateDegrees(6.0F + verticalRot / 2.0F + walkOffs));
        stack.rotate(Rotation.ROTATION_Z.rotateDegrees(horizontalRot / 2.0F));
        stack.rotate(Rotation.ROTATION_Y.rotateDegrees(180.0F - horizontalRot / 2.0F));
    }

    @Override
    protected int getIndexCount() {
        return 24;
    }

    @Override
    protected int getMaxQuads() {
        return 48;
    }

    /**
     * Sets the shared vertex template's position through the pose matrix, its UV, and its normal
     * through the normal matrix, then stores it at slot position. It returns position + 1 so the
     * calls in buildCloakMesh chain to the next slot.
     */
    private int addVertex(CloakMesh mesh, IWorldPose pose, int position, float u, float v, float x, float y, float z, float nx, float ny, float nz) {
        mesh.getVertexTemplate()
            .setPositionMatrix(pose.pose(), x, y, z)
            .setUv(u, v)
            .setNormalTransformed(pose.normal(), nx, ny, nz);

        mesh.setVertex(position, mesh.getVertexTemplate());

        return position + 1;
    }

    /**
     * Fills slots 0 to 23 face by face: back, front, left, right, top, bottom. Each face spans x
     * from -width to width (half the metrics width), y from 0 to 1 and z from -cloakThickness to
     * 0. uvBuffer holds (u, v) float pairs, so UV entry i starts at float i * 2. Each layout
     * offset marks where a face's UV entries begin.
     */
    private void buildCloakMesh(CloakMesh mesh, IWorldPose pose, FloatBuffer uvBuffer, AnimationAtlas sprite) {
        float width = CapeRenderer.metrics().getWidth() / 2F;
        int position = 0;
        int n = CapeRenderer.layout().getSegmentWidth();
        int r = CapeRenderer.layout().getSegmentHeight();

        float cloakThickness = CapeRenderer.metrics().getThickness();

        int topIndex = CapeRenderer.layout().getTopOffset();
        int bottomIndex = CapeRenderer.layout().getBottomOffset();
        int leftIndex = CapeRenderer.layout().getLeftOffset();
        int rightIndex = CapeRenderer.layout().getRightOffset();
        int backIndex = CapeRenderer.layout().getBackOffset();
        int frontIndex = CapeRenderer.layout().getFrontOffset();

        // The atlas data must be a CloakAtlas. The current frame's UV pairs are written into
        // uvBuffer before any read below.
        CloakAtlas cloakAtlasData = (CloakAtlas) sprite.getAtlasData();
        cloakAtlasData.fillFrameUvs(sprite.getCurrentFrame(), uvBuffer);

        // back face
        int uvPosition = backIndex * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 0, 0,
                backNormal.x, backNormal.y, backNormal.z);

        // The back-face corners sit at entries backIndex, backIndex + (r-1)*n, backIndex + (n-1) +
        // (r-1)*n and backIndex + (n-1). With backIndex 10, n 3 and r 4, these are entries 10, 19,
        // 21 and 12, read from floats 20, 38, 42 and 24.
        uvPosition = (backIndex + (r - 1) * n) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 0, 0,
                backNormal.x, backNormal.y, backNormal.z);

        uvPosition = (backIndex + (n - 1) + (r - 1) * n) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 1, 0,
                backNormal.x, backNormal.y, backNormal.z);

        uvPosition = (backIndex + (n - 1)) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 1, 0,
                backNormal.x, backNormal.y, backNormal.z);

        // front face
        uvPosition = frontIndex * 2;
        // The front face lists the same corners as the back face in reverse order around the face,
        // so its triangles wind the opposite way, matching its opposite normal.
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 0, -cloakThickness,
                frontNormal.x, frontNormal.y, frontNormal.z);

        uvPosition = (frontIndex + (n - 1)) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 1, -cloakThickness,
                frontNormal.x, frontNormal.y, frontNormal.z);

        uvPosition = (frontIndex + (n - 1) + (r - 1) * n) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 1, -cloakThickness,
                frontNormal.x, frontNormal.y, frontNormal.z);

        uvPosition = (frontIndex + (r - 1) * n) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 0, -cloakThickness,
                frontNormal.x, frontNormal.y, frontNormal.z);

        // left face
        uvPosition = (leftIndex + 1) * 2;
        // The side, top and bottom faces read two-entry-wide blocks: offset and offset + 1 serve
        // one edge, and offset + (n-1)*2 (sides) or offset + (r-1)*2 (top, bottom) serve the
        // other. On the side and top faces the +1 entry lands on the -cloakThickness edge.
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 0, -cloakThickness,
                -1f, 0, 0);

        uvPosition = leftIndex * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 0, 0,
                -1f, 0, 0);

        uvPosition = (leftIndex + (n - 1) * 2) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 1, 0,
                -1f, 0, 0);

        uvPosition = (leftIndex + (n - 1) * 2 + 1) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 1, -cloakThickness,
                -1f, 0, 0);

        // right face
        uvPosition = (rightIndex + 1) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 0, -cloakThickness,
                1f, 0, 0);

        uvPosition = (rightIndex + (n - 1) * 2 + 1) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 1, -cloakThickness,
                1f, 0, 0);

        uvPosition = (rightIndex + (n - 1) * 2) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 1, 0,
                1f, 0, 0);

        uvPosition = rightIndex * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 0, 0,
                1f, 0, 0);

        // top face
        uvPosition = (topIndex + 1) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 0, -cloakThickness,
                0, -1f, 0);

        uvPosition = (topIndex + (r - 1) * 2 + 1) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 0, -cloakThickness,
                0, -1f, 0);

        uvPosition = (topIndex + (r - 1) * 2) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 0, 0,
                0, -1f, 0);

        uvPosition = topIndex * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 0, 0,
                0, -1f, 0);

        // bottom face
        uvPosition = bottomIndex * 2;
        // The bottom face lies at y = 1 with a +y normal; here the +1 entry lands on the z = 0
        // edge, the reverse of the top face.
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 1, -cloakThickness,
                0, 1f, 0);

        uvPosition = (bottomIndex + 1) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                -width, 1, 0,
                0, 1f, 0);

        uvPosition = (bottomIndex + (r - 1) * 2 + 1) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 1, 0,
                0, 1f, 0);

        uvPosition = (bottomIndex + (r - 1) * 2) * 2;
        position = this.addVertex(mesh, pose, position,
                uvBuffer.get(uvPosition + 0), uvBuffer.get(uvPosition + 1),
                width, 1, -cloakThickness,
                0, 1f, 0);
    }

    @Override
    protected void fillIndices(ShortBuffer indexBuffer) {
        // For each group starting at 0, 4, ..., 20, this emits triangles (i, i+1, i+2) and (i+2,
        // i+3, i), so the six faces give 36 indices.
        for (int ind = 0; ind < VERTEX_COUNT; ind += 4) {
            indexBuffer.put((short) ind).put((short) (ind + 1)).put((short) (ind + 2));
            indexBuffer.put((short) (ind + 2)).put((short) (ind + 3)).put((short) ind);
        }
    }

}
