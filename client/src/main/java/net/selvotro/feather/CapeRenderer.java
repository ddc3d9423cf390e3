/*
 * Builds and draws a thick cloak mesh: render positions the pose stack, lets the simulator pose
 * and possibly step the cloth, then fills vertices, uploads and draws. buildCloakMesh writes six
 * faces into slots offset by the shared layout, and fillIndices stitches those same slots into
 * triangles, so the two must change together.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.matrix.IWorldPose;

import java.nio.ShortBuffer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

/**
 * Draws the cloak as a thick cloth slab built from simulated cloth pieces. Nothing is drawn when
 * the realistic cloak option is off, the cloak is hidden, the player should not be drawn, no sprite
 * is found or the player wears an elytra.
 */
@ProfileClass
@Singleton
public class CapeRenderer extends MeshBatcher {

    public static final int CLOTH_SEGMENTS = 16;
    public static final int CLOTH_PIECES = 4;
    public static final float CLOTH_SCALE = 1;

    /**
     * Static, so every instance shares it; its offsets decide where each face's vertices and UVs
     * live for buildCloakMesh, addVertex and fillIndices.
     */
    private static final ElytraTextureLayout cloakLayout = new ElytraTextureLayout();
    private static final CloakConfig cloakMetrics = new CloakConfig();
    /**
     * Built from the same static metrics that metrics() exposes, so the simulator and the mesh
     * builder read one configuration.
     */
    private final CloakSimulator cloakMesh = new CloakSimulator(cloakMetrics);

    private final CosmeticModule cosmeticOptions;
    private final TextureManager cosmeticsTextureManager;

    @Inject
    public CapeRenderer(LayoutManager layoutManager, CosmeticModule cosmeticOptions, TextureManager cosmeticsTextureManager) {
        super(layoutManager);
        this.cosmeticOptions = cosmeticOptions;
        this.cosmeticsTextureManager = cosmeticsTextureManager;
    }

    @ProfileMethod
    public void render(CosmeticGeometry2 geometry, RenderBackend cmdList) {
        if (!this.cosmeticOptions.getConfig().realisticCloak) {
            return;
        }

        if (this.cosmeticOptions.getConfig().hideCloak) {
            // Cloak is disabled in the cosmetic module configuration
            return;
        }

        if (!shouldDraw(geometry.playerState)) {
            return;
        }

        AnimatablePlayerState playerState = geometry.playerState;
        AnimationAtlas sprite = this.cosmeticsTextureManager.getTexture(geometry.cosmeticDescriptor);
        if (sprite == null) {
            return;
        }

        if (playerState.hasElytra()) {
            return;
        }

        // The cloak starts from the player's pose, pushed along z by the configured offset.
        matrixStack.set(geometry.getPose());
        matrixStack.translate(0, 0, cloakMetrics.getCloakOffset());

        // The base sides are what the simulator steps; the sides are what gets meshed.
        CloakAnimationState cloakData = playerState.getRealisticCloakData();
        ClothPiece[] simulationCloak = cloakData.getBaseSides();
        ClothPiece[] renderCloak = cloakData.getSides();

        // The simulator's render call sees the stack before the 180° Z rotation below; only the
        // mesh built afterwards uses the rotated pose.
        this.cloakMesh.render(this.matrixStack, playerState, cloakData);
        this.matrixStack.rotate(Rotation.ROTATION_Z.rotateDegrees(180));
        // Stepping is skipped for preview players and when this client check is true; the mesh is
        // then built from the sides as they stand.
        if (!class_310.method_1551().method_1493() && !playerState.isPreviewPlayer()) {
            this.cloakMesh.simulate(playerState, simulationCloak);
        }

        // Order matters: sprite first, then every vertex slot is filled, upload runs once all are
        // set, and drawing comes last.
        writeSprite(sprite);
        CloakMesh mesh = getMesh();
        buildCloakMesh(mesh, this.matrixStack.lastPose(), renderCloak);
        mesh.upload();
        drawMesh(cmdList, geometry.playerState, mesh, sprite);
    }

    @Override
    protected int getIndexCount() {
        return layout().getEndOffset();
    }

    @Override
    protected int getMaxQuads() {
        return 756;
    }

