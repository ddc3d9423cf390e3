/*
 * Emits quads, ring segments and circle wedges into a class_287 buffer through one shared static
 * VertexData. Each vertex's GUI position is transformed by the given Transform. For each vertex,
 * every drawing method sets the position, any texture coordinates and the colour on that shared
 * object and then calls finishVertex. A colour set once with setColorArgb is reused for the
 * following vertices until it is set again. Because all callers share this one object, drawing
 * relies on a single caller at a time. The lightmap accessors read and write the same object.
 */
package net.selvotro.feather;

import net.minecraft.class_287;

public class RenderHelper {

    /**
     * Shared by every ShapeDrawer method and by the lightmap accessors; package-private, so code
     * in the same package can reach it directly.
     */
    static final VertexData renderer = new VertexData();

    public static VertexData getRenderer() {
        return renderer;
    }

    public static void setLightmap(int lightmap) {
        renderer.setLight(lightmap);
    }

    public static int getLightmap() {
        return getRenderer().getLight();
    }

    public static class ShapeDrawer {

        /**
         * Maps the texel rectangle u..u+uWidth by v..v+vHeight into normalised coordinates by
         * dividing by the tile size; for example u 16, uWidth 16 and tileWidth 64 give U from 0.25
         * to 0.5. The first and last vertices take u and the middle two take u+uWidth; the first
         * two take the v+vHeight row and the last two the v row.
         */
        public static void drawTiledTexture(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float x1,
                float y1,
                float x2,
                float y2,
                float x3,
                float y3,
                float z,
                float u,
                float v,
                int uWidth,
                int vHeight,
                float tileWidth,
                float tileHeight,
                int argb) {
            // Reciprocals let each coordinate be multiplied instead of divided; a tile size of 0
            // gives infinite coordinates.
            float f = 1.0F / tileWidth;
            float f1 = 1.0F / tileHeight;

            renderer.setColorArgb(argb);

            renderer.setPositionGui(transform, x, y, z).setUv(u * f, (v + (float) vHeight) * f1).finishVertex(stream);
            renderer.setPositionGui(transform, x1, y1, z)
                    .setUv((u + (float) uWidth) * f, (v + (float) vHeight) * f1)
                    .finishVertex(stream);
            renderer.setPositionGui(transform, x2, y2, z)
                    .setUv((u + (float) uWidth) * f, v * f1)
                    .finishVertex(stream);
            renderer.setPositionGui(transform, x3, y3, z).setUv(u * f, v * f1).finishVertex(stream);
        }

        /**
         * Same corner order as drawTiledTexture, but with coordinates already normalised: the
         * vertices get (u0,v1), (u1,v1), (u1,v0) and (u0,v0) in turn.
         */
        public static void drawTexturedQuad(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float x1,
                float y1,
                float x2,
                float y2,
                float x3,
                float y3,
                float z,
                float u0,
                float v0,
                float u1,
                float v1,
                int argb) {

            renderer.setColorArgb(argb);
            renderer.setPositionGui(transform, x, y, z).setUv(u0, v1).finishVertex(stream);
            renderer.setPositionGui(transform, x1, y1, z).setUv(u1, v1).finishVertex(stream);
            renderer.setPositionGui(transform, x2, y2, z).setUv(u1, v0).finishVertex(stream);
            renderer.setPositionGui(transform, x3, y3, z).setUv(u0, v0).finishVertex(stream);
        }

        /**
         * One colour, set before the first vertex, is used for all four corners, and no texture
         * coordinates are written.
         */
        public static void drawColoredQuad(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float x1,
                float y1,
                float x2,
                float y2,
                float x3,
                float y3,
                float z,
                int argb
        ) {
            renderer.setColorArgb(argb);
            renderer.setPositionGui(transform, x, y, z).finishVertex(stream);
            renderer.setPositionGui(transform, x1, y1, z).finishVertex(stream);
            renderer.setPositionGui(transform, x2, y2, z).finishVertex(stream);
            renderer.setPositionGui(transform, x3, y3, z).finishVertex(stream);
        }

