/*
 * Writes quads, rings and circle fans into a class_287 buffer through one shared static
 * VertexBuilder. Each draw method sets position, optional texture coordinates and color on that
 * builder, then calls finish to write each vertex. Values such as the packed color stay on the
 * builder until they are changed. Because there is only one builder, light set by bindTexture and
 * color set by any method carry over into later calls. The ring and circle methods derive their
 * vertex counts from their segment arguments.
 */
package net.selvotro.feather;

import net.minecraft.class_287;

public class VertexEmitter {

    /**
     * One instance shared by every method here and by any caller of getBuilder.
     */
    static final VertexBuilder builder = new VertexBuilder();

    public static VertexBuilder getBuilder() {
        return builder;
    }

    /**
     * Stores the argument as the builder's light value, and getCurrentId reads that same value
     * back.
     */
    public static void bindTexture(int light) {
        builder.light(light);
    }

    public static int getCurrentId() {
        return getBuilder().getLight();
    }

    public static class QuadRenderer {

        public static void drawTexturedQuad(
            final class_287 _buffer,
            final float x1, final float y1,
            final float x2, final float y2,
            final float x3, final float y3,
            final float x4, final float y4,
            final float z, final float u, final float v,
            final int drawWidth, final int drawHeight,
            final float textureSheetWidth, final float textureSheetHeight,
            final int color
        ) {
            // The reciprocals turn pixel offsets into normalized UVs. With a 256-wide sheet, u 16
            // and drawWidth 32 give U from 0.0625 to 0.1875. A zero sheet size makes them
            // infinite.
            float f = 1.0f / textureSheetWidth;
            float g = 1.0f / textureSheetHeight;

            // Set once, this color applies to all four vertices below.
            builder.colorPacked(color);

            // Vertex 1 takes the bottom-left texel corner (u, v+height), and the corners then run
            // bottom-right, top-right and top-left for vertices 2 to 4.
            builder.position(true, x1, y1, z).texture(u * f, (v + drawHeight) * g).finish(_buffer);
            builder.position(true, x2, y2, z).texture((u + drawWidth) * f, (v + drawHeight) * g).finish(_buffer);
            builder.position(true, x3, y3, z).texture((u + drawWidth) * f, v * g).finish(_buffer);
            builder.position(true, x4, y4, z).texture(u * f, v * g).finish(_buffer);
        }

        public static void drawUvQuad(
            final class_287 _buffer,
            final float x1, final float y1,
            final float x2, final float y2,
            final float x3, final float y3,
            final float x4, final float y4,
            final float z,
            final float minU, final float minV,
            final float maxU, final float maxV,
            final int color
        ) {
            builder.colorPacked(color);

            // Same corner mapping as drawTexturedQuad, but the caller passes UVs that are already
            // normalized.
            builder.position(true, x1, y1, z).texture(minU, maxV).finish(_buffer);
            builder.position(true, x2, y2, z).texture(maxU, maxV).finish(_buffer);
            builder.position(true, x3, y3, z).texture(maxU, minV).finish(_buffer);
            builder.position(true, x4, y4, z).texture(minU, minV).finish(_buffer);
        }

        public static void drawColoredQuad(
            final class_287 _buffer,
            final float x1, final float y1,
            final float x2, final float y2,
            final float x3, final float y3,
            final float x4, final float y4,
            final float z,
            final int color
        ) {
            builder.colorPacked(color);

            // Only position is set here; color comes from the colorPacked call above, and no
            // texture coordinate is written.
            builder.position(true, x1, y1, z).finish(_buffer);
            builder.position(true, x2, y2, z).finish(_buffer);
            builder.position(true, x3, y3, z).finish(_buffer);
            builder.position(true, x4, y4, z).finish(_buffer);
        }

        public static void drawTwoColorQuad(
            final class_287 _buffer,
            final float x1, final float y1,
            final float x2, final float y2,
            final float x3, final float y3,
            final float x4, final float y4,
            final float z,
            final int color1, final int color2
        ) {
            // Starting at vertex 4 keeps the cyclic order 4, 1, 2, 3, so edge 4-1 gets color1 and
            // edge 2-3 gets color2, and the colors blend across the quad.
            builder.colorPacked(color1);

            builder.position(true, x4, y4, z).finish(_buffer);
            builder.position(true, x1, y1, z).finish(_buffer);

            builder.colorPacked(color2);

            builder.position(true, x2, y2, z).finish(_buffer);
            builder.position(true, x3, y3, z).finish(_buffer);
        }

        /**
         * Parameters are declared from color4 down to color1, yet vertex N takes colorN, so the
         * first color argument ends up on vertex 4.
         */
        public static void drawGradientQuad(
            final class_287 _buffer,
            final float x1, final float y1,
            final float x2, final float y2,
            final float x3, final float y3,
            final float x4, final float y4,
            final float z,
            final int color4, final int color3, final int color2, final int color1
        ) {
            builder.position(true, x1, y1, z).colorPacked(color1).finish(_buffer);
            builder.position(true, x2, y2, z).colorPacked(color2).finish(_buffer);
            builder.position(true, x3, y3, z).colorPacked(color3).finish(_buffer);
            builder.position(true, x4, y4, z).colorPacked(color4).finish(_buffer);
        }

