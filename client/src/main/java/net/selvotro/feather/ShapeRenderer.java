/*
 * Appends vertices for line segments and box faces to a class_287 buffer, each vertex passed with
 * the supplied matrix to RenderHelper's renderer and tinted with one RGBA color. drawLine emits a
 * two-vertex segment with a shared normal, and drawBoxEdges builds box outlines from it. drawFaces
 * emits four normal-less corners per face through addVertex. drawBox and drawBoxFaces unpack a
 * class_238's six bounds into those helpers. Nothing here begins or finishes the buffer.
 */
package net.selvotro.feather;

import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_287;

import org.joml.Matrix4fc;

public class ShapeRenderer {
   /**
    * Appends exactly two vertices, start then end, both with the same color and the normal from
    * ShapeUtils.directionVector(start, end); components go in the order field_1352, field_1351,
    * field_1350 for position and normal alike.
    */
   static void drawLine(Matrix4fc matrix, class_287 buffer, class_243 start, class_243 end, int r, int g, int b, int alpha) {
      class_243 normalVec = ShapeUtils.directionVector(start, end);

      RenderHelper.getRenderer().setPositionMatrix(matrix, (float) start.field_1352, (float) start.field_1351, (float) start.field_1350)
              .setColor(r, g, b, alpha)
              .setNormal((float) normalVec.field_1352, (float) normalVec.field_1351, (float) normalVec.field_1350)
              .finishVertex(buffer);
      RenderHelper.getRenderer().setPositionMatrix(matrix, (float) end.field_1352, (float) end.field_1351, (float) end.field_1350)
              .setColor(r, g, b, alpha)
              .setNormal((float) normalVec.field_1352, (float) normalVec.field_1351, (float) normalVec.field_1350)
              .finishVertex(buffer);
   }

   /**
    * Unlike drawLine, sets no normal; drawFaces uses it for the four corners of each face.
    */
   private static void addVertex(Matrix4fc matrix, class_287 builder, float x, float y, float z, int r, int g, int b, int alpha) {
      RenderHelper.getRenderer().setPositionMatrix(matrix, x, y, z).setColor(r, g, b, alpha).finishVertex(builder);
   }

   /**
    * Maps field_1323, field_1322, field_1321 of the box to drawFaces' minX, minY, minZ and
    * field_1320, field_1325, field_1324 to maxX, maxY, maxZ; drawBox uses the same mapping.
    */
   static void drawBoxFaces(Matrix4fc matrix, class_287 buffer, class_238 boundingBox, class_2350 direction, class_2350 ignoreDirection, int r, int g, int b, int alpha) {
      drawFaces(matrix, buffer, direction, ignoreDirection, (float) boundingBox.field_1323, (float) boundingBox.field_1322, (float) boundingBox.field_1321, (float) boundingBox.field_1320, (float) boundingBox.field_1325, (float) boundingBox.field_1324, r, g, b, alpha);
   }

   /**
    * Each face is drawn when direction is null or equals that face's constant and ignoreDirection
    * is a different constant; a null ignoreDirection excludes nothing. Example: direction null
    * with ignoreDirection field_11033 emits five faces, 20 vertices, while a direction equal to
    * ignoreDirection emits none.
    */
   static void drawFaces(Matrix4fc matrix, class_287 builder, class_2350 direction, class_2350 ignoreDirection, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int r, int g, int b, int alpha) {
      // Face in the plane x = minX.
      if (ignoreDirection != class_2350.field_11039 && (direction == null || direction == class_2350.field_11039)) {
         addVertex(matrix, builder, minX, minY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, minY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, maxY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, maxY, minZ, r, g, b, alpha);
      }

      // Face in the plane x = maxX.
      if (ignoreDirection != class_2350.field_11034 && (direction == null || direction == class_2350.field_11034)) {
         addVertex(matrix, builder, maxX, minY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, minY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, maxY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, maxY, maxZ, r, g, b, alpha);
      }

      // Face in the plane z = maxZ.
      if (ignoreDirection != class_2350.field_11035 && (direction == null || direction == class_2350.field_11035)) {
         addVertex(matrix, builder, minX, maxY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, minY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, minY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, maxY, maxZ, r, g, b, alpha);
      }

      // Face in the plane z = minZ.
      if (ignoreDirection != class_2350.field_11043 && (direction == null || direction == class_2350.field_11043)) {
         addVertex(matrix, builder, maxX, maxY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, minY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, minY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, maxY, minZ, r, g, b, alpha);
      }

      // Face in the plane y = minY.
      if (ignoreDirection != class_2350.field_11033 && (direction == null || direction == class_2350.field_11033)) {
         addVertex(matrix, builder, minX, minY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, minY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, minY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, minY, maxZ, r, g, b, alpha);
      }

      // Face in the plane y = maxY.
      if (ignoreDirection != class_2350.field_11036 && (direction == null || direction == class_2350.field_11036)) {
         addVertex(matrix, builder, minX, maxY, minZ, r, g, b, alpha);
         addVertex(matrix, builder, minX, maxY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, maxY, maxZ, r, g, b, alpha);
         addVertex(matrix, builder, maxX, maxY, minZ, r, g, b, alpha);
      }

   }

