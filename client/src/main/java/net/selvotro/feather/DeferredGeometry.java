package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import net.minecraft.class_243;
import net.minecraft.class_287;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Geometry whose vertices are written only when the batch is drawn: the writer is called with the
 * buffer the batcher allocates for the pipeline, and must write exactly capacity vertices. The
 * bounds (in the space of boundsTransform) are used for culling, the sort depth for ordering.
 */
public final class DeferredGeometry implements IGeometryData {
    private final String debugName;
    private final RenderPipeline3 pipeline;
    private final ShaderProgramData programData;
    private final int capacity;
    private final float sortDepth;
    private final Transform boundsTransform;
    private final float boundsX;
    private final float boundsY;
    private final float boundsWidth;
    private final float boundsHeight;
    private final VertexWriter vertexBuilder;

    private DeferredGeometry(String debugName, RenderPipeline3 pipeline, ShaderProgramData programData, int capacity,
                             float sortDepth, Transform boundsTransform, float boundsX, float boundsY,
                             float boundsWidth, float boundsHeight, VertexWriter vertexBuilder) {
        this.debugName = debugName;
        this.pipeline = pipeline;
        this.programData = programData;
        this.capacity = capacity;
        this.sortDepth = sortDepth;
        this.boundsTransform = boundsTransform;
        this.boundsX = boundsX;
        this.boundsY = boundsY;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
        this.vertexBuilder = vertexBuilder;
    }

    public static DeferredGeometry create(String debugName, RenderPipeline3 pipeline, ShaderProgramData programData,
                                          int capacity, float sortDepth, Transform boundsTransform,
                                          float boundsX, float boundsY, float boundsWidth, float boundsHeight,
                                          VertexWriter vertexBuilder) {
        return new DeferredGeometry(debugName, pipeline, programData, capacity, sortDepth, boundsTransform,
                boundsX, boundsY, boundsWidth, boundsHeight, vertexBuilder);
    }

    /**
     * World geometry: the pose is copied now, so later changes to the caller's stack do not reach
     * the writer, and the sort depth is the negated camera distance of the placement (farther is
     * smaller). It carries no 2D bounds.
     */
    public static DeferredGeometry createTransformed(String debugName, RenderPipeline3 pipeline, ShaderProgramData programData,
                                                     int capacity, class_243 placement, class_243 cameraPos,
                                                     Matrix4fc pose, MatrixVertexWriter vertexBuilder) {
        Matrix4f mat = new Matrix4f(pose);
        float distance = (float) placement.method_1022(cameraPos);
        return new DeferredGeometry(debugName, pipeline, programData, capacity, -distance, null,
                0.0F, 0.0F, 0.0F, 0.0F, buffer -> vertexBuilder.build(buffer, mat));
    }

    public String getDebugName() {
        return this.debugName;
    }

    public RenderPipeline3 getPipeline() {
        return this.pipeline;
    }

    public ShaderProgramData getProgramData() {
        return this.programData;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public float getSortDepth() {
        return this.sortDepth;
    }

    public Transform getBoundsTransform() {
        return this.boundsTransform;
    }

    public float getBoundsX() {
        return this.boundsX;
    }

    public float getBoundsY() {
        return this.boundsY;
    }

    public float getBoundsWidth() {
        return this.boundsWidth;
    }

    public float getBoundsHeight() {
        return this.boundsHeight;
    }

    public VertexWriter getVertexBuilder() {
        return this.vertexBuilder;
    }

    @Override
    public long getMaterialUID() {
        return this.pipeline.hashCode();
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * Writes the geometry's vertices into the buffer allocated for it.
     */
    @FunctionalInterface
    public interface VertexWriter {
        void build(class_287 buffer);
    }

    /**
     * Writes the geometry's vertices with the pose captured at creation.
     */
    @FunctionalInterface
    public interface MatrixVertexWriter {
        void build(class_287 buffer, Matrix4f mat);
    }
}
