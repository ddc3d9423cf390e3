package net.selvotro.feather;

import net.minecraft.class_287;

public class DrawHelper {
    /**
     * Every helper below writes through this one shared builder, so each vertex is positioned and
     * finished before the next one starts, and calls must not interleave.
     */
    static final VertexBuilder buffer = new VertexBuilder();

    /**
     * @return The shared vertex builder used by the quad helpers
     * @see VertexBuilder
     */
    public static VertexBuilder getBuffer() {
        return buffer;
    }

    /**
     * Passes val to the builder's light setter. getVertexCount reads the same stored value back
     * through getLight.
     */
    public static void setVertexMode(int val) {
        DrawHelper.buffer.light(val);
    }

    public static int getVertexCount() {
        return DrawHelper.getBuffer().getLight();
    }

    /**
     * Direct vertex buffer rendering utilities for GUI shapes.
     * 
     * Rectangle callers pass the corners in this order:
     * 1. Bottom-left
     * 2. Bottom-right  
     * 3. Top-right
     * 4. Top-left
     * 
     * Includes methods for:
     * - Simple colored quads
     * - UV-mapped quads
     * - Two-color gradient quads
     * - Gradient quads (per-vertex colors)
     * - Textured quads with normalization
     * 
     * @see VertexBuilder
     */
    public static class QuadDrawer {
        /**
         * Draws a textured quad with UV coordinates normalized by texture dimensions.
         * Converts pixel-based UV coords to normalized 0-1 range.
         * 
         * @param buffer The vertex consumer
         * @param x1 First vertex X
         * @param y1 First vertex Y
         * @param x2 Second vertex X
         * @param y2 Second vertex Y
         * @param x3 Third vertex X
         * @param y3 Third vertex Y
         * @param x4 Fourth vertex X
         * @param y4 Fourth vertex Y
         * @param z Z position
         * @param u Source U coordinate
         * @param v Source V coordinate
         * @param width Sprite width
         * @param height Sprite height
         * @param textureWidth Texture atlas width
         * @param textureHeight Texture atlas height
         * @param color Vertex color
         */
        public static void drawTexturedQuad(class_287 buffer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float z, float u, float v, int width, int height, float textureWidth, float textureHeight, int color) {
            // Pixel coordinates become 0-1 fractions of the texture. With u=16, v=32,
            // width=height=16 and a 256 texture, corner 1 gets (0.0625, 0.1875) and corner 3 gets
            // (0.125, 0.125). A zero texture size gives an infinite scale, not an exception.
            float uScale = 1.0F / textureWidth;
            float vScale = 1.0F / textureHeight;
            DrawHelper.buffer.colorPacked(color);
            // Corner 1 takes the sprite's bottom edge (v + height) and corner 4 its top edge (v),
            // matching the bottom-left-first corner order.
            DrawHelper.buffer.position(true, x1, y1, z).texture(u * uScale, (v + height) * vScale).finish(buffer);
            DrawHelper.buffer.position(true, x2, y2, z).texture((u + width) * uScale, (v + height) * vScale).finish(buffer);
            DrawHelper.buffer.position(true, x3, y3, z).texture((u + width) * uScale, v * vScale).finish(buffer);
            DrawHelper.buffer.position(true, x4, y4, z).texture(u * uScale, v * vScale).finish(buffer);
        }

        /**
         * Draws a textured quad with explicit UV mapping.
         * Allows custom coordinate mapping for atlas sprites.
         * 
         * @param buffer The vertex consumer
         * @param x1-y4 Quad corner coordinates
         * @param z Z position
         * @param uMin U start coordinate
         * @param vMin V start coordinate
         * @param uMax U end coordinate
         * @param vMax V end coordinate
         * @param color Vertex color
         */
        public static void drawUvQuad(class_287 buffer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float z, float uMin, float vMin, float uMax, float vMax, int color) {
            DrawHelper.buffer.colorPacked(color);
            // Corner 1 takes (uMin, vMax) and corner 3 takes (uMax, vMin), so vMin lands on the
            // top edge.
            DrawHelper.buffer.position(true, x1, y1, z).texture(uMin, vMax).finish(buffer);
            DrawHelper.buffer.position(true, x2, y2, z).texture(uMax, vMax).finish(buffer);
            DrawHelper.buffer.position(true, x3, y3, z).texture(uMax, vMin).finish(buffer);
            DrawHelper.buffer.position(true, x4, y4, z).texture(uMin, vMin).finish(buffer);
        }