   /**
    * Outlines the box with line segments; config.outlineMode decides whether three diagonals are
    * added.
    */
   static void drawBox(Matrix4fc matrix, BlockOutlineConfig config, class_287 buffer, class_238 boundingBox, int r, int g, int b, int alpha) {
      drawBoxEdges(matrix, config, buffer, (float) boundingBox.field_1323, (float) boundingBox.field_1322, (float) boundingBox.field_1321, (float) boundingBox.field_1320, (float) boundingBox.field_1325, (float) boundingBox.field_1324, r, g, b, alpha);
   }

   /**
    * Draws 24 segments, plus 3 when outlineMode is STRIPS, so 48 or 54 vertices reach the builder;
    * a null config throws at the first mode check after four segments are already appended.
    */
   private static void drawBoxEdges(Matrix4fc matrix, BlockOutlineConfig config, class_287 builder, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int r, int g, int b, int alpha) {
      // These four segments trace the rectangle at x = minX.
      drawLine(matrix, builder, new class_243(minX, minY, minZ), new class_243(minX, minY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, minY, maxZ), new class_243(minX, maxY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, maxY, maxZ), new class_243(minX, maxY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, maxY, minZ), new class_243(minX, minY, minZ), r, g, b, alpha);
      if (config.outlineMode == BlockOutlineConfig.OutlineMode.STRIPS) {
         // Diagonal across the x = minX face; any mode other than STRIPS skips it, since only
         // equality with STRIPS is tested.
         drawLine(matrix, builder, new class_243(minX, minY, minZ), new class_243(minX, maxY, maxZ), r, g, b, alpha);
      }

      // Rectangle at x = maxX, followed by its own STRIPS diagonal.
      drawLine(matrix, builder, new class_243(maxX, minY, maxZ), new class_243(maxX, minY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, minY, minZ), new class_243(maxX, maxY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, maxY, minZ), new class_243(maxX, maxY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, maxY, maxZ), new class_243(maxX, minY, maxZ), r, g, b, alpha);
      if (config.outlineMode == BlockOutlineConfig.OutlineMode.STRIPS) {
         drawLine(matrix, builder, new class_243(maxX, minY, maxZ), new class_243(maxX, maxY, minZ), r, g, b, alpha);
      }

      // These twelve segments run around the z = maxZ rectangle, then the z = minZ rectangle, then
      // the y = minY rectangle.
      drawLine(matrix, builder, new class_243(minX, maxY, maxZ), new class_243(minX, minY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, minY, maxZ), new class_243(maxX, minY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, minY, maxZ), new class_243(maxX, maxY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, maxY, maxZ), new class_243(minX, maxY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, maxY, minZ), new class_243(maxX, minY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, minY, minZ), new class_243(minX, minY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, minY, minZ), new class_243(minX, maxY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, maxY, minZ), new class_243(maxX, maxY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, minY, minZ), new class_243(maxX, minY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, minY, minZ), new class_243(maxX, minY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, minY, maxZ), new class_243(minX, minY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, minY, maxZ), new class_243(minX, minY, minZ), r, g, b, alpha);
      if (config.outlineMode == BlockOutlineConfig.OutlineMode.STRIPS) {
         // Diagonal across the y = minY face, from (minX, minY, minZ) to (maxX, minY, maxZ).
         drawLine(matrix, builder, new class_243(minX, minY, minZ), new class_243(maxX, minY, maxZ), r, g, b, alpha);
      }

      // Closing rectangle at y = maxY.
      drawLine(matrix, builder, new class_243(minX, maxY, minZ), new class_243(minX, maxY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(minX, maxY, maxZ), new class_243(maxX, maxY, maxZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, maxY, maxZ), new class_243(maxX, maxY, minZ), r, g, b, alpha);
      drawLine(matrix, builder, new class_243(maxX, maxY, minZ), new class_243(minX, maxY, minZ), r, g, b, alpha);
   }
}
