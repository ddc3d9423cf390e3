/*
 * Turns an axis-aligned box into vertices appended to the given class_287 buffer, either as filled
 * quads or as outline segments. drawBoxFaces and drawOutline narrow the box's double coordinates
 * to floats and pass them to drawFaces and drawOutlineBox. Those emit vertices through drawVertex,
 * which gives position and colour only, or drawLine, which also gives a normal and uses
 * transformedPosition. The class keeps no state, so each call only adds vertices to whatever
 * buffer the caller supplies. Only the outline path reads the config, and only for outlineMode.
 */
package net.selvotro.feather;

import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_287;

public class OverlayRenderer {

    /**
     * Emits two vertices per segment. Both carry the same normal, the unit direction from start to
     * end, so the two ends agree.
     */
    static void drawLine(class_287 vertex, class_243 start, class_243 end, int r, int g, int b, int a) {
        // The direction is computed once, before either vertex is written, so that both ends of
        // the segment use the same normal.
        class_243 direction = ShapeHelper.unitDirection(start, end);
        // The start vertex is emitted before the end vertex, so consecutive pairs in the buffer
        // form the segments. The double coordinates are narrowed to float here.
        DrawHelper.getBuffer()
            .transformedPosition((float)start.field_1352, (float)start.field_1351, (float)start.field_1350)
            .color(r, g, b, a)
            .normal(true, (float)direction.field_1352, (float)direction.field_1351, (float)direction.field_1350)
            .finish(vertex);

        DrawHelper.getBuffer()
            .transformedPosition((float)end.field_1352, (float)end.field_1351, (float)end.field_1350)
            .color(r, g, b, a)
            .normal(true, (float)direction.field_1352, (float)direction.field_1351, (float)direction.field_1350)
            .finish(vertex);
    }
    /**
     * Fill vertices carry no normal, unlike the line vertices in drawLine, and use position(true,
     * ...) instead of transformedPosition.
     */
    private static void drawVertex(class_287 vertex, float x, float y, float z, int r, int g, int b, int a) {
        DrawHelper.getBuffer().position(true, x, y, z).color(r, g, b, a).finish(vertex);
    }

    /**
     * Box fields map to the drawFaces parameters: field_1323 minX, field_1322 minY, field_1321
     * minZ, field_1320 maxX, field_1325 maxY, field_1324 maxZ.
     */
    static void drawBoxFaces(class_287 vertex, class_238 box, class_2350 side, class_2350 cullFace, int r, int g, int b, int a) {
        // The narrowing to float happens once, here, so that drawFaces works only on floats.
        drawFaces(vertex, side, cullFace, (float) box.field_1323, (float) box.field_1322, (float) box.field_1321, (float) box.field_1320, (float) box.field_1325, (float) box.field_1324, r, g, b, a);
    }
    // Skips the culled face; when a side is given, only that face is drawn.
    static void drawFaces(class_287 vertex, class_2350 side, class_2350 cullFace, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int r, int g, int b, int a) {
        // Each face emits exactly four vertices, one quad. If side equals cullFace, nothing is
        // emitted at all. With both null, all six faces give 24 vertices.
        if (cullFace != class_2350.field_11039 && (side == null || side == class_2350.field_11039)) {
            // This is the quad at minX, which is guarded by field_11039. The four corners run
            // around the face's perimeter: (minY,minZ), (minY,maxZ), (maxY,maxZ), (maxY,minZ).
            // Reordering any two of them would give a crossed quad rather than a rectangle, and
            // the same holds for every face below.
            drawVertex(vertex, minX, minY, minZ, r, g, b, a);
            drawVertex(vertex, minX, minY, maxZ, r, g, b, a);
            drawVertex(vertex, minX, maxY, maxZ, r, g, b, a);
            drawVertex(vertex, minX, maxY, minZ, r, g, b, a);
        }

        // This is the face at maxX.
        if (cullFace != class_2350.field_11034 && (side == null || side == class_2350.field_11034)) {
            drawVertex(vertex, maxX, minY, maxZ, r, g, b, a);
            drawVertex(vertex, maxX, minY, minZ, r, g, b, a);
            drawVertex(vertex, maxX, maxY, minZ, r, g, b, a);
            drawVertex(vertex, maxX, maxY, maxZ, r, g, b, a);
        }

        // This is the face at maxZ.
        if (cullFace != class_2350.field_11035 && (side == null || side == class_2350.field_11035)) {
            drawVertex(vertex, minX, maxY, maxZ, r, g, b, a);
            drawVertex(vertex, minX, minY, maxZ, r, g, b, a);
            drawVertex(vertex, maxX, minY, maxZ, r, g, b, a);
            drawVertex(vertex, maxX, maxY, maxZ, r, g, b, a);
        }

        // This is the face at minZ.
        if (cullFace != class_2350.field_11043 && (side == null || side == class_2350.field_11043)) {
            drawVertex(vertex, maxX, maxY, minZ, r, g, b, a);
            drawVertex(vertex, maxX, minY, minZ, r, g, b, a);
            drawVertex(vertex, minX, minY, minZ, r, g, b, a);
            drawVertex(vertex, minX, maxY, minZ, r, g, b, a);
        }

        // This is the face at minY.
        if (cullFace != class_2350.field_11033 && (side == null || side == class_2350.field_11033)) {
            drawVertex(vertex, minX, minY, minZ, r, g, b, a);
            drawVertex(vertex, maxX, minY, minZ, r, g, b, a);
            drawVertex(vertex, maxX, minY, maxZ, r, g, b, a);
            drawVertex(vertex, minX, minY, maxZ, r, g, b, a);
        }

        // This is the face at maxY.
        if (cullFace != class_2350.field_11036 && (side == null || side == class_2350.field_11036)) {
            drawVertex(vertex, minX, maxY, minZ, r, g, b, a);
            drawVertex(vertex, minX, maxY, maxZ, r, g, b, a);
            drawVertex(vertex, maxX, maxY, maxZ, r, g, b, a);
            drawVertex(vertex, maxX, maxY, minZ, r, g, b, a);
        }

    }

