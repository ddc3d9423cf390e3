/*
 * Emits the vertices for the border of a rounded rectangle. The border is made of four
 * quarter-circle arcs, each split into SEGMENTS quads, plus four straight edge quads, all in one
 * color at a slightly raised z. draw allocates a buffer sized for exactly one outline and fills it
 * through buildOutline. It then issues the draw through the render backend, using the color-rect
 * renderer's pipeline and quad buffer. buildOutline can also be called alone to append to a
 * caller's buffer, and it checks afterwards that the vertex count matched VERTICES_PER_OUTLINE.
 */
package net.selvotro.feather;

import net.minecraft.class_287;

/**
 * Builder for outlined (but not filled) rectangles with rounded corners.
 *
 */
public class OutlineRectRenderer {

    private static final FeatherAssert LOGGER = Assertions.forName("OutlineRectBuilder");

    private static final int SEGMENTS = 10;

    /**
     * Pulls the border 0.2 units inward so it overlaps the rectangle's edge; the arcs and the
     * straight edges both apply it, so they line up.
     */
    private static final float OUTLINE_OFFSET = -0.2f;

    /** Vertices emitted per outline. */
    public static final int VERTICES_PER_OUTLINE = (SEGMENTS + 1) * 2 * 4 * 2;

    private final ColorRectRenderer rectBuilder;

    public OutlineRectRenderer(ColorRectRenderer colorRectBuilder) {
        this.rectBuilder = colorRectBuilder;
    }

    public void draw(RenderBackend cmdList, LinearBufferPool bufferPool, RoundedRect data) {
        drawBatched(cmdList, bufferPool, data);
    }

    private void drawBatched(RenderBackend cmdList, LinearBufferPool bufferPool, RoundedRect data) {
        RenderPipeline3 pipeline = rectBuilder.getPipeline(data.guiState);

        // The allocation requests exactly VERTICES_PER_OUTLINE, which the check at the end of
        // buildOutline guards.
        class_287 builder = bufferPool.allocate("OutlineRectBatcher", pipeline, VERTICES_PER_OUTLINE);

        buildOutline(builder, data);

        ShaderProgramData programData = rectBuilder.getQuadBuffer();

        cmdList.setShader(pipeline);
        cmdList.bindRenderState(programData);
        cmdList.drawBuffer(builder);
    }

    /**
     * Appends the outline to a shared BufferBuilder without draw calls.
     */
    public void buildOutline(class_287 builder, RoundedRect data) {
        // field_1554 is read before and after to count only what this call appended, so the check
        // also works on a shared, partly filled builder.
        int verticesBefore = builder.field_1554;

        int color = ColorUtil.multiplyAlpha(data.brush.color, data.opacity);
        float cornerRadius = data.cornerRadius;
        float borderThickness = data.borderThickness;

        // Corner arcs
        // Top-left
        addCornerArc(builder, data.transform, (float) Math.PI, data.offsetX + cornerRadius, data.offsetY + cornerRadius, data.offsetZ + 0.1f, cornerRadius,
                borderThickness, color);

        // Top-right
        addCornerArc(builder, data.transform, (float) -Math.PI / 2, data.offsetX + data.width - cornerRadius, data.offsetY + cornerRadius,
                data.offsetZ + 0.1f, cornerRadius, borderThickness, color);

        // Bottom-right
        addCornerArc(builder, data.transform, 0, data.offsetX + data.width - cornerRadius, data.offsetY + data.height - cornerRadius, data.offsetZ + 0.1f,
                cornerRadius, borderThickness, color);

        // Bottom-left
        addCornerArc(builder, data.transform, (float) Math.PI / 2, data.offsetX + cornerRadius, data.offsetY + data.height - cornerRadius,
                data.offsetZ + 0.1f, cornerRadius, borderThickness, color);

        // Edges
        // Top edge
        rectBuilder.fillQuad(builder,
                new ColorRectangle(null, data.transform, data.offsetX + cornerRadius, data.offsetY - borderThickness - OUTLINE_OFFSET,
                        data.offsetZ + 0.1f, data.width - 2 * cornerRadius, borderThickness, null),
                color);

        // Bottom edge
        rectBuilder.fillQuad(builder, new ColorRectangle(null, data.transform, data.offsetX + cornerRadius,
                data.offsetY + data.height + OUTLINE_OFFSET, data.offsetZ + 0.1f, data.width - 2 * cornerRadius, borderThickness, null), color);

        // Left edge
        rectBuilder.fillQuad(builder, new ColorRectangle(null, data.transform, data.offsetX - borderThickness - OUTLINE_OFFSET,
                data.offsetY + cornerRadius, data.offsetZ + 0.1f, borderThickness, data.height - 2 * cornerRadius, null), color);

        // Right edge
        rectBuilder.fillQuad(builder, new ColorRectangle(null, data.transform, data.offsetX + data.width + OUTLINE_OFFSET, data.offsetY + cornerRadius,
                data.offsetZ + 0.1f, borderThickness, data.height - 2 * cornerRadius, null), color);

        int emitted = builder.field_1554 - verticesBefore;
        // A mismatch is reported with both counts.
        if (emitted != VERTICES_PER_OUTLINE) {
            LOGGER.fail("buildOutline emitted {} vertices, VERTICES_PER_OUTLINE is {}", emitted, VERTICES_PER_OUTLINE);
        }
    }

