/*
 * Builds ring or arc geometry as pairs of outer and inner vertices and submits it as a
 * BufferedDrawCommand. All draws share one position-color shader data object, while pipeline
 * variants are cached per RenderLayer. render draws one ring. renderExpanded draws a band outside
 * the outer edge and, when the ring has a hole, a second band inside the hole's edge, both into
 * one buffer.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;

public class CircleRenderer {

    private final ShaderProgramData renderPipeline;
    private final Map<RenderLayer, RenderPipeline3> colorCache = new Object2ObjectArrayMap<>();

    public CircleRenderer(LayoutManager layoutManager) {
        ShaderProgramKey key = CoreShaders.getPositionColorShader();
        renderPipeline = new ShaderProgramData(layoutManager.getLayout(key));
    }

    public void render(ItemSubmitter submitter, BatchBufferAllocator allocator, ColoredPosition position, SolidColor colorKey, long sortKey, float depth) {
        RenderPipeline3 colorPipeline = getColor(position.sprite);
        BatchBufferBuilder bufferBuilder = allocator.allocate("CircleColorBuilder", colorPipeline, segmentCount(position.alpha));
        buildVertices(bufferBuilder, position, colorKey);
        submitter.submit(new BufferedDrawCommand(colorPipeline, renderPipeline, bufferBuilder, sortKey, depth));
    }

    /**
     * Vertex count: 36 steps per full turn, at least 1, plus one closing step, times two vertices
     * per step. Example: 90 degrees gives round(9) = 9, so (9 + 1) * 2 = 20; 360 degrees gives 74.
     */
    private int segmentCount(float angleDegrees) {
        final int segments = 36;
        return (Math.max(1, Math.round(segments * (angleDegrees / 360f))) + 1) * 2;
    }

    /**
     * position.red is the outer radius and position.green the inner-to-outer ratio. position.blue
     * is the start angle and position.alpha the sweep, both in degrees. For each of steps + 1
     * angles it emits the outer vertex and then the inner vertex, which matches segmentCount.
     */
    private void buildVertices(class_287 bufferBuilder, ColoredPosition position, SolidColor colorKey) {
        VertexBuilder vertexBuilder = DrawHelper.getBuffer();
        final int segments = 36;
        int colorValue = colorKey.color;
        float innerRadius = position.red * position.green;
        float startAngle = (float) Math.toRadians(position.blue);
        float sweepAngle = (float) Math.toRadians(position.alpha);
        int steps = Math.max(1, Math.round(segments * (position.alpha / 360f)));
        float angleStep = sweepAngle / steps;
        // i runs to steps inclusive, so the last pair lands exactly at startAngle + sweepAngle.
        for (int i = 0; i <= steps; i++) {
            float angle = startAngle + angleStep * i;
            float cosValue = (float) Math.cos(angle);
            float sinValue = (float) Math.sin(angle);
            float outerX = position.x + cosValue * position.red;
            float outerY = position.y + sinValue * position.red;
            vertexBuilder.position(position.transform, outerX, outerY, position.z)
                    .colorPacked(colorValue).finish(bufferBuilder);
            float innerX = position.x + cosValue * innerRadius;
            float innerY = position.y + sinValue * innerRadius;
            vertexBuilder.position(position.transform, innerX, innerY, position.z)
                    .colorPacked(colorValue).finish(bufferBuilder);
        }
    }

    public ShaderProgramData getRenderPipeline() {
        return renderPipeline;
    }

    public RenderPipeline3 getColor(RenderLayer layoutKey) {
        return this.colorCache.computeIfAbsent(layoutKey, this::createColor);
    }

    /**
     * Starts from the glyph type and overrides its primitive type, depth state, blend state and
     * per-channel color write mask with the layer's fields.
     */
    private RenderPipeline3 createColor(RenderLayer layoutKey) {
        return RenderTypes2.getGlyphType().toBuilder()
                .setPrimitiveType(RhiBridge.toPrimitiveType(VertexFormats.FormatHolders.positionTexFormatHolder.vertexFormat))
                .setDepthState(layoutKey.kind)
                .setBlendState(layoutKey.category)
                .setColorWriteMask(layoutKey.mode.red, layoutKey.mode.green, layoutKey.mode.blue, layoutKey.mode.alpha).build();
    }

    /**
     * Outer band: the radius becomes R = red + e, with ratio (R - min(e, R)) / R, so the band runs
     * from the original edge outward. Example: red 10 and e 2 give R = 12 and ratio 10/12, so the
     * inner radius is 10. The allocation doubles segmentCount to leave room for a second band.
     */
    public void renderExpanded(ItemSubmitter submitter, BatchBufferAllocator allocator, ColoredPosition position, SolidColor colorKey, float expandAmount, long sortKey, float depth) {
        RenderPipeline3 colorPipeline = getColor(position.sprite);
        BatchBufferBuilder bufferBuilder = allocator.allocate("CircleColorBuilder", colorPipeline, segmentCount(position.alpha) * 2);
        float expandedRadius = position.red + expandAmount;
        buildVertices(bufferBuilder, new ColoredPosition(position.sprite, position.transform, position.x, position.y, position.z,
                expandedRadius, (expandedRadius - Math.min(expandAmount, expandedRadius)) / expandedRadius, position.blue, position.alpha,
                position.renderType), colorKey);
        // Only a ring with a hole gets the inner band, which runs from innerRadius - e (floored at
        // 0 by min) up to innerRadius. A ratio of 0 would make innerRadius 0 and divide by zero.
        if (position.green > 0.0f) {
            float innerRadius = position.red * position.green;
            buildVertices(bufferBuilder, new ColoredPosition(position.sprite, position.transform, position.x, position.y, position.z,
                    innerRadius, (innerRadius - Math.min(expandAmount, innerRadius)) / innerRadius, position.blue, position.alpha,
                    position.renderType), colorKey);
        }
        submitter.submit(new BufferedDrawCommand(colorPipeline, renderPipeline, bufferBuilder, sortKey, depth));
    }

}
