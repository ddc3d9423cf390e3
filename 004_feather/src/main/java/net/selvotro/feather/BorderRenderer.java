/*
 * Draws one textured quad for a ShapeKey. render first looks up or builds a pipeline for the key's
 * RenderLayer, then fills a four-vertex buffer through drawQuads. It picks one of two uniform sets
 * by the layer's surfaceType, with key.level as the sampler id, and binds the pipeline and
 * uniforms before drawing. Both uniform sets are built once from the layouts of the two shaders
 * SurfaceShaders.selectSurface returns, and createModel uses the same selectSurface(surfaceType)
 * choice, so a pipeline and its uniforms always come from the same shader.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;

public class BorderRenderer {
    private final ShaderKey brightLayer = SurfaceShaders.selectSurface(true);
    private final ShaderKey dimLayer = SurfaceShaders.selectSurface(false);
    private final ProgramUniforms brightBuffer;
    private final ProgramUniforms dimBuffer;
    /**
     * Pipelines are built lazily, one per distinct RenderLayer, and kept for the renderer's
     * lifetime; the array-backed map finds keys by linear scan.
     */
    private final Map<RenderLayer, RenderPipeline3> modelCache = new Object2ObjectArrayMap();

    public BorderRenderer(LayoutManager screenUniforms) {
        ProgramLayout lightUniform = screenUniforms.getLayout(this.brightLayer);
        this.brightBuffer = new ProgramUniforms(lightUniform);
        ProgramLayout darkUniform = screenUniforms.getLayout(this.dimLayer);
        this.dimBuffer = new ProgramUniforms(darkUniform);
    }

    public void render(DrawCommandEncoder commandEncoder, LinearBufferPool bufferProvider, ShapeKey key) {
        RenderPipeline3 model = this.getModel(key.shape);
        LinearBufferBuilder renderPass = bufferProvider.allocate("EntityBuilder", model, 4);
        this.drawQuads(renderPass, key);
        ProgramUniforms dynamicUniforms = this.pickBuffer(key.level, key.shape.surfaceType);
        commandEncoder.setPipeline(model);
        commandEncoder.setProgramData(dynamicUniforms);
        commandEncoder.drawBuffer(renderPass);
    }

    /**
     * Corners go out as (x, y+extentZ), (x+extentY, y+extentZ), (x+extentY, y), (x, y), with x and
     * y being valueX and valueY; for example valueX 10, valueY 20, extentY 30 and extentZ 5 give
     * (10,25), (40,25), (40,20), (10,20).
     */
    private void drawQuads(class_287 vertexConsumer, ShapeKey key) {
        VertexBuilder client = VertexEmitter.getBuilder();
        // -1 sets every bit of the packed colour, so each channel is at its maximum.
        client.colorPacked(-1);
        client.position(key.evaluator, key.valueX, key.valueY + key.extentZ, key.valueZ).texture(key.u0, key.v1).finish(vertexConsumer);
        client.position(key.evaluator, key.valueX + key.extentY, key.valueY + key.extentZ, key.valueZ).texture(key.u1, key.v1).finish(vertexConsumer);
        client.position(key.evaluator, key.valueX + key.extentY, key.valueY, key.valueZ).texture(key.u1, key.v0).finish(vertexConsumer);
        client.position(key.evaluator, key.valueX, key.valueY, key.valueZ).texture(key.u0, key.v0).finish(vertexConsumer);
    }

    private ProgramUniforms pickBuffer(int borderTexture, boolean darkBorder) {
        ProgramUniforms newBuffer = darkBorder ? this.brightBuffer : this.dimBuffer;
        return newBuffer.setSamplerId(borderTexture);
    }

    private RenderPipeline3 getModel(RenderLayer target) {
        return this.modelCache.computeIfAbsent(target, this::createModel);
    }

    private RenderPipeline3 createModel(RenderLayer target) {
        return RenderPipelines.getTextured().toBuilder().withShader(SurfaceShaders.selectSurface(target.surfaceType)).withDepthTest(target.depthTest).withCull(target.cull).withBlend(target.blend).build();
    }
}
