/*
 * Draws textured GUI quads from either a TextureView brush, with its own UV window and tint, or a
 * TintedSprite over its full UV range. Each draw allocates a four-vertex buffer from the pool and
 * writes the corners. It then derives a shader program from one default alpha-discard program with
 * the texture set, binds the pipeline and program, and draws. Pipelines are built once per
 * RenderState and cached.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;
import net.minecraft.class_2960;

public class TexturedRectRenderer {
    private final ShaderProgramData defaultProgram;
    /**
     * Array-backed map, so lookups scan keys linearly; suited to few distinct render states.
     */
    private final Map<RenderState, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap();

    public TexturedRectRenderer(LayoutManager shaderProgramLayoutManager) {
        ShaderProgramKey shaderDescriptor = SurfaceRenderTypes.getAlphaDiscardSurface();
        ShaderProgramLayout shader = shaderProgramLayoutManager.getLayout(shaderDescriptor);
        this.defaultProgram = new ShaderProgramData(shader);
    }

    public void draw(RenderBackend cmdList, LinearBufferPool buffers, TexturedRectElement data) {
        // A brush that is neither a TextureView nor a TintedSprite draws nothing.
        if (data.brush instanceof TextureView) {
            TextureView texture = (TextureView)data.brush;
            this.drawTexturedRect(cmdList, buffers, data, texture);
        } else if (data.brush instanceof TintedSprite) {
            TintedSprite sprite = (TintedSprite)data.brush;
            this.drawSprite(cmdList, buffers, data, sprite);
        }
    }

    public void drawTexturedRect(RenderBackend cmdList, LinearBufferPool buffers, GuiQuad data, TextureView brush) {
        RenderPipeline3 pipeline = this.getPipeline(data.guiState);
        class_287 builder = buffers.allocate("TexturedRectBuilder", pipeline, 4);
        this.appendRect(builder, data, brush);
        ShaderProgramData programData = this.getProgramForTexture(brush.texture);
        cmdList.setShader(pipeline);
        cmdList.bindRenderState(programData);
        cmdList.drawBuffer(builder);
    }

    public void drawSprite(RenderBackend cmdList, LinearBufferPool buffers, GuiQuad data, TintedSprite brush) {
        RenderPipeline3 pipeline = this.getPipeline(data.guiState);
        Sprite sprite = brush.sprite;
        // The sprite is uploaded if needed before its UVs are read.
        sprite.ensureUploaded();
        class_287 builder = buffers.allocate("TexturedRectBuilder", pipeline, 4);
        VertexData vertex = RenderHelper.getRenderer();
        // -1 is 0xFFFFFFFF, opaque white, so only alpha varies with opacity.
        vertex.setColorArgb(ColorUtil.multiplyAlpha(-1, data.opacity));
        // Corners go bottom-left, bottom-right, top-right, top-left, with V1 on the bottom edge
        // and V0 on the top.
        vertex.setPositionGui(data.transform, data.offsetX, data.offsetY + data.height, data.offsetZ).setUv(sprite.getU0(), sprite.getV1()).finishVertex(builder);
        vertex.setPositionGui(data.transform, data.offsetX + data.width, data.offsetY + data.height, data.offsetZ).setUv(sprite.getU1(), sprite.getV1()).finishVertex(builder);
        vertex.setPositionGui(data.transform, data.offsetX + data.width, data.offsetY, data.offsetZ).setUv(sprite.getU1(), sprite.getV0()).finishVertex(builder);
        vertex.setPositionGui(data.transform, data.offsetX, data.offsetY, data.offsetZ).setUv(sprite.getU0(), sprite.getV0()).finishVertex(builder);
        ShaderProgramData programData = this.getTextureProgram(sprite.getLocation());
        cmdList.setShader(pipeline);
        cmdList.bindRenderState(programData);
        cmdList.drawBuffer(builder);
    }

    public void appendRect(class_287 buffer, GuiQuad data, TextureView brush) {
        int color = ColorUtil.multiplyAlpha(brush.tintColor, data.opacity);
        VertexData vertex = RenderHelper.getRenderer();
        vertex.setColorArgb(color);
        // UVs span (u0, v0) to (u0 + uWidth, v0 + vHeight) in the same corner order as drawSprite;
        // e.g. u0 0.25 and uWidth 0.5 put the right edge at 0.75.
        vertex.setPositionGui(data.transform, data.offsetX, data.offsetY + data.height, data.offsetZ).setUv(brush.u0, brush.v0 + brush.vHeight).finishVertex(buffer);
        vertex.setPositionGui(data.transform, data.offsetX + data.width, data.offsetY + data.height, data.offsetZ).setUv(brush.u0 + brush.uWidth, brush.v0 + brush.vHeight).finishVertex(buffer);
        vertex.setPositionGui(data.transform, data.offsetX + data.width, data.offsetY, data.offsetZ).setUv(brush.u0 + brush.uWidth, brush.v0).finishVertex(buffer);
        vertex.setPositionGui(data.transform, data.offsetX, data.offsetY, data.offsetZ).setUv(brush.u0, brush.v0).finishVertex(buffer);
    }

    public ShaderProgramData getTextureProgram(class_2960 texture) {
        // Each call derives a program from the default through copy() and sets the sampler for the
        // given texture location.
        return this.defaultProgram.copy().setSamplerLocation(texture);
    }

    public ShaderProgramData getProgramForTexture(TextureSource2 texture) {
        return this.defaultProgram.copy().setTextureUnit(texture);
    }

    public RenderPipeline3 getPipeline(RenderState state) {
        // A state is built into a pipeline on first use; later draws with an equal RenderState
        // reuse it.
        return this.pipelineCache.computeIfAbsent(state, this::createPipeline);
    }

    private RenderPipeline3 createPipeline(RenderState state) {
        // The quad-colored template is reconfigured with the surface shader chosen by
        // discardZeroAlpha and the state's depth, blend and colour write mask.
        return RenderPipelines.getQuadColored().toBuilder().setShader(SurfaceRenderTypes.pickSurface(state.discardZeroAlpha)).setDepthState(state.depth).setBlendState(state.blend).setWriteMask(state.colorWriteMask).build();
    }
}