    private void addCornerArc(class_287 builder, Transform matrix, float startAngle, float posX, float posY, float posZ,
                              float cornerRadius, float outlineThickness, int color) {

        // Each call sweeps a quarter turn from startAngle. With y growing downwards, the callers'
        // starts π, -π/2, 0 and π/2 cover the top-left, top-right, bottom-right and bottom-left
        // corners.
        float currentAngle = startAngle;
        // π/2 / 10 = π/20, i.e. 9 degrees per segment.
        float segmentAngle = (float) Math.PI / 2 / SEGMENTS;

        // Outer radius of the band. With cornerRadius 4 and thickness 1, the band runs from 3.8 to
        // 4.8 from the corner center, which matches the top edge spanning offsetY - 0.8 to offsetY
        // + 0.2.
        float displacement = outlineThickness + cornerRadius + OUTLINE_OFFSET;

        for (int ind = 0; ind < SEGMENTS; ind++) {
            float nextAngle = currentAngle + segmentAngle;

            // Outer vertex 1
            float vecX = (float) Math.cos(currentAngle);
            float vecY = (float) Math.sin(currentAngle);

            float x = posX + (vecX * displacement);
            float y = posY + (vecY * displacement);

            // The inner vertex lies one thickness back toward the center along the same direction.
            float x1 = x + (-vecX * outlineThickness);
            float y1 = y + (-vecY * outlineThickness);

            // Outer vertex 2
            float vecX1 = (float) Math.cos(nextAngle);
            float vecY1 = (float) Math.sin(nextAngle);

            float x2 = posX + (vecX1 * displacement);
            float y2 = posY + (vecY1 * displacement);

            float x3 = x2 + (-vecX1 * outlineThickness);
            float y3 = y2 + (-vecY1 * outlineThickness);

            VertexData vertex = RenderHelper.getRenderer();
            // Vertices go inner-current, inner-next, outer-next, outer-current, tracing the
            // segment's quad around its perimeter with one color.
            vertex.setColorArgb(color);

            // Inner vertices
            vertex.setPositionGui(matrix, x1, y1, posZ).finishVertex(builder);
            vertex.setPositionGui(matrix, x3, y3, posZ).finishVertex(builder);

            // Outer vertices
            vertex.setPositionGui(matrix, x2, y2, posZ).finishVertex(builder);
            vertex.setPositionGui(matrix, x, y, posZ).finishVertex(builder);

            currentAngle += segmentAngle;
        }
    }
}