    /**
     * Pieces run along x, each node's simulated x becomes depth z and its y stays y; front
     * vertices and the outer edge vertices are pushed by the thickness along the node normal.
     * Assumes getSegmentWidth() nodes per piece and getSegmentHeight() pieces, so the counters
     * land on the slots fillIndices addresses.
     */
    private void buildCloakMesh(CloakMesh mesh, IWorldPose pose, ClothPiece[] renderCloak) {
        // Pieces spread evenly from -width/2 to +width/2: with 4 pieces and width 1, x is -0.5,
        // -0.1667, 0.1667, 0.5.
        float clothPosition = -metrics().getCloakWidth() / 2;
        float width = metrics().getCloakWidth() / (renderCloak.length - 1);

        int topIndex = layout().getTopOffset();
        int bottomIndex = layout().getBottomOffset();
        int leftIndex = layout().getLeftOffset();
        int rightIndex = layout().getRightOffset();
        int backIndex = layout().getBackOffset();
        int frontIndex = layout().getFrontOffset();

        // One running counter per face, added to that face's offset and advanced only when the
        // face receives a vertex.
        int back_position = 0;
        int front_position = 0;

        int left_position = 0;
        int right_position = 0;
        int top_position = 0;
        int bottom_position = 0;

        Vector2f2 point = new Vector2f2();
        Vector2f2 normal = new Vector2f2();
        Vector2f2 cloakThickness = new Vector2f2();

        for (int clothInd = 0; clothInd < renderCloak.length; clothInd++) {
            ClothPiece clothPiece = renderCloak[clothInd];
            for (int nodeInd = 0; nodeInd < clothPiece.getNodes().length; nodeInd++) {
                point.x = clothPiece.getNodes()[nodeInd].position.x;
                point.y = clothPiece.getNodes()[nodeInd].position.y;

                // Positions are made relative to the piece's first node, which lands at x = 0.125,
                // y = 0; a node at (0.4, -0.3) with first node (0.1, 0) becomes (0.425, -0.3).
                point.y -= clothPiece.getNodes()[0].position.y;
                point.x += 0.125f - clothPiece.getNodes()[0].position.x;

                // The normal comes from the segment to the next node; the last node has none, so
                // it reuses the normal and thickness left from the node before it.
                if (nodeInd != layout().getSegmentWidth() - 1) {
                    Vector2f2.perpendicular(renderCloak[clothInd].getNodes()[nodeInd + 1].position, renderCloak[clothInd].getNodes()[nodeInd].position, normal);
                    cloakThickness.setFrom(normal);
                    cloakThickness.scaleSelf(metrics().getCloakThickness());
                }

                // Edge faces take two vertices per entry, inner then thickened, so slot 2k is
                // entry k's inner point and 2k+1 its outer one.
                if (nodeInd == 0) {
                    top_position = addVertex(mesh, pose, topIndex, top_position, clothPosition, point.y, point.x, 0, 1, 0);
                    top_position = addVertex(mesh, pose, topIndex, top_position, clothPosition, point.y + cloakThickness.y, point.x + cloakThickness.x, 0, 1, 0);
                }

                if (nodeInd == layout().getSegmentWidth() - 1) {
                    bottom_position = addVertex(mesh, pose, bottomIndex, bottom_position, clothPosition, point.y, point.x, 0, -1, 0);
                    bottom_position = addVertex(mesh, pose, bottomIndex, bottom_position, clothPosition, point.y + cloakThickness.y, point.x + cloakThickness.x, 0, -1, 0);
                }

                // The right edge matches only when the piece count equals the layout's segment
                // height.
                if (clothInd == 0) {
                    left_position = addVertex(mesh, pose, leftIndex, left_position, clothPosition, point.y, point.x, 1, 0, 0);
                    left_position = addVertex(mesh, pose, leftIndex, left_position, clothPosition, point.y + cloakThickness.y, point.x + cloakThickness.x, 1, 0, 0);
                }
                if (clothInd == layout().getSegmentHeight() - 1) {
                    right_position = addVertex(mesh, pose, rightIndex, right_position, clothPosition, point.y, point.x, -1, 0, 0);
                    right_position = addVertex(mesh, pose, rightIndex, right_position, clothPosition, point.y + cloakThickness.y, point.x + cloakThickness.x, -1, 0, 0);
                }

                // Back and front get one vertex per node of every piece, giving slot
                // piece*segmentWidth + node; their normals are opposite.
                back_position = addVertex(mesh, pose, backIndex, back_position, clothPosition, point.y, point.x, 0, -normal.y, -normal.x);
                front_position = addVertex(mesh, pose, frontIndex, front_position, clothPosition, point.y + cloakThickness.y, point.x + cloakThickness.x, 0, normal.y, normal.x);
            }
            clothPosition += width;
        }
    }

