package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import net.selvotro.geckolib.geckolib.renderer.GeoCubeGeometry;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_287;
import net.minecraft.class_2960;

/**
 * Draws the cosmetic cubes that SceneBatcher queues during a pass, after the rest of its geometry.
 * Consecutive cubes with the same texture share one buffer and one draw.
 */
@Singleton
public class GeoCubeBatchRenderer {
    private final RenderPipeline3 pipeline;
    private final ShaderProgramData shaderParams;
    private final List<GeoCubeGeometry> cubes = new ArrayList<>();
    /**
     * Allocations accumulate across flushes until clear() resets the pool.
     */
    private final LinearBufferPool bufferPool = new LinearBufferPool(1024 * 1024);

    @Inject
    GeoCubeBatchRenderer(LayoutManager layoutManager) {
        // Cube faces are drawn from both sides, lit like the other cosmetics.
        this.pipeline = RenderPipelines.getQuadTextured().toBuilder()
            .setShader(SurfaceRenderTypes.getLitSurface())
            .disableCulling()
            .build();
        this.shaderParams = ShaderProgramData.create(layoutManager, this.pipeline);
    }

    public void addCube(GeoCubeGeometry cube) {
        this.cubes.add(cube);
    }

    /**
     * Draws every queued cube and empties the queue.
     */
    public void flush(RenderBackend cmdList) {
        int start = 0;
        while (start < this.cubes.size()) {
            class_2960 texture = textureOf(this.cubes.get(start));
            int end = start + 1;
            while (end < this.cubes.size() && Objects.equals(texture, textureOf(this.cubes.get(end)))) {
                end++;
            }
            this.draw(cmdList, texture, start, end);
            start = end;
        }
        this.cubes.clear();
    }

    public void clear() {
        this.cubes.clear();
        this.bufferPool.reset();
    }

    private void draw(RenderBackend cmdList, class_2960 texture, int start, int end) {
        int vertices = 0;
        for (int i = start; i < end; i++) {
            for (GeoQuad quad : this.cubes.get(i).getCube().quads()) {
                if (quad != null) {
                    vertices += quad.vertices().length;
                }
            }
        }
        if (vertices == 0) {
            return;
        }

        class_287 builder = this.bufferPool.allocate("GeoCube", this.pipeline, vertices);
        for (int i = start; i < end; i++) {
            addCubeVertices(builder, this.cubes.get(i));
        }

        this.shaderParams.setSamplerLocation(texture);
        cmdList.setShader(this.pipeline);
        cmdList.bindRenderState(this.shaderParams);
        cmdList.drawBuffer(builder);
    }

    private static void addCubeVertices(class_287 builder, GeoCubeGeometry cube) {
        IWorldPose pose = cube.getPose();
        VertexData vertex = RenderHelper.getRenderer();
        for (GeoQuad quad : cube.getCube().quads()) {
            if (quad == null) {
                continue;
            }
            for (GeoVertex v : quad.vertices()) {
                vertex.setPositionFromVector(pose.pose(), v.position())
                    .setColorArgb(cube.getColor())
                    .setUv(v.texU() * cube.getTexU() + cube.getTexUOffset(), v.texV() * cube.getTexV() + cube.getTexVOffset())
                    .setOverlay(cube.getPackedOverlay())
                    .setLight(cube.getPackedLight())
                    .setNormalTransformed(pose.normal(), quad.normal().x(), quad.normal().y(), quad.normal().z())
                    .finishVertex(builder);
            }
        }
    }

    /**
     * Cubes of a cosmetic carry its texture; any other render state has none.
     */
    private static class_2960 textureOf(GeoCubeGeometry cube) {
        return cube.getRenderState() instanceof GeoCosmeticRenderState state ? state.getTexture() : null;
    }
}
