/*
 * Builds and draws a thick cloth ribbon for a player's cloak when the realistic cloak setting is
 * on. render checks the settings, the entity, the loaded atlas and the firework state. It copies
 * the entity's model-view into the inherited matrix, offsets and orients it, and ticks the segment
 * effects. It then binds the atlas, fills a mesh through buildRibbonQuads, uploads it and draws
 * it. The vertex array is split into regions by the shared static AtlasLayout. buildRibbonQuads
 * writes vertices at those region offsets and fillIndices emits triangles that point back into the
 * same offsets, so the two methods must agree on one layout.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;
import java.nio.ShortBuffer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

@Singleton
@FeatureFlag
public class ClothRenderer extends CloakMeshBatcher {
    public static final float RIBBON_SCALE = 1.0F;
    public static final int RIBBON_COLUMNS = 16;
    public static final int RIBBON_ROWS = 4;
    private static final AtlasLayout CONFIG = new AtlasLayout();
    private static final RibbonDimensions DIMENSIONS = new RibbonDimensions();

    private final EffectUpdater segmentRenderer;
    private final CosmeticModule settings;
    private final CosmeticsTextureManager accessor;

    @Inject
    public ClothRenderer(LayoutManager guiConfig, CosmeticModule settings, CosmeticsTextureManager accessor) {
        super(guiConfig);
        // The effect updater gets the same static DIMENSIONS instance that getDimensions hands to
        // the mesh builder.
        this.segmentRenderer = new EffectUpdater(DIMENSIONS);
        this.settings = settings;
        this.accessor = accessor;
    }

    @MethodMarker()
    public void render(ConstantTimedResult result, DrawCommandEncoder encoder) {
        // Each check below returns before the matrix or any mesh is touched, so a skipped frame
        // acquires and uploads nothing.
        if (!this.settings.getSettings().realisticCloak) return;
        if (!isRenderable(result.sourceEntry)) return;
        AnimatablePlayerState entity = result.sourceEntry;
        AnimationAtlas atlas = this.accessor.getLoadedAtlas(result.sourceData);
        if (atlas == null) return;
        if (entity.isHoldingFirework()) return;
        Matrix4fc modelView = result.sourceEntry.getModelView();
        // JOML's set copies the values, so the translate and rotate calls that follow change only
        // this renderer's matrix and not the entity's model-view.
        this.matrixStack.set(modelView);
        this.matrixStack.translate(0.0F, 0.0F, DIMENSIONS.getZOffset());
        ColorPalette palette = entity.getPose();
        // The base segments are passed to effect ticking, while the mesh is built from the
        // gradient segments.
        RibbonSegment[] segments = palette.getBaseColors();
        RibbonSegment[] gradientSegments = palette.getGradientColors();
        // The segment transform is applied after the Z offset and before the 180-degree turn, so
        // it acts in the offset, unrotated frame.
        this.segmentRenderer.applyTransform(this.matrixStack, entity, palette);
        this.matrixStack.rotate(class_7833.field_40718.rotationDegrees(180.0F));
        // Effect ticking is skipped when the class_310 check returns true or the entity is a
        // preview player. When it runs, it runs before the mesh is built.
        if (!class_310.method_1551().method_1493() && !entity.isPreviewPlayer())
            this.segmentRenderer.tickEffects(entity, segments);
        // The mesh must be filled and uploaded before renderMesh draws it with the bound atlas.
        bindAtlas(atlas);
        CloakMesh mesh = acquireMesh();
        buildRibbonQuads(mesh, this.matrixStack, gradientSegments);
        mesh.upload();
        renderMesh(encoder, entity, mesh, atlas);
    }

    @Override
    protected int getVertexCount() {
        // The vertex count is the layout's end offset, which covers every region that
        // buildRibbonQuads writes into.
        return getConfig().getEndOffset();
    }

    @Override
    protected int getPrimitiveMode() {
        return 756;
    }

    /**
     * Walks every point of every segment and writes vertices into six regions. Start (front) and
     * body (back) get one vertex per point. The corner-start, corner-end, footer and side edges
     * get a surface and an offset vertex per point, but only on the first point, the last point,
     * the first segment or the last segment. The 2D point becomes (lateral, y, x) in the mesh, so
     * the segment's x maps to depth. Slot numbering matches fillIndices only when every segment
     * has exactly getTileSize() points and there are getTileCount() segments.
     */
    private void buildRibbonQuads(CloakMesh builder, Matrix4f transform, RibbonSegment[] segments) {
        float lateral = -getDimensions().getWidth() / 2.0F;
        // Segments are spread evenly across the width, from -width/2 up to +width/2. For example,
        // a width of 1 with 5 segments gives a step of 0.25 and positions -0.5, -0.25, 0, 0.25 and
        // 0.5.
        float lateralStep = getDimensions().getWidth() / (segments.length - 1);
        int cornerOffset = getConfig().getCornerOffset();
        int cornerEndOffset = getConfig().getCornerEndOffset();
        int footerOffset = getConfig().getFooterOffset();
        int sideOffset = getConfig().getSideOffset();
        int startOffset = getConfig().getStartOffset();
        int bodyOffset = getConfig().getBodyOffset();
        // Each region keeps its own running count, and a vertex lands at the region offset plus
        // that count. The counts carry across segments, so the start and body slots run tileSize ×
        // segment + point.
        int startCount = 0, bodyCount = 0, footerCount = 0, sideCount = 0, cornerStartCount = 0, cornerEndCount = 0;
        Vector2f2 pos = new Vector2f2();
        Vector2f2 delta = new Vector2f2();
        Vector2f2 normalOffset = new Vector2f2();
        for (int segmentIndex = 0; segmentIndex < segments.length; segmentIndex++) {
            RibbonSegment segment = segments[segmentIndex];
            for (int pointIndex = 0; pointIndex < segment.getPoints().length; pointIndex++) {
                // The point is made relative to the segment's first point and then shifted by
                // 0.125 along x. For a first point (2, 5) and a point (2.5, 4), pos becomes
                // (0.625, -1); the first point itself always maps to (0.125, 0).
                pos.x = (segment.getPoints()[pointIndex]).position.x;
                pos.y = (segment.getPoints()[pointIndex]).position.y;
                pos.y -= (segment.getPoints()[0]).position.y;
                pos.x += 0.125F - (segment.getPoints()[0]).position.x;
                // delta (next point minus this point) and its thickness-scaled copy are refreshed
                // for every point except the last in a tile. The last point reuses the previous
                // point's values, because it has no next point.
                if (pointIndex != getConfig().getTileSize() - 1) {
                    Vector2f2.subtract(
                            (segment.getPoints()[pointIndex + 1]).position,
                            (segment.getPoints()[pointIndex]).position,
                            delta);
                    normalOffset.setFrom(delta);
                    normalOffset.scale(getDimensions().getThickness());
                }
                // Each edge region takes a pair of vertices per point: the inner call writes the
                // surface vertex and returns the bumped count, and the outer call writes the
                // vertex offset by normalOffset. fillIndices relies on this pairing when it uses
                // indices 2k and 2k+1.
                if (pointIndex == 0) {
                    cornerStartCount = addVertex(
                            builder, transform, cornerOffset,
                            addVertex(builder, transform, cornerOffset, cornerStartCount, lateral, pos.y, pos.x, 0.0F, 1.0F, 0.0F),
                            lateral, pos.y + normalOffset.y, pos.x + normalOffset.x, 0.0F, 1.0F, 0.0F);
                }
                // The corner-end pair is written only at the last point of each segment, with the
                // normal opposite to the corner-start pair.
                if (pointIndex == getConfig().getTileSize() - 1) {
                    cornerEndCount = addVertex(
                            builder, transform, cornerEndOffset,
                            addVertex(builder, transform, cornerEndOffset, cornerEndCount, lateral, pos.y, pos.x, 0.0F, -1.0F, 0.0F),
                            lateral, pos.y + normalOffset.y, pos.x + normalOffset.x, 0.0F, -1.0F, 0.0F);
                }
                // The footer strip is taken from the first segment only.
                if (segmentIndex == 0) {
                    footerCount = addVertex(
                            builder, transform, footerOffset,
                            addVertex(builder, transform, footerOffset, footerCount, lateral, pos.y, pos.x, 1.0F, 0.0F, 0.0F),
                            lateral, pos.y + normalOffset.y, pos.x + normalOffset.x, 1.0F, 0.0F, 0.0F);
                }
                // The side strip is written only when the segment index equals getTileCount() - 1,
                // so segments.length must reach the tile count for it to be filled.
                if (segmentIndex == getConfig().getTileCount() - 1) {
                    sideCount = addVertex(
                            builder, transform, sideOffset,
                            addVertex(builder, transform, sideOffset, sideCount, lateral, pos.y, pos.x, -1.0F, 0.0F, 0.0F),
                            lateral, pos.y + normalOffset.y, pos.x + normalOffset.x, -1.0F, 0.0F, 0.0F);
                }
                // Every point adds one front vertex on the surface and one back vertex shifted by
                // normalOffset. Their normals are opposite and built from delta with y and x
                // swapped, matching the swapped position axes.
                startCount = addVertex(builder, transform, startOffset, startCount, lateral, pos.y, pos.x, 0.0F, -delta.y, -delta.x);
                bodyCount = addVertex(builder, transform, bodyOffset, bodyCount, lateral, pos.y + normalOffset.y, pos.x + normalOffset.x, 0.0F, delta.y, delta.x);
            }
            lateral += lateralStep;
        }
    }

    /**
     * UVs are read from the matrix buffer as interleaved pairs. Since + binds tighter than <<, the
     * index is (baseIndex + count) × 2; for baseIndex 10 and count 3, u is read at 26 and v at 27.
     * The return value is count + 1, which lets calls be nested so they fill consecutive slots.
     */
    private int addVertex(CloakMesh builder, Matrix4f transform, int baseIndex, int count, float x, float y, float z, float nx, float ny, float nz) {
        float u = getMatrixBuffer().get(baseIndex + count << 1);
        float v = getMatrixBuffer().get((baseIndex + count << 1) + 1);
        int vertexIndex = baseIndex + count;
        builder.getVertices().setPosition(transform, x, y, z).setUv(u, v).setNormal(true, nx, ny, nz);
        builder.setVertex(vertexIndex, builder.getVertices());
        return count + 1;
    }

    @Override
    protected void fillIndices(ShortBuffer buffer) {
        int cornerEndOffset = getConfig().getCornerEndOffset();
        int cornerOffset = getConfig().getCornerOffset();
        int sideOffset = getConfig().getSideOffset();
        int footerOffset = getConfig().getFooterOffset();
        for (int tile = 0; tile < getConfig().getTileCount(); tile++) {
            for (int point = 0; point < getConfig().getTileSize(); point++) {
                if (point != getConfig().getTileSize() - 1) {
                    // Corner-start quads link the first-point pair of this tile (2t, 2t+1) with
                    // that of the next tile (2t+2, 2t+3), so the last tile adds none.
                    if (point == 0 && tile != getConfig().getTileCount() - 1)
                        buffer.put((short) (cornerOffset + tile * 2))
                                .put((short) (cornerOffset + tile * 2 + 1))
                                .put((short) (cornerOffset + tile * 2 + 3))
                                .put((short) (cornerOffset + tile * 2 + 3))
                                .put((short) (cornerOffset + tile * 2 + 2))
                                .put((short) (cornerOffset + tile * 2));
                    // On the last tile, only side quads are emitted, joining point p's pair with
                    // point p+1's. That tile has no next tile, so it gets no front or back grid
                    // quads.
                    if (tile == getConfig().getTileCount() - 1) {
                        buffer.put((short) (sideOffset + point * 2))
                                .put((short) (sideOffset + point * 2 + 1))
                                .put((short) (sideOffset + point * 2 + 3))
                                .put((short) (sideOffset + point * 2 + 3))
                                .put((short) (sideOffset + point * 2 + 2))
                                .put((short) (sideOffset + point * 2));
                    } else {
                        // Footer quads join consecutive point pairs like the side strip, but in
                        // the reverse order (2, 3 before 1), which flips their winding.
                        if (tile == 0)
                            buffer.put((short) (footerOffset + point * 2))
                                    .put((short) (footerOffset + point * 2 + 2))
                                    .put((short) (footerOffset + point * 2 + 3))
                                    .put((short) (footerOffset + point * 2 + 3))
                                    .put((short) (footerOffset + point * 2 + 1))
                                    .put((short) (footerOffset + point * 2));
                        // The front quad uses the same point in the next tile (+tileSize) and the
                        // next point (+1). For example, with startOffset 0, tileSize 4, tile 1 and
                        // point 2, startIndex is 6 and the indices are 6, 10, 11, 11, 7, 6.
                        int startIndex = getConfig().getStartOffset() + getConfig().getTileSize() * tile + point;
                        buffer.put((short) startIndex)
                                .put((short) (startIndex + getConfig().getTileSize()))
                                .put((short) (startIndex + getConfig().getTileSize() + 1))
                                .put((short) (startIndex + getConfig().getTileSize() + 1))
                                .put((short) (startIndex + 1))
                                .put((short) startIndex);
                        // Back quads use the same four vertices in the opposite winding to the
                        // front, so the two faces point in opposite directions.
                        int bodyIndex = getConfig().getBodyOffset() + getConfig().getTileSize() * tile + point;
                        buffer.put((short) bodyIndex)
                                .put((short) (bodyIndex + 1))
                                .put((short) (bodyIndex + getConfig().getTileSize() + 1))
                                .put((short) (bodyIndex + getConfig().getTileSize() + 1))
                                .put((short) (bodyIndex + getConfig().getTileSize()))
                                .put((short) bodyIndex);
                    }
                } else if (tile != getConfig().getTileCount() - 1) {
                    // The last point of each tile except the final one adds a corner-end quad
                    // between this tile's pair and the next tile's pair.
                    buffer.put((short) (cornerEndOffset + tile * 2))
                            .put((short) (cornerEndOffset + tile * 2 + 2))
                            .put((short) (cornerEndOffset + tile * 2 + 3))
                            .put((short) (cornerEndOffset + tile * 2 + 3))
                            .put((short) (cornerEndOffset + tile * 2 + 1))
                            .put((short) (cornerEndOffset + tile * 2));
                }
            }
        }
    }

    /**
     * A single static layout shared by all instances, so vertex writing and index filling always
     * see the same offsets.
     */
    public static AtlasLayout getConfig() {
        return CONFIG;
    }

    public static RibbonDimensions getDimensions() {
        return DIMENSIONS;
    }
}
