/*
 * Draws a coloured GUI rectangle as one four-vertex quad, either in a single colour or with a
 * separate colour per corner, in both cases scaled by the quad's opacity. Each draw gets a
 * RenderPipeline3 for the quad's RenderState, fills a four-vertex builder taken from the
 * LinearBufferPool, then sets the shader, binds the shared quadBuffer and draws the builder.
 * Pipelines are built lazily and kept per RenderState, so the renderer object holds state across
 * draws.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;

public class ColorRectRenderer {
    private static final FeatherAssert LOGGER = Assertions.forName("ColorRectBuilder");

    /**
     * Built once, from the layout that the LayoutManager gives for the textured-surface shader
     * key, and bound before every draw.
     */
    private final ShaderProgramData quadBuffer;

    /**
     * One pipeline per distinct RenderState, reused on later draws. Lookups depend on RenderState
     * equality, so equal states share a pipeline. fastutil's array map finds keys by a linear
     * scan, which suits a handful of states.
     */
    private final Map<RenderState, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap<>();

    public ColorRectRenderer(LayoutManager layoutManager) {
        ShaderProgramKey supportedShaderDesc = SurfaceRenderTypes.getTexturedSurface();

        this.quadBuffer = new ShaderProgramData(layoutManager.getLayout(supportedShaderDesc));
    }

    /**
     * Only SolidColor and CornerRadii2 brushes are drawn. Any other brush is logged and nothing is
     * emitted.
     */
    public void draw(RenderBackend cmdList, LinearBufferPool bufferPool, ColorRectangle rect) {
        if(rect.brush instanceof SolidColor) {
            this.drawSolid(cmdList, bufferPool, rect, (SolidColor) rect.brush);
        } else if(rect.brush instanceof CornerRadii2) {
            this.drawGradient(cmdList, bufferPool, rect, (CornerRadii2) rect.brush);
        } else {
            LOGGER.fail("Something went wrong during decomposition stage");
        }
    }

    public void drawSolid(RenderBackend cmdList, LinearBufferPool bufferPool, GuiQuad rect, SolidColor backgroundBrush) {
        RenderPipeline3 pipeline = this.getPipeline(rect.guiState);
        class_287 builder = bufferPool.allocate("ColorRectBuilder", pipeline, 4);
        // The builder is allocated for 4 vertices, which is exactly how many fillQuad emits. The
        // brush colour goes through ColorUtil.multiplyAlpha with the rectangle's opacity first.
        fillQuad(builder, rect, ColorUtil.multiplyAlpha(backgroundBrush.color, rect.opacity));

        cmdList.setShader(pipeline);

        cmdList.bindRenderState(this.quadBuffer);

        cmdList.drawBuffer(builder);
    }

    public void drawGradient(RenderBackend cmdList, LinearBufferPool bufferPool, GuiQuad data, CornerRadii2 gradientBrush) {
        RenderPipeline3 pipeline = this.getPipeline(data.guiState);
        class_287 builder = bufferPool.allocate("ColorRectBuilder", pipeline, 4);

        fillGradientQuad(builder, data, gradientBrush);

        cmdList.setShader(pipeline);

        cmdList.bindRenderState(this.quadBuffer);

        cmdList.drawBuffer(builder);
    }

    public void fillQuad(class_287 builder, GuiQuad data, int color) {
        VertexData vertex = RenderHelper.getRenderer();
        // Emits the corners in the order (x, y+h), (x+w, y+h), (x+w, y), (x, y). For example,
        // offset (10, 20) with width 30 and height 5 gives (10,25), (40,25), (40,20), (10,20). The
        // colour is set only before the first vertex; the other three calls don't set it again.
        vertex.setColorArgb(color)
                .setPositionGui(data.transform, data.offsetX,
                        data.offsetY + data.height, data.offsetZ)
                .finishVertex(builder);

        vertex.setPositionGui(data.transform, data.offsetX + data.width,
                        data.offsetY + data.height, data.offsetZ)
                .finishVertex(builder);

        vertex.setPositionGui(data.transform, data.offsetX + data.width, data.offsetY,
                        data.offsetZ)
                .finishVertex(builder);

        vertex.setPositionGui(data.transform, data.offsetX, data.offsetY, data.offsetZ)
                .finishVertex(builder);
    }

    public void fillGradientQuad(class_287 builder, GuiQuad data, CornerRadii2 brush) {
        float opacity = data.opacity;
        VertexData vertex = RenderHelper.getRenderer();
        // Uses the same corner order as fillQuad but sets a colour on each vertex: bottomLeft,
        // bottomRight, topRight, topLeft in turn, each multiplied by the quad's opacity.
        vertex.setPositionGui(data.transform, data.offsetX,
                        data.offsetY + data.height, data.offsetZ)
                .setColorArgb(ColorUtil.multiplyAlpha(brush.bottomLeft, opacity)).finishVertex(builder);

        vertex.setPositionGui(data.transform, data.offsetX + data.width,
                        data.offsetY + data.height, data.offsetZ)
                .setColorArgb(ColorUtil.multiplyAlpha(brush.bottomRight, opacity)).finishVertex(builder);

        vertex.setPositionGui(data.transform, data.offsetX + data.width, data.offsetY,
                        data.offsetZ)
                .setColorArgb(ColorUtil.multiplyAlpha(brush.topRight, opacity)).finishVertex(builder);

        vertex.setPositionGui(data.transform, data.offsetX, data.offsetY, data.offsetZ)
                .setColorArgb(ColorUtil.multiplyAlpha(brush.topLeft, opacity)).finishVertex(builder);
    }

    public ShaderProgramData getQuadBuffer()
    {
        return this.quadBuffer;
    }

    public RenderPipeline3 getPipeline(RenderState state) {
        // Builds a pipeline only the first time a state is seen; after that the cached instance is
        // returned.
        return this.pipelineCache.computeIfAbsent(state, this::createPipeline);
    }

    private RenderPipeline3 createPipeline(RenderState state) {
        return RenderPipelines.getQuadTextured()
                .toBuilder()
                .setDepthState(state.depth)
                .setBlendState(state.blend)
                .setWriteMask(state.colorWriteMask)
                .build();
    }
}