        /**
         * Starts from corner (x3,y3), so (x3,y3) and (x,y) take argb1 and (x1,y1) and (x2,y2) take
         * argb2, giving a gradient from one edge to the opposite edge.
         */
        public static void drawGradientQuad(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float x1,
                float y1,
                float x2,
                float y2,
                float x3,
                float y3,
                float z,
                int argb1,
                int argb2) {

            renderer.setColorArgb(argb1);
            renderer.setPositionGui(transform, x3, y3, z).finishVertex(stream);
            renderer.setPositionGui(transform, x, y, z).finishVertex(stream);
            // Switching the colour between the second and third vertices is what forms the
            // gradient.
            renderer.setColorArgb(argb2);
            renderer.setPositionGui(transform, x1, y1, z).finishVertex(stream);
            renderer.setPositionGui(transform, x2, y2, z).finishVertex(stream);
        }

        /**
         * Colours pair with corners in reverse order: (x,y) gets argb3, (x1,y1) gets argb2,
         * (x2,y2) gets argb1 and (x3,y3) gets argb.
         */
        public static void drawCornerColoredQuad(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float x1,
                float y1,
                float x2,
                float y2,
                float x3,
                float y3,
                float z,
                int argb,
                int argb1,
                int argb2,
                int argb3) {
            renderer.setPositionGui(transform, x, y, z).setColorArgb(argb3).finishVertex(stream);
            renderer.setPositionGui(transform, x1, y1, z).setColorArgb(argb2).finishVertex(stream);
            renderer.setPositionGui(transform, x2, y2, z).setColorArgb(argb1).finishVertex(stream);
            renderer.setPositionGui(transform, x3, y3, z).setColorArgb(argb).finishVertex(stream);
        }

        /**
         * Maps texture coordinates as drawTiledTexture does and adds per-vertex colour: (x,y) and
         * (x3,y3) get argb1, and (x1,y1) and (x2,y2) get argb2, so the gradient runs between the u
         * side and the u+uWidth side.
         */
        public static void drawTexturedGradientQuad(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float x1,
                float y1,
                float x2,
                float y2,
                float x3,
                float y3,
                float z,
                float u,
                float v,
                int uWidth,
                int vHeight,
                float tileWidth,
                float tileHeight,
                int argb1,
                int argb2) {
            float u1 = 1.0F / tileWidth;
            float v1 = 1.0F / tileHeight;

            // The & 0xFF after >> 24 drops the sign bits that the arithmetic shift copies in when
            // alpha is 128 or more; for example 0x80FF0000 gives a = 128, not -128.
            int a = argb1 >> 24 & 0xFF;
            int r = argb1 >> 16 & 0xFF;
            int g = argb1 >> 8 & 0xFF;
            int b = argb1 & 0xFF;

            int a2 = argb2 >> 24 & 0xFF;
            int r2 = argb2 >> 16 & 0xFF;
            int g2 = argb2 >> 8 & 0xFF;
            int b2 = argb2 & 0xFF;

            renderer.setPositionGui(transform, x, y, z)
                    .setUv(u * u1, (v + (float) vHeight) * v1)
                    .setColor(r, g, b, a)
                    .finishVertex(stream);

            renderer.setPositionGui(transform, x1, y1, z)
                    .setUv((u + (float) uWidth) * u1, (v + (float) vHeight) * v1)
                    .setColor(r2, g2, b2, a2)
                    .finishVertex(stream);

            renderer.setPositionGui(transform, x2, y2, z)
                    .setUv((u + (float) uWidth) * u1, v * v1)
                    .setColor(r2, g2, b2, a2)
                    .finishVertex(stream);
            renderer.setPositionGui(transform, x3, y3, z)
                    .setUv(u * u1, v * v1)
                    .setColor(r, g, b, a)
                    .finishVertex(stream);
        }

