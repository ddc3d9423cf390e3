/*
 * Draws textured quads for TexturedRect components. It picks a code path by brush type, fetches or
 * builds a pipeline cached per render layer, writes four vertices, and sets shader data through
 * one shared ProgramUniforms. The encoder is then given the pipeline, the program data and the
 * buffer, in that order.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;
import net.minecraft.class_2960;

public class TextureRenderer {
    /**
     * One instance built from the surface-lit-overlay layout. Both getRenderable and
     * getRenderableFor go through it.
     */
    private final ProgramUniforms renderer;


    /**
     * Keys are looked up by equals with a linear scan, so lookups stay cheap only while there are
     * few distinct layers.
     */
    private final Map<RenderLayer, RenderPipeline3> bufferCache =
            new Object2ObjectArrayMap<>();

    public TextureRenderer(LayoutManager layoutManager) {
        ShaderProgramLayout layout = layoutManager.getLayout(VertexFormats.getSurfaceLitOverlay());
        this.renderer = new ProgramUniforms(layout);
    }

    /**
     * Brushes of any other type, or null, draw nothing.
     */
    public void render(DrawCommandEncoder encoder, VertexBuffer buffer, TexturedRect component) {
        if (component.brush instanceof TexturedRect2) {
            renderTexturedRect(encoder, buffer, component,
                    (TexturedRect2) component.brush);
        } else if (component.brush instanceof IndexedTarget) {
            renderTexturedRectUv(encoder, buffer, component,
                    (IndexedTarget) component.brush);
        }
    }

    public void renderTexturedRect(DrawCommandEncoder encoder, VertexBuffer buffer, AbstractBoundComponent component, TexturedRect2 brush) {
        RenderPipeline3 pipelineBuilder = getOrCreateBuffer(component.owner);

        // Reserves room for exactly four vertices, matching the four written by addRectVertices.
        ManagedBufferBuilder builder = buffer.allocate("TexturedRectBuilder", pipelineBuilder, 4);
        addRectVertices(builder, component, brush);

        ProgramUniforms renderable = this.getRenderableFor(brush.texture);
        encoder.setPipeline(pipelineBuilder);
        encoder.setProgramData(renderable);
        encoder.drawBuffer(builder);
    }

    public void renderTexturedRectUv(DrawCommandEncoder encoder, VertexBuffer buffer, AbstractBoundComponent component, IndexedTarget brush) {
        RenderPipeline3 pipelineBuilder = this.getOrCreateBuffer(component.owner);
        SpriteIcon sprite = brush.target;
        // Called before any UV is read, so the sprite's bounds are ready for the getters below.
        sprite.initSprite();

        ManagedBufferBuilder builder = buffer.allocate("TexturedRectBuilder", pipelineBuilder, 4);
        VertexBuilder consumer =
                VertexEmitter.getBuilder();
        // A packed colour of -1 sets every bit, so the sprite's texels are used unchanged if the
        // colour multiplies them.
        consumer.colorPacked(-1);
        // The corners run (x, y+offsetY), (x+offsetX, y+offsetY), (x+offsetX, y), (x, y). Vertices
        // at y+offsetY take the sprite's V maximum.
        consumer.positionByPose(component.evaluator, component.valueX, component.valueY + component.offsetY, component.valueZ).texture(sprite.getUMin(), sprite.getVMax()).finish(builder);
        consumer.positionByPose(component.evaluator, component.valueX + component.offsetX, component.valueY + component.offsetY, component.valueZ).texture(sprite.getUMax(), sprite.getVMax()).finish(builder);
        consumer.positionByPose(component.evaluator, component.valueX + component.offsetX, component.valueY, component.valueZ).texture(sprite.getUMax(), sprite.getVMin()).finish(builder);
        consumer.positionByPose(component.evaluator, component.valueX, component.valueY, component.valueZ).texture(sprite.getUMin(), sprite.getVMin()).finish(builder);

        ProgramUniforms renderable = this.getRenderable(sprite.getTexture());
        encoder.setPipeline(pipelineBuilder);
        encoder.setProgramData(renderable);
        encoder.drawBuffer(builder);
    }

    /**
     * Texture coordinates come from the brush. For example, u=0.25 and width=0.5 map the quad's
     * left edge to 0.25 and its right edge to 0.75. The corners are emitted in the same order as
     * in renderTexturedRectUv.
     */
    public void addRectVertices(class_287 builder, AbstractBoundComponent component, TexturedRect2 brush) {
        int color = brush.color;

        VertexBuilder consumer =
                VertexEmitter.getBuilder();
        // The brush colour is set before any vertex is emitted.
        consumer.colorPacked(color);
        consumer.positionByPose(component.evaluator, component.valueX, component.valueY + component.offsetY, component.valueZ).texture(brush.u, brush.v + brush.height).finish(builder);
        consumer.positionByPose(component.evaluator, component.valueX + component.offsetX, component.valueY + component.offsetY, component.valueZ).texture(brush.u + brush.width, brush.v + brush.height).finish(builder);
        consumer.positionByPose(component.evaluator, component.valueX + component.offsetX, component.valueY, component.valueZ).texture(brush.u + brush.width, brush.v).finish(builder);
        consumer.positionByPose(component.evaluator, component.valueX, component.valueY, component.valueZ).texture(brush.u, brush.v).finish(builder);
    }

    public ProgramUniforms getRenderable(class_2960 texture) {
        return this.renderer.setSampler(texture);
    }

    public ProgramUniforms getRenderableFor(TextureUnion onScreen) {
        return this.renderer.setTextureUnion(onScreen);
    }

    /**
     * Builds a pipeline only the first time a layer is seen. Later calls reuse it.
     */
    public RenderPipeline3 getOrCreateBuffer(RenderLayer layer) {
        return this.bufferCache.computeIfAbsent(layer, this::createBuffer);
    }

    /**
     * Starts from the textured pipeline. It picks the vertex format from the layer's surface type
     * and applies the blend, depth and cull states from that layer.
     */
    private RenderPipeline3 createBuffer(RenderLayer layer) {
        return RenderPipelines.getTextured().toBuilder()
                .withFormat(VertexFormats.selectSurface(layer.surfaceType))
                .withState(layer.blendState).withState(layer.depthState).withState(layer.cullState)
                .build();
    }
}