    /**
     * Only the config's outlineMode is read, to decide whether the diagonals are added.
     */
    static void drawOutline(BlockOverlayConfig config, class_287 vertex, class_238 box, int r, int g, int b, int a) {
        drawOutlineBox(config, vertex, (float)box.field_1323, (float)box.field_1322, (float)box.field_1321, (float)box.field_1320, (float)box.field_1325, (float)box.field_1324, r, g, b, a);
    }
    /**
     * Emits 24 edge segments, or 27 in STRIPS mode, at two vertices each: 48 or 54 vertices. Some
     * box edges appear in more than one group.
     */
    private static void drawOutlineBox(BlockOverlayConfig config, class_287 vertex, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int r, int g, int b, int a) {
        // The group order is minX, maxX, maxZ, minZ, minY, maxY. Each group is a closed loop of
        // four edges around one face; here it runs from (minY,minZ) to (minY,maxZ), then
        // (maxY,maxZ), then (maxY,minZ) and back. Because each of the 12 box edges borders two
        // faces, every edge is drawn twice. For example, the edge from (minX,minY,maxZ) to
        // (minX,maxY,maxZ) appears here and again, reversed, in the maxZ group.
        drawLine(vertex, new class_243(minX, minY, minZ), new class_243(minX, minY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, minY, maxZ), new class_243(minX, maxY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, maxY, maxZ), new class_243(minX, maxY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, maxY, minZ), new class_243(minX, minY, minZ), r, g, b, a);
        if (config.outlineMode == BlockOverlayConfig.OutlineMode.STRIPS) {
            // STRIPS adds one diagonal each on the minX face, the maxX face and the minY face.
            drawLine(vertex, new class_243(minX, minY, minZ), new class_243(minX, maxY, maxZ), r, g, b, a);
        }

        // The maxX loop starts at (minY,maxZ) rather than at the minimum corner, but it still
        // closes on itself.
        drawLine(vertex, new class_243(maxX, minY, maxZ), new class_243(maxX, minY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, minY, minZ), new class_243(maxX, maxY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, maxY, minZ), new class_243(maxX, maxY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, maxY, maxZ), new class_243(maxX, minY, maxZ), r, g, b, a);
        if (config.outlineMode == BlockOverlayConfig.OutlineMode.STRIPS) {
            // This diagonal runs from (minY,maxZ) to (maxY,minZ). That is the opposite pair of
            // corners to the minX diagonal, which runs from (minY,minZ) to (maxY,maxZ).
            drawLine(vertex, new class_243(maxX, minY, maxZ), new class_243(maxX, maxY, minZ), r, g, b, a);
        }

        // The maxZ loop shares its minX edge with the first group and its maxX edge with the
        // second group, so both of those edges are emitted again here.
        drawLine(vertex, new class_243(minX, maxY, maxZ), new class_243(minX, minY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, minY, maxZ), new class_243(maxX, minY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, minY, maxZ), new class_243(maxX, maxY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, maxY, maxZ), new class_243(minX, maxY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, maxY, minZ), new class_243(maxX, minY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, minY, minZ), new class_243(minX, minY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, minY, minZ), new class_243(minX, maxY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, maxY, minZ), new class_243(maxX, maxY, minZ), r, g, b, a);
        // The minY loop runs from the minimum corner along X, then along Z, and back, which gives
        // 4 segments, or 5 with the STRIPS diagonal.
        drawLine(vertex, new class_243(minX, minY, minZ), new class_243(maxX, minY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, minY, minZ), new class_243(maxX, minY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, minY, maxZ), new class_243(minX, minY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, minY, maxZ), new class_243(minX, minY, minZ), r, g, b, a);
        if (config.outlineMode == BlockOverlayConfig.OutlineMode.STRIPS) {
            // The floor diagonal joins the minimum corner to (maxX,minY,maxZ). This gives the
            // third and final extra segment, which makes 27 in STRIPS mode.
            drawLine(vertex, new class_243(minX, minY, minZ), new class_243(maxX, minY, maxZ), r, g, b, a);
        }

        // The top loop comes last and has no diagonal in either mode.
        drawLine(vertex, new class_243(minX, maxY, minZ), new class_243(minX, maxY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(minX, maxY, maxZ), new class_243(maxX, maxY, maxZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, maxY, maxZ), new class_243(maxX, maxY, minZ), r, g, b, a);
        drawLine(vertex, new class_243(maxX, maxY, minZ), new class_243(minX, maxY, minZ), r, g, b, a);
    }
}