        /**
         * Draws a ring between radius and radius+thickness as one four-vertex quad per segment,
         * each segment dAngle degrees wide.
         */
        public static void drawArc(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float z,
                int steps,
                float amount,
                float radius,
                float thickness,
                int argb) {
            // Angles are in degrees here and converted to radians for each vertex; for example
            // steps 36 gives 10 degrees per segment.
            float dAngle = 360.0F / steps;

            // amount is the fraction of a full turn, rounded up to whole segments: amount 0.26
            // with 36 steps gives ceil(9.36) = 10 segments, or 100 degrees. Amount 0 draws
            // nothing, and amount above 1 gives more segments than steps, so they overlap.
            int i = (int) Math.ceil(amount * steps);
            for (int k = 0; k < i; k++) {
                // Segment k spans (k-0.5)*dAngle to (k+0.5)*dAngle, so the first segment is
                // centred on angle 0 and starts half a segment before it.
                double ang = Math.toRadians((k + 0.5) * dAngle);
                double ang2 = Math.toRadians((k - 0.5) * dAngle);
                // The vertex order inner-start, inner-end, outer-end, outer-start walks round the
                // quad without crossing itself.
                RenderHelper.getRenderer()
                        .setPositionGui(
                                transform,
                                (float) (x + radius * Math.cos(ang2)),
                                (float) (y + radius * Math.sin(ang2)),
                                z)
                        .setColorArgb(argb)
                        .finishVertex(stream);
                RenderHelper.getRenderer()
                        .setPositionGui(
                                transform,
                                (float) (x + radius * Math.cos(ang)),
                                (float) (y + radius * Math.sin(ang)),
                                z)
                        .setColorArgb(argb)
                        .finishVertex(stream);
                RenderHelper.getRenderer()
                        .setPositionGui(
                                transform,
                                (float) (x + (radius + thickness) * Math.cos(ang)),
                                (float) (y + (radius + thickness) * Math.sin(ang)),
                                z)
                        .setColorArgb(argb)
                        .finishVertex(stream);
                RenderHelper.getRenderer()
                        .setPositionGui(
                                transform,
                                (float) (x + (radius + thickness) * Math.cos(ang2)),
                                (float) (y + (radius + thickness) * Math.sin(ang2)),
                                z)
                        .setColorArgb(argb)
                        .finishVertex(stream);
            }
        }

        /**
         * Fills a disc with points wedges of three vertices each, the centre and two rim points;
         * the texture is sampled on a circle of radius tr around (tu,tv).
         */
        public static void drawTexturedCircle(
                class_287 stream,
                Transform transform,
                float x,
                float y,
                float z,
                float radius,
                float tu,
                float tv,
                float tr,
                int points,
                int argb) {

            renderer.setColorArgb(argb);

            for (int ind = 0; ind < points; ind++) {
                // The centre vertex is given the transform, like the rim vertices.
                renderer.setPositionGui(transform, x, y, z).setUv(tu, tv).finishVertex(stream);
                // The rim points sit at steps ind and ind-1; for ind 0 the second is at
                // -2*pi/points, the same point as the last step, so the wedges close the circle.
                // With points 0 the loop never runs, so the division by points is never reached.
                emitCircleVertex(stream, transform, (float) (ind * (Math.PI * 2 / points)), x, y, z, radius, tu, tv, tr);
                emitCircleVertex(stream, transform, (float) ((ind - 1) * (Math.PI * 2 / points)), x, y, z, radius, tu, tv, tr);
            }
        }

        /**
         * Places a vertex at angle rad (radians) on the screen circle and its texture coordinate
         * at the same angle on the texture circle; for example rad 0, radius 10 and tr 0.5 give
         * position (x+10, y) and UV (tu+0.5, tv).
         */
        private static void emitCircleVertex(
                class_287 stream,
                Transform transform,
                float rad,
                float x,
                float y,
                float z,
                float radius,
                float tu,
                float tv,
                float tr) {
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            // x and y now hold the rim point; the caller's centre values are not affected.
            x = x + cos * radius;
            y = y + sin * radius;

            float u = tr * cos;
            float v = tr * sin;
            u = tu + u;
            v = tv + v;
            renderer.setPositionGui(transform, x, y, z).setUv(u, v).finishVertex(stream);
        }
    }
}