    /**
     * Reads the UV pair for the absolute slot, two floats per slot, then transforms position by
     * the pose matrix and normal by its normal matrix. Example: index 40, position 3 writes slot
     * 43 with UVs at buffer positions 86 and 87.
     */
    private int addVertex(CloakMesh mesh, IWorldPose pose, int index, int position, float x, float y, float z, float nx, float ny, float nz) {
        float u, v;
        u = getBuffer().get((index + position) * 2);
        v = getBuffer().get((index + position) * 2 + 1);

        int currentPosition = index + position;
        mesh.getVertexTemplate().setPositionMatrix(pose.pose(), x, y, z).setUv(u, v).setNormalTransformed(pose.normal(), nx, ny, nz);
        mesh.setVertex(currentPosition, mesh.getVertexTemplate());
        return ++position;
    }

    /**
     * Two triangles per quad over segmentHeight pieces by segmentWidth nodes, using the slot
     * formulas buildCloakMesh fills; opposite faces use reversed winding to match their opposite
     * normals.
     */
    @Override
    protected void fillIndices(ShortBuffer indices) {
        int bottomIndex = layout().getBottomOffset();
        int topIndex = layout().getTopOffset();
        int rightIndex = layout().getRightOffset();
        int leftIndex = layout().getLeftOffset();

        for (int clothInd = 0; clothInd < layout().getSegmentHeight(); clothInd++) {
            for (int nodeInd = 0; nodeInd < layout().getSegmentWidth(); nodeInd++) {
                // The last node column has no next node, so it only joins piece c's bottom pair to
                // piece c+1's; the last piece emits nothing here.
                if (nodeInd == layout().getSegmentWidth() - 1) {
                    if (clothInd == layout().getSegmentHeight() - 1) {
                        continue;
                    }
                    indices.put((short) (bottomIndex + clothInd * 2))
                            .put((short) (bottomIndex + clothInd * 2 + 2))
                            .put((short) (bottomIndex + clothInd * 2 + 3))

                            .put((short) (bottomIndex + clothInd * 2 + 3))
                            .put((short) (bottomIndex + clothInd * 2 + 1))
                            .put((short) (bottomIndex + clothInd * 2));
                    continue;
                }

                // For c = 1 the top triangles are (T+2, T+3, T+5) and (T+5, T+4, T+2), T+2/T+3
                // being piece 1's inner and outer vertices.
                if (nodeInd == 0 && clothInd != layout().getSegmentHeight() - 1) {
                    indices.put((short) (topIndex + clothInd * 2))
                            .put((short) (topIndex + clothInd * 2 + 1))
                            .put((short) (topIndex + clothInd * 2 + 3))

                            .put((short) (topIndex + clothInd * 2 + 3))
                            .put((short) (topIndex + clothInd * 2 + 2))
                            .put((short) (topIndex + clothInd * 2));
                }

                // The last piece has no following piece, so it stitches only its right edge, node
                // n to n+1, and no back or front quads.
                if (clothInd == layout().getSegmentHeight() - 1) {
                    indices.put((short) (rightIndex + nodeInd * 2))
                            .put((short) (rightIndex + nodeInd * 2 + 1))
                            .put((short) (rightIndex + nodeInd * 2 + 3))

                            .put((short) (rightIndex + nodeInd * 2 + 3))
                            .put((short) (rightIndex + nodeInd * 2 + 2))
                            .put((short) (rightIndex + nodeInd * 2));
                } else {
                    if (clothInd == 0) {
                        indices.put((short) (leftIndex + nodeInd * 2))
                                .put((short) (leftIndex + nodeInd * 2 + 2))
                                .put((short) (leftIndex + nodeInd * 2 + 3))

                                .put((short) (leftIndex + nodeInd * 2 + 3))
                                .put((short) (leftIndex + nodeInd * 2 + 1))
                                .put((short) (leftIndex + nodeInd * 2));
                    }

                    // With W nodes per piece, c = 0 and n = 0 give slots B, B+W, B+W+1 and B+1.
                    int baseIndex = layout().getBackOffset() + layout().getSegmentWidth() * clothInd + nodeInd;
                    indices.put((short) baseIndex)
                            .put((short) (baseIndex + layout().getSegmentWidth()))
                            .put((short) (baseIndex + layout().getSegmentWidth() + 1))

                            .put((short) (baseIndex + layout().getSegmentWidth() + 1))
                            .put((short) (baseIndex + 1))
                            .put((short) baseIndex);
                    baseIndex = layout().getFrontOffset() + layout().getSegmentWidth() * clothInd + nodeInd;
                    indices.put((short) baseIndex)
                            .put((short) (baseIndex + 1))
                            .put((short) (baseIndex + layout().getSegmentWidth() + 1))

                            .put((short) (baseIndex + layout().getSegmentWidth() + 1))
                            .put((short) (baseIndex + layout().getSegmentWidth()))
                            .put((short) baseIndex);
                }
            }
        }
    }

    public static ElytraTextureLayout layout() {
        return cloakLayout;
    }

    public static CloakConfig metrics() {
        return cloakMetrics;
    }
}
