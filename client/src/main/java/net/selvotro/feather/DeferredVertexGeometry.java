/*
 * Describes one batch of vertices to draw later: the pipeline, its ProgramUniforms, a callback
 * that writes vertices into a class_287, a vertex capacity and a float sort distance. The
 * factories differ in how the distance and callback are formed: create takes distance as given,
 * while createAtDistance and createTransformed store the negated result of
 * placement.method_1022(cameraPos). DeferredVertexSubmitter reads these getters to allocate space,
 * run the callback and draw.
 */
package net.selvotro.feather;

import net.minecraft.class_243;
import net.minecraft.class_287;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class DeferredVertexGeometry implements Geometry {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("DeferredVertexGeometry");

    // 10% headroom over the requested vertex count
    private static final float CAPACITY_FACTOR = 1.1f;

    private final String name;
    private final RenderPipeline3 pipeline;
    private final ProgramUniforms programData;
    private final int vertexCapacity;
    private final VertexBuilder vertexBuilder;
    private final float distance;
    private final boolean visible;

    private DeferredVertexGeometry(
            String name,
            RenderPipeline3 pipeline,
            ProgramUniforms programData,
            int maxVertexCount,
            VertexBuilder vertexBuilder,
            float distance,
            boolean visible
    ) {
        // A maxVertexCount of zero or less, or a null pipeline, programData or vertexBuilder, is
        // rejected here, before any field is set; name may be null.
        LOGGER.checkArgument(maxVertexCount > 0, "maxVertexCount must be positive");
        LOGGER.checkArgument(pipeline != null, "pipeline must not be null");
        LOGGER.checkArgument(programData != null, "programData must not be null");
        LOGGER.checkArgument(vertexBuilder != null, "vertexBuilder must not be null");
        this.name = name;
        this.pipeline = pipeline;
        this.programData = programData;
        // Adds 10% headroom and truncates toward zero: 100 becomes 110, while 7 becomes 7.7 and
        // then 7, so small counts may gain nothing.
        this.vertexCapacity = (int) (maxVertexCount * CAPACITY_FACTOR);
        this.vertexBuilder = vertexBuilder;
        this.distance = distance;
        this.visible = visible;
    }

    public static DeferredVertexGeometry create(
            String name,
            RenderPipeline3 pipeline,
            ProgramUniforms programData,
            int maxVertexCount,
            float distance,
            VertexBuilder vertexBuilder
    ) {
        return new DeferredVertexGeometry(
                name,
                pipeline,
                programData,
                maxVertexCount,
                vertexBuilder,
                distance,
                true
        );
    }

    public static DeferredVertexGeometry createAtDistance(
            String name,
            RenderPipeline3 pipeline,
            ProgramUniforms programData,
            int maxVertexCount,
            class_243 placement,
            class_243 cameraPos,
            VertexBuilder vertexBuilder
    ) {
        // Stored negated below, so a larger value from method_1022 gives a smaller distance.
        float distance = (float) placement.method_1022(cameraPos);

        return new DeferredVertexGeometry(
                name,
                pipeline,
                programData,
                maxVertexCount,
                vertexBuilder,
                -distance,
                true
        );
    }

    public static DeferredVertexGeometry createTransformed(
            String name,
            RenderPipeline3 pipeline,
            ProgramUniforms programData,
            int maxVertexCount,
            class_243 placement,
            class_243 cameraPos,
            Matrix4fStack pose,
            MatrixVertexBuilder vertexBuilder
    ) {
        // Copies the current matrix of pose, so later pushes or changes to the stack do not alter
        // the matrix the callback uses.
        Matrix4f mat = new Matrix4f(pose);
        float distance = (float) placement.method_1022(cameraPos);

        // The lambda adapts the MatrixVertexBuilder to a VertexBuilder that always passes the
        // copied matrix.
        return new DeferredVertexGeometry(
                name,
                pipeline,
                programData,
                maxVertexCount,
                buffer -> vertexBuilder.build(buffer, mat),
                -distance,
                true
        );
    }

    public String getName() {
        return this.name;
    }

    public RenderPipeline3 getPipeline() {
        return this.pipeline;
    }

    public ProgramUniforms getProgramData() {
        return this.programData;
    }

    public int getVertexCapacity() {
        return this.vertexCapacity;
    }

    public VertexBuilder getVertexBuilder() {
        return this.vertexBuilder;
    }

    public float getDistance() {
        return this.distance;
    }

    @Override
    public long sortKey() {
        // Geometries sharing a pipeline object get the same key; the int hash is widened to long.
        return this.pipeline.hashCode();
    }

    @Override
    public boolean isTranslucent() {
        // Returns the visible flag, which each factory here sets to true.
        return this.visible;
    }

    @FunctionalInterface
    public interface VertexBuilder {
        void build(class_287 buffer);
    }

    @FunctionalInterface
    public interface MatrixVertexBuilder {
        void build(class_287 buffer, Matrix4f mat);
    }
}