        /**
         * Draws a solid colored quad.
         * 
         * @param buffer The vertex consumer
         * @param x1-y4 Quad corner coordinates
         * @param z Z position
         * @param color Quad color
         */
        public static void drawQuad(class_287 buffer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float z, int color) {
            DrawHelper.buffer.colorPacked(color);
            DrawHelper.buffer.position(true, x1, y1, z).finish(buffer);
            DrawHelper.buffer.position(true, x2, y2, z).finish(buffer);
            DrawHelper.buffer.position(true, x3, y3, z).finish(buffer);
            DrawHelper.buffer.position(true, x4, y4, z).finish(buffer);
        }

        /**
         * Draws a quad with a two-color gradient, starting at the fourth corner.
         * 
         * @param buffer The vertex consumer
         * @param x1-y4 Quad corner coordinates
         * @param z Z position
         * @param color1 Color of the fourth and first vertex
         * @param color2 Color of the second and third vertex
         */
        public static void drawQuadFlipped(class_287 buffer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float z, int color1, int color2) {
            DrawHelper.buffer.colorPacked(color1);
            // Emission starts at corner 4, then goes 1, 2, 3. For a rectangle, color1 runs down
            // the left edge and color2 down the right.
            DrawHelper.buffer.position(true, x4, y4, z).finish(buffer);
            DrawHelper.buffer.position(true, x1, y1, z).finish(buffer);
            DrawHelper.buffer.colorPacked(color2);
            DrawHelper.buffer.position(true, x2, y2, z).finish(buffer);
            DrawHelper.buffer.position(true, x3, y3, z).finish(buffer);
        }

        /**
         * Draws a quad with individual vertex colors for gradient effect.
         * 
         * @param buffer The vertex consumer
         * @param x1-y4 Quad corner coordinates
         * @param z Z position
         * @param color1 Color at corner 4
         * @param color2 Color at corner 3
         * @param color3 Color at corner 2
         * @param color4 Color at corner 1
         */
        public static void drawQuadVertexColors(class_287 buffer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float z, int color1, int color2, int color3, int color4) {
            // Colors are assigned in reverse. For a rectangle this puts color1 top-left, color2
            // top-right, color3 bottom-right and color4 bottom-left.
            DrawHelper.buffer.position(true, x1, y1, z).colorPacked(color4).finish(buffer);
            DrawHelper.buffer.position(true, x2, y2, z).colorPacked(color3).finish(buffer);
            DrawHelper.buffer.position(true, x3, y3, z).colorPacked(color2).finish(buffer);
            DrawHelper.buffer.position(true, x4, y4, z).colorPacked(color1).finish(buffer);
        }

        /**
         * Most flexible quad drawing method with all parameters.
         * Combines texture mapping with vertex color support.
         * 
         * @param buffer The vertex consumer
         * @param x1-y4 Quad corner coordinates
         * @param z Z position
         * @param u Source U coordinate
         * @param v Source V coordinate
         * @param width Sprite width
         * @param height Sprite height
         * @param textureWidth Texture atlas width
         * @param textureHeight Texture atlas height
         * @param color1 Color of the first and fourth vertex
         * @param color2 Color of the second and third vertex
         */
        public static void drawColoredTexturedQuad(class_287 buffer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float z, float u, float v, int width, int height, float textureWidth, float textureHeight, int color1, int color2) {
            float uScale = 1.0F / textureWidth;
            float vScale = 1.0F / textureHeight;
            // The shift binds tighter than the mask, and the mask drops the sign bits the
            // arithmetic shift copies down. For 0x80FF0000 this gives alpha 128, red 255, green 0
            // and blue 0.
            int alpha1 = color1 >> 24 & 255;
            int red1 = color1 >> 16 & 255;
            int green1 = color1 >> 8 & 255;
            int blue1 = color1 & 255;
            int alpha2 = color2 >> 24 & 255;
            int red2 = color2 >> 16 & 255;
            int green2 = color2 >> 8 & 255;
            int blue2 = color2 & 255;
            // Corners 1 and 4 use color1 and corners 2 and 3 use color2, which gives a
            // left-to-right blend on a rectangle. Texture coordinates follow drawTexturedQuad.
            DrawHelper.buffer.position(true, x1, y1, z).texture(u * uScale, (v + height) * vScale).color(red1, green1, blue1, alpha1).finish(buffer);
            DrawHelper.buffer.position(true, x2, y2, z).texture((u + width) * uScale, (v + height) * vScale).color(red2, green2, blue2, alpha2).finish(buffer);
            DrawHelper.buffer.position(true, x3, y3, z).texture((u + width) * uScale, v * vScale).color(red2, green2, blue2, alpha2).finish(buffer);
            DrawHelper.buffer.position(true, x4, y4, z).texture(u * uScale, v * vScale).color(red1, green1, blue1, alpha1).finish(buffer);
        }

