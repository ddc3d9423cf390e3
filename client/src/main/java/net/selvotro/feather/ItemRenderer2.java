/*
 * Draws textured quads described by AtlasQuadGeometry. Each quad becomes four vertices in a buffer
 * borrowed from a LinearBufferPool. The buffer is drawn with a pipeline cached per RenderState and
 * a shader program chosen by the state's discardZeroAlpha flag, with the item's atlas view set as
 * its sampler. renderItem issues one quad per draw, while renderItems packs a run of quads into
 * one buffer and one draw call.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.List;
import java.util.Map;

import net.minecraft.class_287;

public class ItemRenderer2 {
    /**
     * The two keys cover both values of discardZeroAlpha, so programFor never has to build program
     * data on demand.
     */
    private final ShaderProgramKey discardZeroAlphaState = SurfaceRenderTypes.pickSurface(true);
    private final ShaderProgramKey defaultState = SurfaceRenderTypes.pickSurface(false);
    private final ShaderProgramData discardProgram;
    private final ShaderProgramData plainProgram;
    /**
     * The array-backed map finds keys by a linear scan using equals, so lookup cost grows with the
     * number of distinct states. Each new state builds its pipeline once, through computeIfAbsent.
     */
    private final Map<RenderState, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap();

    public ItemRenderer2(LayoutManager layoutManager) {
        ShaderProgramLayout layoutWithDiscard = layoutManager.getLayout(this.discardZeroAlphaState);
        this.discardProgram = new ShaderProgramData(layoutWithDiscard);
        ShaderProgramLayout layoutNoDiscard = layoutManager.getLayout(this.defaultState);
        this.plainProgram = new ShaderProgramData(layoutNoDiscard);
    }

    private ShaderProgramData programFor(boolean discardZeroAlpha) {
        return discardZeroAlpha ? this.discardProgram : this.plainProgram;
    }

    public void renderItem(RenderBackend cmdList, LinearBufferPool bufferPool, AtlasQuadGeometry data) {
        RenderPipeline3 pipeline = this.pipelineFor(data.guiState);
        class_287 builder = bufferPool.allocate("ItemBuilder", pipeline, 4);
        this.appendQuad(builder, data);
        ShaderProgramData programData = this.resolveProgramData(data.atlasView, data.guiState.discardZeroAlpha);
        cmdList.setShader(pipeline);
        cmdList.bindRenderState(programData);
        cmdList.drawBuffer(builder);
    }

    /**
     * Every quad from start to start + count - 1 is drawn with the pipeline, atlas view and
     * discard flag of the first one, so callers must group only quads that share those. The buffer
     * is sized at four vertices per quad, for example 12 for a count of 3.
     */
    public void renderItems(RenderBackend cmdList, LinearBufferPool bufferPool, List<IGeometryData> list, int start, int count) {
        AtlasQuadGeometry first = (AtlasQuadGeometry) list.get(start);
        RenderPipeline3 pipeline = this.pipelineFor(first.guiState);
        class_287 builder = bufferPool.allocate("ItemBuilder", pipeline, 4 * count);

        for (int i = start; i < start + count; i++) {
            this.appendQuad(builder, (AtlasQuadGeometry) list.get(i));
        }

        ShaderProgramData programData = this.resolveProgramData(first.atlasView, first.guiState.discardZeroAlpha);
        cmdList.setShader(pipeline);
        cmdList.bindRenderState(programData);
        cmdList.drawBuffer(builder);
    }

    private void appendQuad(class_287 buffer, AtlasQuadGeometry data) {
        VertexData vertex = RenderHelper.getRenderer();
        // -1 is 0xFFFFFFFF as ARGB: full alpha with every colour channel at its maximum.
        vertex.setColorArgb(-1);
        var pose = data.transform.toMat4();
        // Corners are emitted in the order (x, y+h), (x+w, y+h), (x+w, y), (x, y), with maxV on
        // the y+h side and minV on the y side. With a zero offset and a size of 16, the corners
        // are (0,16), (16,16), (16,0), (0,0).
        vertex.setPositionMatrix(pose, data.offsetX, data.offsetY + data.height, data.offsetZ).setUv(data.minU, data.maxV).finishVertex(buffer);
        vertex.setPositionMatrix(pose, data.offsetX + data.width, data.offsetY + data.height, data.offsetZ).setUv(data.maxU, data.maxV).finishVertex(buffer);
        vertex.setPositionMatrix(pose, data.offsetX + data.width, data.offsetY, data.offsetZ).setUv(data.maxU, data.minV).finishVertex(buffer);
        vertex.setPositionMatrix(pose, data.offsetX, data.offsetY, data.offsetZ).setUv(data.minU, data.minV).finishVertex(buffer);
    }

    private ShaderProgramData resolveProgramData(TextureView2 view, boolean discardZeroAlpha) {
        return this.programFor(discardZeroAlpha).setSamplerView(view);
    }

    private RenderPipeline3 pipelineFor(RenderState state) {
        return this.pipelineCache.computeIfAbsent(state, this::createPipeline);
    }

    /**
     * Starts from the shared quad-colored pipeline and overrides its shader, depth, blend and
     * write mask with values taken from the state.
     */
    private RenderPipeline3 createPipeline(RenderState state) {
        return RenderPipelines.getQuadColored().toBuilder().setShader(SurfaceRenderTypes.pickSurface(state.discardZeroAlpha)).setDepthState(state.depth).setBlendState(state.blend).setWriteMask(state.colorWriteMask).build();
    }
}
