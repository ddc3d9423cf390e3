/*
 * Draws box outlines as line primitives through one pipeline that is built at construction. That
 * pipeline is derived from the textured-quad pipeline and uses the line surface shader, culling
 * off and LINES topology. Each draw takes a vertex builder from a linear pool and appends two
 * vertices per edge for one box or for a run of boxes. submit then sets the line uniforms and
 * issues the draw. Builders are carved from the pool and only clear resets it, so space
 * accumulates across draws until clear is called.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_238;
import net.minecraft.class_287;

import org.joml.Matrix3fc;
import org.joml.Matrix4fc;

@Singleton
public class HitboxRenderer {

    /**
     * Vertex capacity reserved per box. The full-box path writes 24 vertices (12 edges) and the
     * flat path writes 8, so either fits.
     */
    private static final int VERTICES_PER_BOX = 48;
    private final RenderPipeline3 pipeline;
    private final ShaderProgramData shaderParams;
    /**
     * One pool backs every builder handed out here; space is reclaimed only by clear.
     */
    private final LinearBufferPool bufferPool = new LinearBufferPool(1024 * 1024);

    @Inject
    HitboxRenderer(LayoutManager layoutManager) {
        // setDepthTest is given false, and culling is disabled so edges are not dropped by face
        // orientation.
        this.pipeline = RenderPipelines.getQuadTextured().toBuilder()
            .setShader(SurfaceRenderTypes.getLineSurface())
            .disableCulling().setDepthTest(false, ProjectionMatrices.DEPTH_COMPARE)
            .setPrimitiveType(PrimitiveType.LINES)
            .build();

        // Parameters are created against the same pipeline, so the uniform names set in submit
        // must exist in the line shader's layout.
        this.shaderParams = ShaderProgramData.create(layoutManager, pipeline);
    }

    public void clear() {
        this.bufferPool.reset();
    }

    public void drawGeometry(HitboxGeometry geometry, RenderBackend cmdList) {
        // One box reserves VERTICES_PER_BOX vertices, and each call issues its own draw.
        class_287 builder = this.bufferPool.allocate("Hitbox", pipeline, VERTICES_PER_BOX);
        addBoxVertices(builder, geometry.getPose(), geometry.getAabb(), geometry.getColor());
        this.submit(cmdList, builder);
    }

    /**
     * Batches list[start .. start+count) into one builder and one draw; for example, start=4 and
     * count=3 draws indices 4, 5 and 6 with 144 vertices reserved. Every element in the range must
     * be a HitboxGeometry, or the cast throws ClassCastException.
     */
    public void drawMergedGeometry(List<IGeometryData> list, int start, int count, RenderBackend cmdList) {
        class_287 builder = this.bufferPool.allocate("Hitbox merged", pipeline, VERTICES_PER_BOX * count);
        for (int i = start; i < start + count; i++) {
            HitboxGeometry geometry = (HitboxGeometry) list.get(i);
            addBoxVertices(builder, geometry.getPose(), geometry.getAabb(), geometry.getColor());
        }
        this.submit(cmdList, builder);
    }

    private void submit(RenderBackend cmdList, class_287 builder) {
        // Uniforms are set again on every submit, so each draw uses the window size read at that
        // moment; LineWidth is fixed at 2.0.
        this.shaderParams.setFloat("LineWidth", 2.0f);
        this.shaderParams.setVec2("ScreenSize", WindowInfo.getWidth(), WindowInfo.getHeight());

        // The shader is bound first, then the parameter state, then the buffer is drawn.
        cmdList.setShader(pipeline);
        cmdList.bindRenderState(shaderParams);
        cmdList.drawBuffer(builder);
    }

    /**
     * Emits each edge as a consecutive vertex pair, which LINES turns into one segment. The normal
     * of both vertices is the edge's direction (X, Y or Z), transformed by the pose's normal
     * matrix.
     */
    private void addBoxVertices(final class_287 buf, IWorldPose pose, class_238 aabb, int color) {
        Matrix4fc matrix = pose.pose();
        Matrix3fc normal = pose.normal();

        // Bounds are narrowed from double to float before the pose matrix transforms them.
        final float minX = (float) aabb.field_1323;
        final float minY = (float) aabb.field_1322;
        final float minZ = (float) aabb.field_1321;
        final float maxX = (float) aabb.field_1320;
        final float maxY = (float) aabb.field_1325;
        final float maxZ = (float) aabb.field_1324;

        // One shared vertex writer; each chain writes a single vertex into buf.
        final VertexData vertex = RenderHelper.getRenderer();

        // A box with no height draws only its bottom rectangle: the 2 X edges and 2 Z edges at
        // minY, 8 vertices. This skips the vertical edges, which have zero length, and the top
        // edges, which would coincide with the bottom ones.
        if (minY == maxY) {
            vertex.setPositionMatrix(matrix, minX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
            vertex.setPositionMatrix(matrix, maxX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
            vertex.setPositionMatrix(matrix, minX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
            vertex.setPositionMatrix(matrix, maxX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);

            vertex.setPositionMatrix(matrix, minX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
            vertex.setPositionMatrix(matrix, minX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
            vertex.setPositionMatrix(matrix, maxX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
            vertex.setPositionMatrix(matrix, maxX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);

            return;
        }

        // The four edges along X, at each combination of Y and Z extremes.
        vertex.setPositionMatrix(matrix, minX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, maxY, minZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, maxY, minZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, maxY, maxZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, maxY, maxZ).setColorArgb(color).setNormalTransformed(normal, 1, 0, 0).finishVertex(buf);

        // The four edges along Y, at each X and Z corner.
        vertex.setPositionMatrix(matrix, minX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, maxY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, maxY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, maxY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, maxY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 1, 0).finishVertex(buf);

        // The four edges along Z, at each combination of X and Y extremes.
        vertex.setPositionMatrix(matrix, minX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, minY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, minY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, maxY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
        vertex.setPositionMatrix(matrix, minX, maxY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, maxY, minZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
        vertex.setPositionMatrix(matrix, maxX, maxY, maxZ).setColorArgb(color).setNormalTransformed(normal, 0, 0, 1).finishVertex(buf);
    }
}