        /**
         * Draws the filled part of a ring, one quad per segment, up to the given progress.
         */
        public static void drawCircleSegment(class_287 buffer, float x, float y, float z, int segments, float progress, float innerRadius, float width, int color) {
            // Each segment spans angle degrees centred on i * angle, so the first one starts half
            // a segment below zero. The count rounds up: progress 0.3 over 8 segments fills
            // ceil(2.4) = 3 segments, or 135 degrees. Zero or negative progress draws nothing, and
            // progress above 1 draws past a full ring.
            float angle = 360.0F / segments;
            int filledSegments = (int) Math.ceil(progress * segments);

            for (int i = 0; i < filledSegments; ++i) {
                // outerAngle is the segment's end angle and innerAngle is its start angle. The
                // radius alone picks the inner or outer edge.
                double outerAngle = Math.toRadians((i + 0.5) * angle);
                double innerAngle = Math.toRadians((i - 0.5) * angle);

                // The vertex order is inner-start, inner-end, outer-end, outer-start, which walks
                // the segment's outline once.
                DrawHelper.getBuffer().transformedPosition((float) (x + innerRadius * Math.cos(innerAngle)), (float) (y + innerRadius * Math.sin(innerAngle)), z).colorPacked(color).finish(buffer);
                DrawHelper.getBuffer().transformedPosition((float) (x + innerRadius * Math.cos(outerAngle)), (float) (y + innerRadius * Math.sin(outerAngle)), z).colorPacked(color).finish(buffer);
                DrawHelper.getBuffer().transformedPosition((float) (x + (innerRadius + width) * Math.cos(outerAngle)), (float) (y + (innerRadius + width) * Math.sin(outerAngle)), z).colorPacked(color).finish(buffer);
                DrawHelper.getBuffer().transformedPosition((float) (x + (innerRadius + width) * Math.cos(innerAngle)), (float) (y + (innerRadius + width) * Math.sin(innerAngle)), z).colorPacked(color).finish(buffer);
            }
        }

        /**
         * Draws a textured triangle fan (circle) centered at a point.
         * 
         * @param buffer The vertex consumer
         * @param centerX Center X
         * @param centerY Center Y
         * @param depth Z position
         * @param radius Circle radius
         * @param centerU Texture U at the center
         * @param centerV Texture V at the center
         * @param uvRadius Circle radius in texture coordinates
         * @param segments Number of triangles
         * @param color Fill color
         */
        public static void drawFan(class_287 buffer, float centerX, float centerY, float depth, float radius, float centerU, float centerV, float uvRadius, int segments, int color) {
            DrawHelper.buffer.colorPacked(color);

            // Each pass emits one whole triangle: the centre, the rim point at step i and the rim
            // point one step back. With 4 segments, triangle 0 uses angles 0 and -pi/2, and -pi/2
            // is the same rim point as 3pi/2, so the fan closes.
            for (int i = 0; i < segments; ++i) {
                DrawHelper.buffer.transformedPosition(centerX, centerY, depth).texture(centerU, centerV).finish(buffer);

                drawFanVertex(buffer, (float) (i * ((Math.PI * 2) / segments)), centerX, centerY, depth, radius, centerU, centerV, uvRadius);
                drawFanVertex(buffer, (float) ((i - 1) * ((Math.PI * 2) / segments)), centerX, centerY, depth, radius, centerU, centerV, uvRadius);
            }
        }

        private static void drawFanVertex(class_287 buffer, float angle, float centerX, float centerY, float depth, float radius, float centerU, float centerV, float uvRadius) {
            float cosAngle = (float) Math.cos(angle);
            float sinAngle = (float) Math.sin(angle);

            // The texture point circles (centerU, centerV) with the same cosine and sine as the
            // position, scaled by uvRadius instead of radius.
            DrawHelper.buffer.position(true, centerX + cosAngle * radius, centerY + sinAngle * radius, depth).texture(centerU + uvRadius * cosAngle, centerV + uvRadius * sinAngle).finish(buffer);
        }
    }

}
