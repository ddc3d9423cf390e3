/*
 * Lets a user annotate a screenshot with pen strokes, circles and rectangles and pick a crop
 * region. It then turns these edits into a function that renders them onto a full-resolution
 * image. Shape points and crop edges are stored as fractions of the image, so the same data serves
 * the widget, where updateBounds fits the image into the layout, and the exporter at the source's
 * pixel size. A press either grabs a crop handle or starts a shape. A drag moves the handle or
 * extends the shape. A release commits the shape to the undo stack, clears redo and notifies the
 * owner.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.Nullable;

@ProfileClass
final class ScreenshotEditor extends PressableWidget implements AutoCloseable {
   /**
    * Upper limit, in layout units, on handle lengths; computeHandleLength and computeHandleBox
    * apply the same 48 as a literal.
    */
   private static final float MAX_HANDLE_SIZE = 48.0F;
   /**
    * Lower limit on corner handle length; the same 6 also serves as handle thickness and as the
    * gap between handles and the crop edge.
    */
   private static final float HANDLE_SIZE = 6.0F;
   /**
    * Fill for the four bands outside the crop rectangle.
    */
   private static final SolidColor SHADE_COLOR = SolidColor.of(871230957);
   private static final SolidColor HANDLE_COLOR = SolidColor.of(-856822291);
   // Control point ratio for approximating a quarter circle with a cubic Bezier curve
   private static final float BEZIER_KAPPA = 0.5522848F;
   /**
    * Handle indices, with -1 meaning none. The methods compare the bare numbers, and only edges 0
    * to 3 are drawn as bars, while corners get L-shaped marks.
    */
   private static final int NO_HANDLE = -1;
   private static final int HANDLE_TOP = 0;
   private static final int HANDLE_RIGHT = 1;
   private static final int HANDLE_BOTTOM = 2;
   private static final int HANDLE_LEFT = 3;
   private static final int HANDLE_TOP_LEFT = 4;
   private static final int HANDLE_TOP_RIGHT = 5;
   private static final int HANDLE_BOTTOM_RIGHT = 6;
   private static final int HANDLE_BOTTOM_LEFT = 7;
   private final ImageElement sourceImage;
   /**
    * Run after undo, redo or a committed shape, so the owner can refresh whatever depends on
    * canUndo and canRedo.
    */
   private final Runnable onHistoryChanged;
   /**
    * Committed shapes in drawing order; draw and createExporter render these, and undo takes from
    * the end.
    */
   private final List<Shape> undoShapes = new ArrayList<>();
   /**
    * Shapes removed by undo stay open so redo can restore them; they are closed when a new shape
    * is committed.
    */
   private final List<Shape> redoShapes = new ArrayList<>();
   /**
    * Image rectangle in widget coordinates as left, top, right, bottom, filled by updateBounds.
    */
   private final float[] bounds = new float[4];
   private final float[] handleBox = new float[4];
   private Tool tool = Tool.PEN;
   /**
    * Stroke width in layout units; onPress turns it into a fraction of the image width.
    */
   private float strokeWidth = 4.0F;
   private int color = Theme.currentTheme().accent;
   @Nullable
   private Shape activeShape;
   /**
    * Index of the crop handle being dragged, or -1 while drawing or idle.
    */
   private int activeHandle = -1;
   // Crop rectangle as fractions of the image size
   private float cropLeft;
   private float cropTop;
   /**
    * adjustCropHandle keeps cropLeft at most cropRight and cropTop at most cropBottom; the
    * starting values select the whole image.
    */
   private float cropRight = 1.0F;
   private float cropBottom = 1.0F;

   ScreenshotEditor(ImageElement image, Runnable onHistoryChanged) {
      super("Screenshot Canvas");
      this.sourceImage = image;
      this.onHistoryChanged = onHistoryChanged;
   }

   void setToolAndWidth(Tool tool, float strokeWidth) {
      this.tool = tool;
      this.strokeWidth = strokeWidth;
   }

   /**
    * Only shapes started after this call use the new color, since each Shape takes its color when
    * created.
    */
   void setColorFromHex(String hex) {
      Color parsed = IconSetter.parseHex(hex);
      this.color = parsed.getRGB();
   }

   boolean canUndo() {
      return !this.undoShapes.isEmpty();
   }

   boolean canRedo() {
      return !this.redoShapes.isEmpty();
   }

   /**
    * The shape moves to the redo stack without being closed; with an empty stack nothing happens
    * and the callback is not run.
    */
   void undo() {
      if (this.undoShapes.isEmpty()) {
         return;
      }
      this.redoShapes.add(this.undoShapes.remove(this.undoShapes.size() - 1));
      this.markDirtyIfNeeded();
      this.onHistoryChanged.run();
   }

   void redo() {
      if (this.redoShapes.isEmpty()) {
         return;
      }
      this.undoShapes.add(this.redoShapes.remove(this.redoShapes.size() - 1));
      this.markDirtyIfNeeded();
      this.onHistoryChanged.run();
   }

   @Override
   protected boolean onKeyDown(int keyCode) {
      // With Ctrl held, key code 90 undoes and 89 redoes; any other key returns false and is left
      // unconsumed.
      if (keyCode == 90 && KeyStates.isCtrlDown()) {
         this.undo();
         return true;
      }
      if (keyCode == 89 && KeyStates.isCtrlDown()) {
         this.redo();
         return true;
      }
      return false;
   }

   @Override
   protected void onPress(float localX, float localY) {
      // Input is ignored until the image is loaded and the bounds are known.
      if (!this.updateBounds()) {
         return;
      }

      // A press on a crop handle starts a crop drag and creates no shape.
      this.activeHandle = this.hitTestHandle(localX, localY);
      if (this.activeHandle != -1) {
         return;
      }

      float x = this.toNormalizedX(localX);
      float y = this.toNormalizedY(localY);
      // Storing the stroke relative to image width lets it scale with both display and export; for
      // example, 4 units on a 400-wide image gives 0.01. The max of 1 avoids dividing by zero or
      // by a tiny width.
      float normalizedStroke = this.strokeWidth / Math.max(1.0F, this.bounds[2] - this.bounds[0]);
      Shape shape = new Shape(this.tool, this.color, normalizedStroke);
      shape.points.add(x);
      shape.points.add(y);
      // Circles and rectangles store the start point twice, so they hold exactly a start pair and
      // an end pair, and onDrag overwrites the end pair.
      if (this.tool != Tool.PEN) {
         shape.points.add(x);
         shape.points.add(y);
      }

      this.activeShape = shape;
      this.markDirtyIfNeeded();
   }

   @Override
   protected void onDrag(float localX, float localY) {
      // Crop drags move edges only and never create shapes or undo entries.
      if (this.activeHandle != -1) {
         this.adjustCropHandle(this.activeHandle, localX, localY);
         this.markDirtyIfNeeded();
         return;
      }

      Shape shape = this.activeShape;
      if (shape == null) {
         return;
      }

      float x = this.toNormalizedX(localX);
      float y = this.toNormalizedY(localY);
      int pointIndex = shape.points.size();
      // A pen stroke gains one point per drag event; other tools replace the last pair, so points
      // [sx, sy, ex, ey] of size 4 get indices 2 and 3 set.
      if (shape.tool == Tool.PEN) {
         shape.points.add(x);
         shape.points.add(y);
      } else {
         shape.points.set(pointIndex - 2, x);
         shape.points.set(pointIndex - 1, y);
      }

      // Marks the cached path stale so that drawShape rebuilds it.
      shape.dirty = true;
      this.markDirtyIfNeeded();
   }

   @Override
   protected void onRelease(float localX, float localY, boolean insideBounds) {
      // A release after a crop drag finds no active shape, so crop edits never enter the undo
      // history.
      this.activeHandle = -1;
      Shape shape = this.activeShape;
      this.activeShape = null;
      if (shape == null) {
         return;
      }
      // The shape is committed wherever the pointer is released, because drag points were already
      // clamped to the image.
      this.undoShapes.add(shape);

      // A new edit invalidates redo, so the discarded shapes free their path builders before the
      // stack is cleared.
      for (Shape discarded : this.redoShapes) {
         discarded.close();
      }
      this.redoShapes.clear();

      this.markDirtyIfNeeded();
      this.onHistoryChanged.run();
   }

   @Override
   protected void onActivate() {
   }


   /**
    * Each handle moves its edge or edges to the pointer, clamped against the opposite edge. For
    * example, dragging handle 4 to y 0.8 with cropBottom at 0.6 sets cropTop to 0.6, a crop of
    * zero height.
    */
   private void adjustCropHandle(int handle, float localX, float localY) {
      float x = this.toNormalizedX(localX);
      float y = this.toNormalizedY(localY);
      if (handle == 0 || handle == 4 || handle == 5) {
         this.cropTop = Math.min(y, this.cropBottom);
      }
      if (handle == 2 || handle == 7 || handle == 6) {
         this.cropBottom = Math.max(y, this.cropTop);
      }
      if (handle == 3 || handle == 4 || handle == 7) {
         this.cropLeft = Math.min(x, this.cropRight);
      }
      if (handle == 1 || handle == 5 || handle == 6) {
         this.cropRight = Math.max(x, this.cropLeft);
      }
   }

   private int hitTestHandle(float localX, float localY) {
      float[] handle = this.handleBox;
      // Checks handles 0 to 7 in order with inclusive bounds; the first hit wins, so an edge bar
      // beats an overlapping corner box.
      for (int i = 0; i <= 7; i++) {
         this.computeHandleBox(i, handle);
         if (localX >= handle[0] && localX <= handle[2] && localY >= handle[1] && localY <= handle[3]) {
            return i;
         }
      }
      return -1;
   }

   private float toNormalizedX(float localX) {
      float width = this.bounds[2] - this.bounds[0];
      // Maps into the image and clamps to 0..1; with bounds 100 to 500, x 300 gives 0.5 and x 50
      // gives 0. A zero or negative width yields 0.
      return width <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, (localX - this.bounds[0]) / width));
   }

   private float toNormalizedY(float localY) {
      float height = this.bounds[3] - this.bounds[1];
      return height <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, (localY - this.bounds[1]) / height));
   }

   @Override
   public void draw(DrawContext renderer) {
      super.draw(renderer);
      // Until the image is ready, the widget asks for another repaint in 100 ms and draws nothing
      // of its own.
      if (!this.updateBounds()) {
         this.scheduleRepaint(Platform2.millis() + 100L);
         return;
      }

      float x = this.bounds[0];
      float y = this.bounds[1];
      float width = this.bounds[2] - x;
      float height = this.bounds[3] - y;
      renderer.fillRoundedRect(x, y, width, height, null);

      try {
         // Committed shapes are drawn first, then the in-progress shape on top; the finally block
         // pops the transform even if drawing throws.
         for (Shape shape : this.undoShapes) {
            this.drawShape(renderer, shape, x, y, width, height);
         }

         if (this.activeShape != null) {
            this.drawShape(renderer, this.activeShape, x, y, width, height);
         }
      } finally {
         renderer.popTransform();
      }

      float cropX = x + this.cropLeft * width;
      float cropY = y + this.cropTop * height;
      float cropRight = x + this.cropRight * width;
      float cropBottom = y + this.cropBottom * height;
      // Shades four bands: full width above and below the crop, plus left and right strips between
      // its top and bottom.
      renderer.drawRoundedRect(x, y, width, cropY - y, SHADE_COLOR, null);
      renderer.drawRoundedRect(x, cropBottom, width, y + height - cropBottom, SHADE_COLOR, null);
      renderer.drawRoundedRect(x, cropY, cropX - x, cropBottom - cropY, SHADE_COLOR, null);
      renderer.drawRoundedRect(cropRight, cropY, x + width - cropRight, cropBottom - cropY, SHADE_COLOR, null);

      float[] handle = this.handleBox;
      for (int i = 0; i <= 3; i++) {
         this.computeHandleBox(i, handle);
         renderer.drawRoundedRect(handle[0], handle[1], handle[2] - handle[0], handle[3] - handle[1], HANDLE_COLOR, null);
      }

      float cropWidth = cropRight - cropX;
      float cropHeight = cropBottom - cropY;
      float handleLength = this.computeHandleLength(cropWidth, cropHeight);
      float handleGap = 6.0F;
      // Each corner mark starts 6 units outside its crop corner, and its direction signs point it
      // inward.
      this.drawCornerMarks(renderer, cropX - handleGap, cropY - handleGap, handleLength, 1, 1);
      this.drawCornerMarks(renderer, cropRight + handleGap, cropY - handleGap, handleLength, -1, 1);
      this.drawCornerMarks(renderer, cropRight + handleGap, cropBottom + handleGap, handleLength, -1, -1);
      this.drawCornerMarks(renderer, cropX - handleGap, cropBottom + handleGap, handleLength, 1, -1);
   }

   /**
    * Draws an L of two bars 6 units thick. Positive directions extend right and down from the base
    * point, negative ones left and up. The vertical bar is shortened by the stroke so it does not
    * overlap the horizontal one.
    */
   private void drawCornerMarks(DrawContext result, float baseX, float baseY, float cornerLength, int directionX, int directionY) {
      float stroke = 6.0F;
      float horizontalX = directionX > 0 ? baseX : baseX - cornerLength;
      float horizontalY = directionY > 0 ? baseY : baseY - stroke;
      result.drawRoundedRect(horizontalX, horizontalY, cornerLength, stroke, HANDLE_COLOR, null);
      float verticalX = directionX > 0 ? baseX : baseX - stroke;
      float verticalY = directionY > 0 ? baseY + stroke : baseY - cornerLength;
      result.drawRoundedRect(verticalX, verticalY, stroke, cornerLength - stroke, HANDLE_COLOR, null);
   }

   private void drawShape(DrawContext renderer, Shape shape, float x, float y, float width, float height) {
      // Turns the stored fraction of image width back into a stroke width in pixels.
      float strokeWidth = shape.strokeWidth * width;
      // Rectangles are drawn straight from their two corners each frame; min and abs let drags
      // that go up or left work.
      if (shape.tool == Tool.RECTANGLE) {
         float startX = x + shape.points.getFloat(0) * width;
         float startY = y + shape.points.getFloat(1) * height;
         float endX = x + shape.points.getFloat(2) * width;
         float endY = y + shape.points.getFloat(3) * height;
         renderer.drawOutlinedRect(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY), shape.paint, strokeWidth, null);
         return;
      }
      // Pen and circle paths are cached and rebuilt only when the points changed or the image
      // rectangle moved or resized.
      if (shape.dirty || shape.lastLeft != x || shape.lastTop != y || shape.lastWidth != width || shape.lastHeight != height) {
         shape.rebuildPath(x, y, width, height);
      }
      renderer.drawStrokedPath(shape.path, shape.paint, strokeWidth);
   }

   private boolean updateBounds() {
      DrawableImage image = this.sourceImage.getImage();
      // Returns false for a missing, unready or zero-sized image and leaves bounds unchanged.
      if (image == null || !image.isReady() || image.getWidth() <= 0 || image.getHeight() <= 0) {
         return false;
      }
      // CONTAIN fits the whole image inside the widget, so shapes map onto the visible image
      // rather than onto the widget.
      ImageElement.computeFitRect(
         ImageElement.ObjectFit.CONTAIN,
         image.getWidth(), image.getHeight(),
         0.0F, 0.0F, this.getLayoutWidth(), this.getLayoutHeight(),
         this.bounds
      );
      return true;
   }

   /**
    * Ten percent of the shorter crop side, limited to 6..48; a 300x200 crop gives 20, 1000x800
    * gives 48 and 40x30 gives 6.
    */
   private float computeHandleLength(float width, float height) {
      return Math.max(6.0F, Math.min(48.0F, Math.min(width, height) * 0.1F));
   }

   private void computeHandleBox(int handle, float[] result) {
      float imageWidth = this.bounds[2] - this.bounds[0];
      float imageHeight = this.bounds[3] - this.bounds[1];
      float cropX = this.bounds[0] + this.cropLeft * imageWidth;
      float cropY = this.bounds[1] + this.cropTop * imageHeight;
      float cropRight = this.bounds[0] + this.cropRight * imageWidth;
      float cropBottom = this.bounds[1] + this.cropBottom * imageHeight;

      float handleOffset = 6.0F;
      // Edge bars are ten percent of the crop side, capped at 48 with no lower limit, and sit 6
      // thick just outside the edge.
      float horizontalHandleWidth = Math.min(48.0F, (cropRight - cropX) * 0.1F);
      float verticalHandleHeight = Math.min(48.0F, (cropBottom - cropY) * 0.1F);
      float cornerHandleSize = this.computeHandleLength(cropRight - cropX, cropBottom - cropY);
      float midX = (cropX + cropRight) / 2.0F;
      float midY = (cropY + cropBottom) / 2.0F;

      // Corner boxes are squares of the corner handle length, with their outer corner 6 units out
      // from the crop corner to match the marks in draw; the default branch covers handle 7.
      switch (handle) {
         case 0:
            setBox(result, midX - horizontalHandleWidth / 2.0F, cropY - handleOffset, midX + horizontalHandleWidth / 2.0F, cropY);
            break;
         case 1:
            setBox(result, cropRight, midY - verticalHandleHeight / 2.0F, cropRight + handleOffset, midY + verticalHandleHeight / 2.0F);
            break;
         case 2:
            setBox(result, midX - horizontalHandleWidth / 2.0F, cropBottom, midX + horizontalHandleWidth / 2.0F, cropBottom + handleOffset);
            break;
         case 3:
            setBox(result, cropX - handleOffset, midY - verticalHandleHeight / 2.0F, cropX, midY + verticalHandleHeight / 2.0F);
            break;
         case 4:
            setBox(result, cropX - handleOffset, cropY - handleOffset, cropX - handleOffset + cornerHandleSize, cropY - handleOffset + cornerHandleSize);
            break;
         case 5:
            setBox(result, cropRight + handleOffset - cornerHandleSize, cropY - handleOffset, cropRight + handleOffset, cropY - handleOffset + cornerHandleSize);
            break;
         case 6:
            setBox(result, cropRight + handleOffset - cornerHandleSize, cropBottom + handleOffset - cornerHandleSize, cropRight + handleOffset, cropBottom + handleOffset);
            break;
         default:
            setBox(result, cropX - handleOffset, cropBottom + handleOffset - cornerHandleSize, cropX - handleOffset + cornerHandleSize, cropBottom + handleOffset);
            break;
      }
   }

   private static void setBox(float[] result, float left, float top, float right, float bottom) {
      result[0] = left;
      result[1] = top;
      result[2] = right;
      result[3] = bottom;
   }

   UnaryOperator<BufferedImage> createExporter() {
      // The shape list and crop values are copied now, so later edits don't change this exporter,
      // but the Shape objects themselves are shared.
      List<Shape> shapes = new ArrayList<>(this.undoShapes);
      final float cropLeft = this.cropLeft;
      final float cropTop = this.cropTop;
      final float cropRight = this.cropRight;
      final float cropBottom = this.cropBottom;
      return source -> {
         int width = source.getWidth();
         int height = source.getHeight();

         // Shapes are drawn onto a copy at the source's own size, so normalized points and widths
         // scale to full resolution.
         BufferedImage annotated = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = annotated.createGraphics();
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
         g.drawImage(source, 0, 0, null);

         for (Shape shape : shapes) {
            shape.draw(g, width, height);
         }
         g.dispose();

         // Crop edges are rounded to pixels and kept inside the image with at least one pixel each
         // way; on a 1000-wide image with cropLeft and cropRight both 0.25, x1 is 250 and x2 is
         // 251.
         int x1 = Math.min(width - 1, Math.round(cropLeft * width));
         int y1 = Math.min(height - 1, Math.round(cropTop * height));
         int x2 = Math.max(x1 + 1, Math.min(width, Math.round(cropRight * width)));
         int y2 = Math.max(y1 + 1, Math.min(height, Math.round(cropBottom * height)));
         BufferedImage cropped = new BufferedImage(x2 - x1, y2 - y1, BufferedImage.TYPE_INT_ARGB);
         Graphics2D cropG = cropped.createGraphics();
         cropG.drawImage(annotated, -x1, -y1, null);
         cropG.dispose();
         return cropped;
      };
   }

   @Override
   public void close() {
      // Closes every shape, including undone and in-progress ones, which frees their path
      // builders.
      for (Shape shape : this.undoShapes) {
         shape.close();
      }
      for (Shape shape : this.redoShapes) {
         shape.close();
      }
      if (this.activeShape != null) {
         this.activeShape.close();
      }
   }

   /**
    * One annotation. points holds x, y pairs as fractions of the image: every point of a pen
    * stroke, a center and an edge point for a circle, or two corners for a rectangle. strokeWidth
    * is a fraction of image width, and path caches the outline built for the last bounds.
    */
   static final class Shape implements AutoCloseable {
      final Tool tool;
      private final int color;
      final float strokeWidth;
      final SolidColor paint;
      final FloatArrayList points;
      final PathBuilder path;
      boolean dirty;
      float lastLeft;
      float lastTop;
      float lastWidth;
      float lastHeight;

      Shape(Tool tool, int color, float strokeWidth) {
         this.points = new FloatArrayList();
         this.path = new PathBuilder();
         this.dirty = true;
         this.tool = tool;
         this.color = color;
         this.strokeWidth = strokeWidth;
         this.paint = SolidColor.of(color);
      }

      void rebuildPath(float left, float top, float width, float height) {
         this.path.reset();
         // The radius is the distance to the edge point in pixels, and the circle is drawn as four
         // cubic Bezier quarters.
         if (this.tool == Tool.CIRCLE) {
            float cx = left + this.points.getFloat(0) * width;
            float cy = top + this.points.getFloat(1) * height;
            float radius = (float) Math.hypot(
               (this.points.getFloat(2) - this.points.getFloat(0)) * width,
               (this.points.getFloat(3) - this.points.getFloat(1)) * height
            );
            float kappa = radius * ScreenshotEditor.BEZIER_KAPPA;
            this.path
               .moveTo(cx + radius, cy)
               .cubicTo(cx + radius, cy + kappa, cx + kappa, cy + radius, cx, cy + radius)
               .cubicTo(cx - kappa, cy + radius, cx - radius, cy + kappa, cx - radius, cy)
               .cubicTo(cx - radius, cy - kappa, cx - kappa, cy - radius, cx, cy - radius)
               .cubicTo(cx + kappa, cy - radius, cx + radius, cy - kappa, cx + radius, cy)
               .closePath();
         } else {
            this.path.moveTo(left + this.points.getFloat(0) * width, top + this.points.getFloat(1) * height);
            // A lone point gets a 0.01-unit segment, so a single click still gives a non-empty
            // stroke.
            if (this.points.size() == 2) {
               this.path.lineTo(left + this.points.getFloat(0) * width + 0.01F, top + this.points.getFloat(1) * height);
            }
            for (int i = 2; i < this.points.size(); i += 2) {
               this.path.lineTo(
                  left + this.points.getFloat(i) * width,
                  top + this.points.getFloat(i + 1) * height
               );
            }
         }
         // Recording these bounds lets drawShape skip rebuilding until the shape or the image
         // rectangle changes.
         this.dirty = false;
         this.lastLeft = left;
         this.lastTop = top;
         this.lastWidth = width;
         this.lastHeight = height;
      }

      void draw(Graphics2D g, int width, int height) {
         // Color(int, true) keeps the alpha channel; the stroke uses round caps and joins, with
         // its width scaled by the image's pixel width.
         g.setColor(new Color(this.color, true));
         g.setStroke(new BasicStroke(this.strokeWidth * width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

         float startX = this.points.getFloat(0) * width;
         float startY = this.points.getFloat(1) * height;
         if (this.tool == Tool.CIRCLE || this.tool == Tool.RECTANGLE) {
            float endX = this.points.getFloat(2) * width;
            float endY = this.points.getFloat(3) * height;
            if (this.tool == Tool.CIRCLE) {
               // For example, a center at (0.5, 0.5) and an edge point at (0.6, 0.5) on a
               // 1000-wide image give a 100-pixel radius.
               double radius = Math.hypot(endX - startX, endY - startY);
               g.draw(new Ellipse2D.Double(startX - radius, startY - radius, radius * 2.0, radius * 2.0));
            } else {
               g.draw(new Rectangle2D.Float(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY)));
            }
            return;
         }

         Path2D.Float stroke = new Path2D.Float();
         stroke.moveTo(startX, startY);
         if (this.points.size() == 2) {
            stroke.lineTo(startX + 0.01F, startY);
         }
         for (int i = 2; i < this.points.size(); i += 2) {
            stroke.lineTo(this.points.getFloat(i) * width, this.points.getFloat(i + 1) * height);
         }
         g.draw(stroke);
      }

      @Override
      public void close() {
         this.path.close();
      }
   }

   /**
    * PEN records a freehand stroke, CIRCLE a center and edge point, and RECTANGLE two opposite
    * corners.
    */
   enum Tool {
      PEN,
      CIRCLE,
      RECTANGLE
   }
}
