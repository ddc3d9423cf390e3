/*
 * Rasterizes a square pattern texture with Skija. cellCount decides how many cells span
 * TEXTURE_SIZE, and each cell is scaled by CELL_STROKE into pixels. drawCell then paints the
 * chosen pattern into every cell of a transparent surface, which is snapshotted into an image.
 * clampSize limits requested cell sizes to the supported range.
 */
package net.selvotro.feather;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.Image;
import io.github.humbleui.skija.Paint;
import io.github.humbleui.skija.PaintMode;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.types.Rect;

import org.jetbrains.annotations.Nullable;

final class CellPatternRenderer {

    /**
     * Serves both as the pixel scale for a cell and as the bar thickness of the grid pattern;
     * stripe width is a cell's pixel size divided by it.
     */
    static final int CELL_STROKE = 4;

    static final float MIN_CELL_SIZE = 6.0F;

    static final float MAX_CELL_SIZE = 64.0F;

    private static final float TEXTURE_SIZE = 64.0F;

    private CellPatternRenderer() {
    }

    static int cellCount(final float cell) {
        // Rounds up so the cells cover at least TEXTURE_SIZE: a cell of 18 gives 64 / 18, about
        // 3.56, so 4, and any cell of 64 or more gives 1.
        return Math.max(1, (int) Math.ceil(TEXTURE_SIZE / cell));
    }

    static float clampSize(final float size) {
        // Zero, negative or NaN sizes fall back to 18; the result is clamped to 6..64 and rounded,
        // so 100 gives 64 and 7.4 gives 7.
        final float requested = size > 0.0F ? size : 18.0F;
        return Math.round(Math.max(MIN_CELL_SIZE, Math.min(MAX_CELL_SIZE, requested)));
    }

    @Nullable
    static Image render(final String type, final int argb, final float cell) {
        final int cells = cellCount(cell);
        final float cellPixels = cell * CELL_STROKE;
        // For cell 18 this is 4 cells of 72 pixels each, a 288-pixel square.
        final int side = Math.round(cells * cellPixels);

        try (Surface surface = Surface.makeRasterN32Premul(side, side);
             Paint paint = new Paint()) {
            final Canvas canvas = surface.getCanvas();
            canvas.clear(0x00000000);
            paint.setColor(argb);
            paint.setAntiAlias(true);

            for (int row = 0; row < cells; row++) {
                for (int column = 0; column < cells; column++) {
                    drawCell(canvas, paint, type, column * cellPixels, row * cellPixels, cellPixels);
                }
            }

            return ImageScaler.snapshotImage(surface, side, side);
        }
    }

    private static void drawCell(final Canvas canvas, final Paint paint, final String type, final float x,
                                 final float y, final float size) {
        switch (type) {
            case "grid" -> {
                canvas.drawRect(Rect.makeXYWH(x, y, size, CELL_STROKE), paint);
                canvas.drawRect(Rect.makeXYWH(x, y + CELL_STROKE, CELL_STROKE, size - CELL_STROKE), paint);
            }
            case "stripes" -> {
                paint.setMode(PaintMode.STROKE);
                paint.setStrokeWidth(size / CELL_STROKE);
                canvas.save();
                canvas.clipRect(Rect.makeXYWH(x, y, size, size));
                // The three diagonals pass through the top-left corner, the centre and the
                // bottom-right corner, so after clipping the corner pieces line up with the
                // stripes in neighbouring cells.
                canvas.drawLine(x - size, y + size, x + size, y - size, paint);
                canvas.drawLine(x, y + size * 2.0F, x + size * 2.0F, y, paint);
                canvas.drawLine(x, y + size, x + size, y, paint);
                canvas.restore();
                paint.setMode(PaintMode.FILL);
            }
            case "checker" -> {
                canvas.drawRect(Rect.makeXYWH(x, y, size / 2.0F, size / 2.0F), paint);
                canvas.drawRect(Rect.makeXYWH(x + size / 2.0F, y + size / 2.0F, size / 2.0F, size / 2.0F), paint);
            }
            // The radius is at least 4; a 72-pixel cell gives 8.
            default -> canvas.drawCircle(x + size / 2.0F, y + size / 2.0F, Math.max(4.0F, size / 9.0F), paint);
        }
    }
}
