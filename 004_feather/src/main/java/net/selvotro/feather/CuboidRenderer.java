/*
 * Draws a player's cloak as a textured box of six quads, but only when the realistic cloak setting
 * is off. render checks its skip conditions and then poses the inherited matrix stack from the
 * player's motion in applyTransform. buildVertices then writes 24 vertices whose UVs come from the
 * atlas layout's current frame, and the mesh is uploaded and handed to the encoder. fillIndices
 * and the two count overrides describe the same fixed quad layout to CloakMeshBatcher, so they
 * must change together with buildVertices.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3d;

@FeatureFlag
@Singleton
public class CuboidRenderer extends CloakMeshBatcher {

    /**
     * Six faces with four corners each. This value drives getVertexCount, getIndexCount and the
     * loop in fillIndices, which keeps the three in agreement.
     */
    public static final int VERTEX_COUNT = 24;

    private final CosmeticModule stateProvider;
    private final CacheSource cacheSource;

    /**
     * These are the normals for the quads at z = -height and z = 0; the four side faces pass their
     * normals inline instead.
     */
    private final ColorScheme frontNormal = new ColorScheme(0F, 0F, 1F);
    private final ColorScheme backNormal = new ColorScheme(0F, 0F, -1F);

    @Inject
    public CuboidRenderer(LayoutManager shaderLayoutManager, CosmeticModule stateProvider, CacheSource cacheSource) {
        super(shaderLayoutManager);
        this.stateProvider = stateProvider;
        this.cacheSource = cacheSource;
    }

    @MethodMarker
    public void render(DataPair data, DrawCommandEncoder encoder) {
        // Any early return leaves the matrix stack, atlas and mesh untouched, so nothing is drawn
        // for this player on this call. The atlas is looked up by data.second and may not be
        // loaded yet.
        CosmeticModule.CosmeticSettings settings = this.stateProvider.getSettings();
        if (settings.realisticCloak) {
            return;
        }

        if (!this.isVisible(data.first)) {
            return;
        }
        AnimatablePlayerState state = data.first;
        AnimationAtlas atlas = this.cacheSource.getLoadedAtlas(data.second);

        if (atlas == null) {
            return;
        }
        if (state.isHoldingFirework()) {
            return;
        }

        // Order matters here. The transform must be set before buildVertices bakes it into each
        // vertex position, and the atlas is prepared before its UVs are read. The buffer from
        // getMatrixBuffer is reused as the scratch buffer the UVs are filled into.
        this.applyTransform(matrixStack, data, state);
        this.prepareAtlas(atlas);

        CloakMesh cloak = this.acquireMesh();
        this.buildVertices(cloak, this.matrixStack, this.getMatrixBuffer(), atlas);
        cloak.upload();
        this.submitMesh(encoder, data.first, cloak, atlas);
    }

    /**
     * Starts from the player's model-view matrix on every call, so nothing carries over between
     * players. It then tilts the cloak from the vector velocity minus position, split into
     * vertical, forward and sideways parts.
     */
    private void applyTransform(Matrix4fStack baseMatrix, DataPair data, AnimatablePlayerState state) {
        baseMatrix.set(data.first.getModelView());

        // Apply base transform
        baseMatrix.translate(0.0F, 0.0F, 0.125F);

        // Apply player transform
        Vector3d playerPos = new Vector3d(state.getVelocity()).sub(state.getPosition());
        float yaw = state.getYaw();
        // Yaw is in degrees and 0.017453292 is pi/180. (offsetX, offsetZ) is a unit heading, so
        // the dot product below gives forward motion and the cross term gives sideways motion.
        // Example: yaw 0 gives (0, -1), so a playerPos.z of -0.3 gives forward 30 and pitch 30.
        double offsetX = Math.sin(yaw * 0.017453292F);
        double offsetZ = -Math.cos(yaw * 0.017453292F);
        // Vertical motion is scaled by 10 and held to [-6, 32]: a y of 0.5 gives 5, and a y of 4
        // gives 40, clamped to 32.
        float y = MathUtils.clampFloat(((float) playerPos.y * 10.0F), -6.0F, 32.0F);
        float pitch = MathUtils.clampFloat(((float) (playerPos.x * offsetX + playerPos.z * offsetZ) * 100.0F), 0.0F, 150.0F);
        // Sideways sway is scaled by 100 and held to [-20, 20]. Half of it feeds each of the last
        // two rotations, with opposite signs.
        float yawOffset = MathUtils.clampFloat(((float) (playerPos.x * offsetZ - playerPos.z * offsetX) * 100.0F), -20.0F, 20.0F);
        if (pitch < 0.0F) {
            pitch = 0.0F;
        }

        float bodyYaw = state.getBodyYaw();
        // Adds an oscillation driven by the pitch value with amplitude 32 times bodyYaw, so a
        // bodyYaw of 0 removes it entirely.
        float totalPitch = y + (float) (Math.sin(state.getPitch() * 6.0F) * 32.0 * bodyYaw);
        // Flying adds a fixed 25 degrees and raises the cloak by 0.15 before the rotations are
        // applied.
        if (state.isFlying()) {
            totalPitch += 25.0F;
            baseMatrix.translate(0F, 0.15F, 0F);
        }

        // Each rotation acts on the axes left by the previous one, so their order matters. With
        // pitch 30 and totalPitch 5, the first angle is 6 + 15 + 5 = 26 degrees.
        baseMatrix.rotate(class_7833.field_40714.rotationDegrees(6.0F + pitch / 2.0F + totalPitch));
        baseMatrix.rotate(class_7833.field_40718.rotationDegrees(yawOffset / 2.0F));
        baseMatrix.rotate(class_7833.field_40716.rotationDegrees(180.0F - yawOffset / 2.0F));
    }

    @Override
    protected int getVertexCount() {
        return VERTEX_COUNT;
    }

    @Override
    protected int getIndexCount() {
        // Two triangles per quad gives 24 / 4 * 6 = 36 indices, matching what fillIndices writes.
        return VERTEX_COUNT / 4 * 6;
    }

    /**
     * Transforms (x, y, z) by matrix, attaches the UV and normal, and stores the builder's vertex
     * at vertexIndex. It returns the next slot, so the chained calls fill slots 0 to 23 in order.
     */
    private int putVertex(CloakMesh mesh, Matrix4f matrix, int vertexIndex, float u, float v, float x, float y, float z, float normalX, float normalY, float normalZ) {
        mesh.getVertices().position(matrix, x, y, z).uv(u, v).normal(true, normalX, normalY, normalZ);
        mesh.setVertex(vertexIndex, mesh.getVertices());
        return vertexIndex + 1;
    }

    /**
     * The UV buffer holds interleaved u, v pairs per atlas grid point, so grid point p sits at
     * indices p * 2 and p * 2 + 1. Each face region begins at its configured start point.
     */
    private void buildVertices(CloakMesh cloak, Matrix4f matrix, FloatBuffer uvBuffer, AnimationAtlas atlas) {
        float halfWidth = ClothRenderer.getDimensions().getWidth() / 2.0F;
        int vertexIndex = 0;
        int gridWidth = ClothRenderer.getConfig().getGridWidth();
        int gridHeight = ClothRenderer.getConfig().getGridHeight();
        float height = ClothRenderer.getDimensions().getHeight();
        int topStart = ClothRenderer.getConfig().getTopStart();
        int bottomStart = ClothRenderer.getConfig().getBottomStart();
        int leftStart = ClothRenderer.getConfig().getLeftStart();
        int rightStart = ClothRenderer.getConfig().getRightStart();
        int backStart = ClothRenderer.getConfig().getBackStart();
        int frontStart = ClothRenderer.getConfig().getFrontStart();
        CloakAtlasGrid layout = (CloakAtlasGrid) atlas.getLayout();
        layout.fillUvs(atlas.getCurrentFrame(), uvBuffer);

        // The back and front regions are row-major grids gridWidth wide and gridHeight tall, so
        // their corners are start, start + gridWidth - 1, and those two plus (gridHeight - 1) *
        // gridWidth. Example: gridWidth 3, gridHeight 4 and backStart 0 give pair indices 0, 18,
        // 22 and 4. The geometry spans x in [-halfWidth, halfWidth], y in [0, 1], and z from 0 at
        // the back to -height at the front.
        int backStartIndex = backStart * 2;
        int backCorner1 = (backStart + (gridHeight - 1) * gridWidth) * 2;
        int backCorner2 = (backStart + (gridWidth - 1) + (gridHeight - 1) * gridWidth) * 2;
        int backCorner3 = (backStart + (gridWidth - 1)) * 2;
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(backStartIndex), uvBuffer.get(backStartIndex + 1), -halfWidth, 0.0F, 0.0F, this.backNormal.x, this.backNormal.y, this.backNormal.z);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(backCorner1), uvBuffer.get(backCorner1 + 1), halfWidth, 0.0F, 0.0F, this.backNormal.x, this.backNormal.y, this.backNormal.z);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(backCorner2), uvBuffer.get(backCorner2 + 1), halfWidth, 1.0F, 0.0F, this.backNormal.x, this.backNormal.y, this.backNormal.z);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(backCorner3), uvBuffer.get(backCorner3 + 1), -halfWidth, 1.0F, 0.0F, this.backNormal.x, this.backNormal.y, this.backNormal.z);
        int frontStartIndex = frontStart * 2;
        int frontCorner1 = (frontStart + (gridWidth - 1)) * 2;
        int frontCorner2 = (frontStart + (gridWidth - 1) + (gridHeight - 1) * gridWidth) * 2;
        int frontCorner3 = (frontStart + (gridHeight - 1) * gridWidth) * 2;
        // The front lists its corners in the opposite rotation to the back, so the two quads wind
        // in opposite directions once fillIndices splits them.
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(frontStartIndex), uvBuffer.get(frontStartIndex + 1), -halfWidth, 0.0F, -height, this.frontNormal.x, this.frontNormal.y, this.frontNormal.z);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(frontCorner1), uvBuffer.get(frontCorner1 + 1), -halfWidth, 1.0F, -height, this.frontNormal.x, this.frontNormal.y, this.frontNormal.z);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(frontCorner2), uvBuffer.get(frontCorner2 + 1), halfWidth, 1.0F, -height, this.frontNormal.x, this.frontNormal.y, this.frontNormal.z);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(frontCorner3), uvBuffer.get(frontCorner3 + 1), halfWidth, 0.0F, -height, this.frontNormal.x, this.frontNormal.y, this.frontNormal.z);
        // The side, top and bottom regions are read as rows two points wide, so row r, column c is
        // start + r * 2 + c. Left and right take their last row at gridWidth - 1, while top and
        // bottom take theirs at gridHeight - 1.
        int leftStartIndex = (leftStart + 1) * 2;
        int leftCorner1 = leftStart * 2;
        int leftCorner2 = (leftStart + (gridWidth - 1) * 2) * 2;
        int leftCorner3 = (leftStart + (gridWidth - 1) * 2 + 1) * 2;
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(leftStartIndex), uvBuffer.get(leftStartIndex + 1), -halfWidth, 0.0F, -height, 1.0F, 0.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(leftCorner1), uvBuffer.get(leftCorner1 + 1), -halfWidth, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(leftCorner2), uvBuffer.get(leftCorner2 + 1), -halfWidth, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(leftCorner3), uvBuffer.get(leftCorner3 + 1), -halfWidth, 1.0F, -height, 1.0F, 0.0F, 0.0F);
        int rightStartIndex = (rightStart + 1) * 2;
        int rightCorner1 = (rightStart + (gridWidth - 1) * 2 + 1) * 2;
        int rightCorner2 = (rightStart + (gridWidth - 1) * 2) * 2;
        int rightCorner3 = rightStart * 2;
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(rightStartIndex), uvBuffer.get(rightStartIndex + 1), halfWidth, 0.0F, -height, -1.0F, 0.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(rightCorner1), uvBuffer.get(rightCorner1 + 1), halfWidth, 1.0F, -height, -1.0F, 0.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(rightCorner2), uvBuffer.get(rightCorner2 + 1), halfWidth, 1.0F, 0.0F, -1.0F, 0.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(rightCorner3), uvBuffer.get(rightCorner3 + 1), halfWidth, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F);
        int topStartIndex = (topStart + 1) * 2;
        int topCorner1 = (topStart + (gridHeight - 1) * 2 + 1) * 2;
        int topCorner2 = (topStart + (gridHeight - 1) * 2) * 2;
        int topCorner3 = topStart * 2;
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(topStartIndex), uvBuffer.get(topStartIndex + 1), -halfWidth, 0.0F, -height, 0.0F, 1.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(topCorner1), uvBuffer.get(topCorner1 + 1), halfWidth, 0.0F, -height, 0.0F, 1.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(topCorner2), uvBuffer.get(topCorner2 + 1), halfWidth, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(topCorner3), uvBuffer.get(topCorner3 + 1), -halfWidth, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        int bottomStartIndex = bottomStart * 2;
        int bottomCorner1 = (bottomStart + 1) * 2;
        int bottomCorner2 = (bottomStart + (gridHeight - 1) * 2 + 1) * 2;
        int bottomCorner3 = (bottomStart + (gridHeight - 1) * 2) * 2;
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(bottomStartIndex), uvBuffer.get(bottomStartIndex + 1), -halfWidth, 1.0F, -height, 0.0F, -1.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(bottomCorner1), uvBuffer.get(bottomCorner1 + 1), -halfWidth, 1.0F, 0.0F, 0.0F, -1.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(bottomCorner2), uvBuffer.get(bottomCorner2 + 1), halfWidth, 1.0F, 0.0F, 0.0F, -1.0F, 0.0F);
        vertexIndex = this.putVertex(cloak, matrix, vertexIndex, uvBuffer.get(bottomCorner3), uvBuffer.get(bottomCorner3 + 1), halfWidth, 1.0F, -height, 0.0F, -1.0F, 0.0F);
    }

    @Override
    protected void fillIndices(ShortBuffer indexBuffer) {
        // Each quad v..v+3 becomes the triangles (v, v+1, v+2) and (v+2, v+3, v), so the corner
        // order written in buildVertices sets each face's winding.
        for(int v = 0; v < VERTEX_COUNT; v += 4) {
            indexBuffer.put((short) v).put((short) (v + 1)).put((short) (v + 2));
            indexBuffer.put((short) (v + 2)).put((short) (v + 3)).put((short) v);
        }
    }
}