        public static void drawTexturedColorQuad(
            final class_287 _buffer,
            final float x1, final float y1,
            final float x2, final float y2,
            final float x3, final float y3,
            final float x4, final float y4,
            final float z,
            final float u, final float v,
            final int drawWidth, final int drawHeight,
            final float textureSheetWidth, final float textureSheetHeight,
            final int color1, final int color2
        ) {
            float f = 1.0f / textureSheetWidth;
            float g = 1.0f / textureSheetHeight;

            // Unpacks the ARGB bytes, so 0x80FF0000 gives a 128, r 255, g 0 and b 0.
            final int a = color1 >> 24 & 0xff;
            final int r = color1 >> 16 & 0xff;
            final int g1 = color1 >> 8 & 0xff;
            final int b = color1 & 0xff;
            final int a2 = color2 >> 24 & 0xff;
            final int r2 = color2 >> 16 & 0xff;
            final int g2 = color2 >> 8 & 0xff;
            final int b2 = color2 & 0xff;

            // Vertices 1 and 4 take color1, and vertices 2 and 3 take color2, so the color shifts
            // along U like a horizontal gradient.
            builder.position(true, x1, y1, z).texture(u * f, (v + drawHeight) * g).color(r, g1, b, a).finish(_buffer);
            builder.position(true, x2, y2, z).texture((u + drawWidth) * f, (v + drawHeight) * g).color(r2, g2, b2, a2).finish(_buffer);
            builder.position(true, x3, y3, z).texture((u + drawWidth) * f, v * g).color(r2, g2, b2, a2).finish(_buffer);
            builder.position(true, x4, y4, z).texture(u * f, v * g).color(r, g1, b, a).finish(_buffer);
        }

        public static void drawRing(
            final class_287 _buffer,
            final float centerX, final float centerY,
            final float depth,
            final int segments,
            final float percent,
            final float radius, final float thickness,
            final int colorInt
        ) {
            // Compute step as float
            final float step = 360f / segments;
            // stop is the number of segments drawn. With 36 segments and percent 0.5, step is 10
            // and stop is 18. Percent 0 or zero segments draws nothing, and percent above 1 keeps
            // going past a full turn and overlaps.
            final int stop = (int) Math.ceil(percent * segments);

            // Each iteration writes one four-vertex quad: inner at angle2, inner at angle1, outer
            // at angle1, outer at angle2. The outer radius is radius plus thickness.
            for (int i = 0; i < stop; i++) {
                // Precompute the two halves of the segment
                double angle1 = Math.toRadians((i + 0.5) * step);
                // Segment i spans (i-0.5)*step to (i+0.5)*step, so the arc starts half a step
                // before 0; with step 10, the first segment covers -5 to 5 degrees.
                double angle2 = Math.toRadians((i - 0.5) * step);

                // Inner vertices
                VertexEmitter.getBuilder()
                    .transformedPosition(
                        (float) (centerX + radius * Math.cos(angle2)),
                        (float) (centerY + radius * Math.sin(angle2)),
                        depth
                    )
                    .colorPacked(colorInt)
                    .finish(_buffer);

                VertexEmitter.getBuilder()
                    .transformedPosition(
                        (float) (centerX + radius * Math.cos(angle1)),
                        (float) (centerY + radius * Math.sin(angle1)),
                        depth
                    )
                    .colorPacked(colorInt)
                    .finish(_buffer);

                // Outer vertices
                VertexEmitter.getBuilder()
                    .transformedPosition(
                        (float) (centerX + (radius + thickness) * Math.cos(angle1)),
                        (float) (centerY + (radius + thickness) * Math.sin(angle1)),
                        depth
                    )
                    .colorPacked(colorInt)
                    .finish(_buffer);

                VertexEmitter.getBuilder()
                    .transformedPosition(
                        (float) (centerX + (radius + thickness) * Math.cos(angle2)),
                        (float) (centerY + (radius + thickness) * Math.sin(angle2)),
                        depth
                    )
                    .colorPacked(colorInt)
                    .finish(_buffer);
            }
        }

        public static void drawCircle(
            final class_287 _buffer,
            final float centerX, final float centerY, final float depth,
            final float size,
            final float u, final float v, final float umgx,
            final int count,
            final int color
        ) {
            // Color is set once for every vertex of the fan.
            builder.colorPacked(color);

            // Each iteration writes three vertices: the center, the rim point at i and the rim
            // point at i-1. So count slices yield 3*count vertices, and count 0 writes nothing.
            for (int i = 0; i < count; ++i) {
                builder.transformedPosition(centerX, centerY, depth).texture(u, v).finish(_buffer);
                emitCircleVertex(
                    _buffer,
                    (float) (i * (Math.PI * 2 / count)),
                    centerX, centerY, depth,
                    size,
                    u, v, umgx
                );
                // For i 0 the angle is negative and lands on the same rim point as the last slice,
                // which closes the circle; with count 4 it is -pi/2, the same point as 3pi/2.
                emitCircleVertex(
                    _buffer,
                    (float) ((i - 1) * (Math.PI * 2 / count)),
                    centerX, centerY, depth,
                    size,
                    u, v, umgx
                );
            }
        }

        private static void emitCircleVertex(
            final class_287 _buffer,
            final float angle,
            final float centerX, final float centerY,
            final float depth,
            final float size,
            final float u, final float v,
            final float umgx
        ) {
            final float x2 = (float) Math.cos(angle);
            final float y2 = (float) Math.sin(angle);

            // The rim UV moves away from the center (u, v) by umgx times the unit direction, so
            // umgx is the radius in texture space and size is the radius in position space.
            builder.position(true, centerX + x2 * size, centerY + y2 * size, depth).texture(u + umgx * x2, v + umgx * y2).finish(_buffer);
        }
    }

}
