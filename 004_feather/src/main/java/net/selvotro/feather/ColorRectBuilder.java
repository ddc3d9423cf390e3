/*
 * Turns a rectangle geometry into four vertices and issues one draw for it, with either a single
 * colour or one colour per corner. drawRect picks the path from the runtime type of the brush.
 * Both paths take the pipeline for the command's owner layer and fill a newly allocated
 * four-vertex buffer. They then set the pipeline, the uniform binding and the buffer on the
 * encoder, in that order. Pipelines are built on first use, one per RenderLayer, and kept in
 * pipelineCache, while a single ProgramUniforms binding made from the surface colour shader layout
 * is shared by every draw.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;

public class ColorRectBuilder {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("ColorRectBuilder");

    private final ProgramUniforms binding;
    /**
     * Keyed by RenderLayer. Object2ObjectArrayMap searches its entries linearly, so lookups stay
     * cheap only while few distinct layers pass through.
     */
    private final Map<RenderLayer, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap<>();

    public ColorRectBuilder(LayoutManager shaderLayoutManager) {
        ShaderKey shaderKey = SurfaceShaders.getSurfaceColor();
        ShaderProgramLayout layout = shaderLayoutManager.getLayout(shaderKey);
        // Built once in the constructor. Every draw sets this same instance, so a change made
        // through getBinding, such as a sampler state, applies to all later draws from this
        // builder.
        this.binding = new ProgramUniforms(layout);
    }

    public void drawRect(DrawCommandEncoder commandEncoder, LinearBufferPool buffers,
                         ColorRectGeometry colorRectGeometry) {
        // A brush that is neither a ColorModulator nor a CompositeKey, including null, is only
        // logged and nothing is drawn.
        if (colorRectGeometry.brush instanceof ColorModulator) {
            drawSolidRect(commandEncoder, buffers, colorRectGeometry, (ColorModulator) colorRectGeometry.brush);
        } else if (colorRectGeometry.brush instanceof CompositeKey) {
            drawGradientRect(commandEncoder, buffers, colorRectGeometry, (CompositeKey) colorRectGeometry.brush);
        } else {
            LOGGER.log("Something went wrong during decomposition stage");
        }
    }

    public void drawSolidRect(DrawCommandEncoder commandEncoder, LinearBufferPool buffers,
                              AbstractBoundComponent command,
                              ColorModulator color) {
        RenderPipeline3 renderPipeline = getPipeline(command.owner);
        // Space for exactly four vertices, matching the four corners that the append methods
        // write.
        LinearBufferBuilder mesh = buffers.allocate("ColorRectBuilder", renderPipeline, 4);

        appendSolidQuad(mesh, command, color.argb);

        commandEncoder.setPipeline(renderPipeline);
        commandEncoder.setProgramData(this.binding);
        commandEncoder.drawBuffer(mesh);
    }

    public void drawGradientRect(DrawCommandEncoder commandEncoder, LinearBufferPool buffers,
                                 AbstractBoundComponent command,
                                 CompositeKey ctx) {
        RenderPipeline3 renderPipeline = getPipeline(command.owner);
        LinearBufferBuilder mesh = buffers.allocate("ColorRectBuilder", renderPipeline, 4);

        appendGradientQuad(mesh, command, ctx);

        commandEncoder.setPipeline(renderPipeline);
        commandEncoder.setProgramData(this.binding);
        commandEncoder.drawBuffer(mesh);
    }

    public void appendSolidQuad(class_287 mesh,
                                AbstractBoundComponent command,
                                int color) {
        // The colour is set once before the corners rather than per vertex as in
        // appendGradientQuad.
        VertexBuilder vertex = VertexEmitter.getBuilder();
        vertex
            .colorPacked(color);

        // Corners go (x, y+offsetY), (x+offsetX, y+offsetY), (x+offsetX, y), (x, y), all at valueZ
        // and each placed through command.evaluator. With valueX=10, offsetX=20, valueY=5,
        // offsetY=8 they are (10,13), (30,13), (30,5), (10,5).
        vertex
            .positionByPose(command.evaluator,
                    command.valueX,
                    command.valueY + command.offsetY, command.valueZ)
            .finish(mesh);
        vertex
            .positionByPose(command.evaluator,
                    command.valueX + command.offsetX,
                    command.valueY + command.offsetY, command.valueZ)
            .finish(mesh);
        vertex
            .positionByPose(command.evaluator,
                    command.valueX + command.offsetX,
                    command.valueY, command.valueZ)
            .finish(mesh);

        vertex
            .positionByPose(command.evaluator,
                    command.valueX,
                    command.valueY, command.valueZ)
            .finish(mesh);
    }

    public void appendGradientQuad(class_287 mesh,
                                   AbstractBoundComponent command,
                                   CompositeKey ctx) {
        VertexBuilder vertex = VertexEmitter.getBuilder();

        // Same corner order as appendSolidQuad, pairing partFour with (x, y+offsetY), partThree
        // with (x+offsetX, y+offsetY), partTwo with (x+offsetX, y) and partOne with (x, y).
        vertex
                .positionByPose(command.evaluator,
                        command.valueX,
                        command.valueY + command.offsetY, command.valueZ)
            .colorPacked(ctx.partFour)
            .finish(mesh);
        vertex
                .positionByPose(command.evaluator,
                        command.valueX + command.offsetX,
                        command.valueY + command.offsetY, command.valueZ)
            .colorPacked(ctx.partThree)
            .finish(mesh);
        vertex
                .positionByPose(command.evaluator,
                        command.valueX + command.offsetX,
                        command.valueY, command.valueZ)
            .colorPacked(ctx.partTwo)
            .finish(mesh);
        vertex
                .positionByPose(command.evaluator,
                        command.valueX,
                        command.valueY, command.valueZ)
            .colorPacked(ctx.partOne)
            .finish(mesh);
    }

    /**
     * Returns the shared binding; GuiRenderer's static block sets its sampler state through this.
     */
    public ProgramUniforms getBinding() {
        return this.binding;
    }

    public RenderPipeline3 getPipeline(RenderLayer input) {
        // Builds at most once per layer; later calls with an equal layer return the same pipeline
        // object.
        return this.pipelineCache.computeIfAbsent(
                input,
                this::buildPipeline
        );
    }

    private RenderPipeline3 buildPipeline(RenderLayer input) {
        // Starts from the translucent pipeline and replaces only its blend, depth and cull states
        // with the layer's. Everything else comes from the translucent base.
        return RenderPipelines.getTranslucent().toBuilder()
                .with(input.blendState)
                .with(input.depthState)
                .with(input.cullState)
                .build();
    }
}
