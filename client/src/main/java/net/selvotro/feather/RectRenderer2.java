/*
 * Turns placed rectangles into quads and submits them as buffered draw commands. Each submit call
 * takes a batch from the allocator, writes solid, four-corner gradient or outline vertices into
 * it, and queues a BufferedDrawCommand with the shared position-color buffer, the group and a z
 * value. Pipelines are derived from the glyph render type for each RenderLayer and cached, so
 * equal layers reuse one pipeline.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;

public class RectRenderer2 {

    private final ShaderProgramData buffer;
    /**
     * Array-backed map that looks up keys by a linear scan with RenderLayer.equals, so lookup cost
     * grows with the number of distinct layers.
     */
    private final Map<RenderLayer, RenderPipeline3> colorCache = new Object2ObjectArrayMap<>();

    public RectRenderer2(final LayoutManager pool) {
        final ShaderProgramKey shader = CoreShaders.getPositionColorShader();
        this.buffer = new ShaderProgramData(pool.getLayout(shader));
    }

    public void submit(final ItemSubmitter queue, final BatchBufferAllocator pool, final PlacedElement blit, final SolidColor color, final long group, final float z) {
        final RenderPipeline3 type = getColor(blit.key);
        // Four vertices hold the single quad that drawRect writes.
        final BatchBufferBuilder batch = pool.allocate("RectColorBuilder", type, 4);

        drawRect(batch, blit, color.color);
        queue.submit(new BufferedDrawCommand(type, buffer, batch, group, z));
    }

    public void submit(final ItemSubmitter queue, final BatchBufferAllocator pool, final PlacedElement blit, final HashKey colors, final long group, final float z) {
        final RenderPipeline3 type = getColor(blit.key);
        final BatchBufferBuilder batch = pool.allocate("RectColorBuilder", type, 4);

        drawRectGradient(batch, blit, colors);
        queue.submit(new BufferedDrawCommand(type, buffer, batch, group, z));
    }

    /**
     * Draws four border strips in one 16-vertex batch. The top and bottom strips span the width
     * plus both borders, so they cover the corners, and the side strips span only the height. For
     * x 10, y 20, width 100, height 50 and border 2: top at (8, 18) size 104x2, bottom at (8, 70),
     * left at (8, 20) size 2x50, right at (110, 20).
     */
    public void submitOutline(final ItemSubmitter queue, final BatchBufferAllocator pool, final PlacedElement blit, final SolidColor color, final float borderWidth, final long group, final float z) {
        // Vertex z sits 0.1 above the rectangle, while the command z is lowered by 0.01.
        final float zOffset = blit.z + 0.1F;
        final RenderPipeline3 type = getColor(blit.key);
        final BatchBufferBuilder batch = pool.allocate("RectColorBuilder", type, 16);

        drawRect(batch, new PlacedElement(blit.key, blit.transform, blit.x - borderWidth, blit.y - borderWidth, zOffset,
                blit.width + borderWidth * 2, borderWidth, null), color.color);

        drawRect(batch, new PlacedElement(blit.key, blit.transform, blit.x - borderWidth, blit.y + blit.height, zOffset,
                blit.width + borderWidth * 2, borderWidth, null), color.color);

        drawRect(batch, new PlacedElement(blit.key, blit.transform, blit.x - borderWidth, blit.y, zOffset,
                borderWidth, blit.height, null), color.color);

        drawRect(batch, new PlacedElement(blit.key, blit.transform, blit.x + blit.width, blit.y, zOffset,
                borderWidth, blit.height, null), color.color);

        queue.submit(new BufferedDrawCommand(type, buffer, batch, group, z - 0.01F));
    }

    /**
     * The buffer parameter shadows the shader buffer field and is the vertex sink. Color is set
     * once on the shared builder, then the corners go (x, y+h), (x+w, y+h), (x+w, y), (x, y).
     */
    public void drawRect(final class_287 buffer, final PlacedElement blit, final int color) {
        final VertexBuilder builder = DrawHelper.getBuffer();
        builder.colorPacked(color);
        builder.position(blit.transform, blit.x, blit.y + blit.height, blit.z).finish(buffer);
        builder.position(blit.transform, blit.x + blit.width, blit.y + blit.height, blit.z).finish(buffer);
        builder.position(blit.transform, blit.x + blit.width, blit.y, blit.z).finish(buffer);
        builder.position(blit.transform, blit.x, blit.y, blit.z).finish(buffer);
    }

    /**
     * Uses the same corner order as drawRect, with a color per corner: valueD, valueC, valueB,
     * valueA in that order, so valueA lands on (x, y).
     */
    public void drawRectGradient(final class_287 buffer, final PlacedElement blit, final HashKey color) {
        final VertexBuilder builder = DrawHelper.getBuffer();
        builder.position(blit.transform, blit.x, blit.y + blit.height, blit.z).colorPacked(color.valueD).finish(buffer);
        builder.position(blit.transform, blit.x + blit.width, blit.y + blit.height, blit.z).colorPacked(color.valueC).finish(buffer);
        builder.position(blit.transform, blit.x + blit.width, blit.y, blit.z).colorPacked(color.valueB).finish(buffer);
        builder.position(blit.transform, blit.x, blit.y, blit.z).colorPacked(color.valueA).finish(buffer);
    }

    public ShaderProgramData getBuffer() {
        return buffer;
    }

    public RenderPipeline3 getColor(final RenderLayer info) {
        return colorCache.computeIfAbsent(info, this::createColor);
    }

    /**
     * Starts from the glyph render type's builder and overrides the depth state, the blend state
     * and the per-channel color write mask from the layer.
     */
    private RenderPipeline3 createColor(final RenderLayer info) {
        return RenderTypes2.getGlyphType().toBuilder()
                .setDepthState(info.kind)
                .setBlendState(info.category)
                .setColorWriteMask(info.mode.red, info.mode.green, info.mode.blue, info.mode.alpha)
                .build();
    }
}
