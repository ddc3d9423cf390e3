/*
 * Turns a text bitmap of '.' and '#' rows into one class_243 per '#', all at z = 0. parseBitmap
 * validates shape and characters, caps the '#' count, then centres the grid on the origin and
 * scales it so its longer axis spans CELL_SPAN.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

public final class BitmapPointParser {

    private BitmapPointParser() {
    }

    private static final int MAX_DIMENSION = 64;
    private static final int MAX_ACTIVE_PIXELS = 512;
    private static final double CELL_SPAN = 1.7;

    public static List<class_243> parseBitmap(List<String> sourceLines) {
        // Rows are stripped first, and blank rows and rows starting with ';' are dropped before
        // any size check.
        List<String> rows = sourceLines.stream().map(String::strip)
                                       .filter(line -> !line.isEmpty() && !line.startsWith(";")).toList();
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("Bitmap must contain at least one row");
        }
        int width = rows.getFirst().length();
        int height = rows.size();
        if (width < 1 || width > MAX_DIMENSION || height > MAX_DIMENSION) {
            throw new IllegalArgumentException("Bitmap dimensions must be between 1 and 64");
        }
        for (String row : rows) {
            if (row.length() != width) {
                throw new IllegalArgumentException("Every bitmap row must have the same width");
            }
            for (int column = 0; column < width; column++) {
                char pixel = row.charAt(column);
                if (pixel != '.' && pixel != '#') {
                    throw new IllegalArgumentException("Bitmap pixels must use only '.' and '#'");
                }
            }
        }
        int activePixelCount = rows.stream()
                                   .mapToInt(rowText -> (int) rowText.chars().filter(pixelCode -> pixelCode == '#')
                                                                     .count()).sum();
        if (activePixelCount < 1 || activePixelCount > MAX_ACTIVE_PIXELS) {
            throw new IllegalArgumentException("Bitmap must contain between 1 and 512 active pixels");
        }
        // Distance between neighbouring pixel centres. A 5-wide, 3-high bitmap gives 1.7 / 4 =
        // 0.425, so its columns sit from -0.85 to 0.85. The max(1, ...) keeps a 1x1 bitmap from
        // dividing by zero and puts its single point at the origin.
        double cellSize = CELL_SPAN / Math.max(1, Math.max(width - 1, height - 1));
        double centerX = (width - 1) * 0.5;
        double centerY = (height - 1) * 0.5;
        List<class_243> points = new ArrayList<>(activePixelCount);
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                if (rows.get(row).charAt(column) == '#') {
                    // Row 0 is the top row, so it gets the largest y.
                    points.add(
                            new class_243((column - centerX) * cellSize, (centerY - row) * cellSize, 0.0));
                }
            }
        }
        // The returned list is unmodifiable.
        return List.copyOf(points);
    }
}
