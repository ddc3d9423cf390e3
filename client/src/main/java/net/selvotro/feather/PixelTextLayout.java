/*
 * Turns a string into a flat list of class_243 points, one for each lit cell of a 5x7 dot-matrix
 * font, centred on the origin in x and y with z always 0. layout upper-cases the text, looks up
 * each character in GLYPHS with UNKNOWN_GLYPH as the fallback, and scales every cell by one size
 * chosen so the line spans at most MAX_TEXT_WIDTH. The tables and constants are fixed, so the
 * result depends only on the input string.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_243;

public final class PixelTextLayout {
    private static final int GLYPH_WIDTH = 5;
    private static final int GLYPH_HEIGHT = 7;
    /**
     * One column wider than GLYPH_WIDTH, so neighbouring characters are separated by one empty
     * column.
     */
    private static final int GLYPH_ADVANCE = 6;
    /**
     * Short text uses this cap; longer text shrinks the cells so the span from the first to the
     * last column equals MAX_TEXT_WIDTH.
     */
    private static final double MAX_CELL_SIZE = 0.16D;
    private static final double MAX_TEXT_WIDTH = 2.6D;
    /**
     * Used for any character with no entry; the same array also serves as the '?' entry.
     */
    private static final int[] UNKNOWN_GLYPH = glyphRows(
            0b01110,
            0b10001,
            0b00001,
            0b00010,
            0b00100,
            0b00000,
            0b00100);
    /**
     * Each value holds seven row masks with the top row first; bit 4 (0b10000) is the leftmost
     * column and bit 0 the rightmost. Keys are upper-case, so lower-case letters match only
     * because layout upper-cases the text first.
     */
    private static final Map<Character, int[]> GLYPHS = Map.ofEntries(
            Map.entry('A', glyphRows(0b01110, 0b10001, 0b10001, 0b11111, 0b10001, 0b10001, 0b10001)),
            Map.entry('B', glyphRows(0b11110, 0b10001, 0b10001, 0b11110, 0b10001, 0b10001, 0b11110)),
            Map.entry('C', glyphRows(0b01110, 0b10001, 0b10000, 0b10000, 0b10000, 0b10001, 0b01110)),
            Map.entry('D', glyphRows(0b11110, 0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b11110)),
            Map.entry('E', glyphRows(0b11111, 0b10000, 0b10000, 0b11110, 0b10000, 0b10000, 0b11111)),
            Map.entry('F', glyphRows(0b11111, 0b10000, 0b10000, 0b11110, 0b10000, 0b10000, 0b10000)),
            Map.entry('G', glyphRows(0b01110, 0b10001, 0b10000, 0b10111, 0b10001, 0b10001, 0b01111)),
            Map.entry('H', glyphRows(0b10001, 0b10001, 0b10001, 0b11111, 0b10001, 0b10001, 0b10001)),
            Map.entry('I', glyphRows(0b01110, 0b00100, 0b00100, 0b00100, 0b00100, 0b00100, 0b01110)),
            Map.entry('J', glyphRows(0b00111, 0b00010, 0b00010, 0b00010, 0b10010, 0b10010, 0b01100)),
            Map.entry('K', glyphRows(0b10001, 0b10010, 0b10100, 0b11000, 0b10100, 0b10010, 0b10001)),
            Map.entry('L', glyphRows(0b10000, 0b10000, 0b10000, 0b10000, 0b10000, 0b10000, 0b11111)),
            Map.entry('M', glyphRows(0b10001, 0b11011, 0b10101, 0b10101, 0b10001, 0b10001, 0b10001)),
            Map.entry('N', glyphRows(0b10001, 0b11001, 0b10101, 0b10011, 0b10001, 0b10001, 0b10001)),
            Map.entry('O', glyphRows(0b01110, 0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b01110)),
            Map.entry('P', glyphRows(0b11110, 0b10001, 0b10001, 0b11110, 0b10000, 0b10000, 0b10000)),
            Map.entry('Q', glyphRows(0b01110, 0b10001, 0b10001, 0b10001, 0b10101, 0b10010, 0b01101)),
            Map.entry('R', glyphRows(0b11110, 0b10001, 0b10001, 0b11110, 0b10100, 0b10010, 0b10001)),
            Map.entry('S', glyphRows(0b01111, 0b10000, 0b10000, 0b01110, 0b00001, 0b00001, 0b11110)),
            Map.entry('T', glyphRows(0b11111, 0b00100, 0b00100, 0b00100, 0b00100, 0b00100, 0b00100)),
            Map.entry('U', glyphRows(0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b01110)),
            Map.entry('V', glyphRows(0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b01010, 0b00100)),
            Map.entry('W', glyphRows(0b10001, 0b10001, 0b10001, 0b10101, 0b10101, 0b10101, 0b01010)),
            Map.entry('X', glyphRows(0b10001, 0b10001, 0b01010, 0b00100, 0b01010, 0b10001, 0b10001)),
            Map.entry('Y', glyphRows(0b10001, 0b10001, 0b01010, 0b00100, 0b00100, 0b00100, 0b00100)),
            Map.entry('Z', glyphRows(0b11111, 0b00001, 0b00010, 0b00100, 0b01000, 0b10000, 0b11111)),
            Map.entry('0', glyphRows(0b01110, 0b10001, 0b10011, 0b10101, 0b11001, 0b10001, 0b01110)),
            Map.entry('1', glyphRows(0b00100, 0b01100, 0b00100, 0b00100, 0b00100, 0b00100, 0b01110)),
            Map.entry('2', glyphRows(0b01110, 0b10001, 0b00001, 0b00010, 0b00100, 0b01000, 0b11111)),
            Map.entry('3', glyphRows(0b11110, 0b00001, 0b00001, 0b01110, 0b00001, 0b00001, 0b11110)),
            Map.entry('4', glyphRows(0b00010, 0b00110, 0b01010, 0b10010, 0b11111, 0b00010, 0b00010)),
            Map.entry('5', glyphRows(0b11111, 0b10000, 0b10000, 0b11110, 0b00001, 0b00001, 0b11110)),
            Map.entry('6', glyphRows(0b01110, 0b10000, 0b10000, 0b11110, 0b10001, 0b10001, 0b01110)),
            Map.entry('7', glyphRows(0b11111, 0b00001, 0b00010, 0b00100, 0b01000, 0b01000, 0b01000)),
            Map.entry('8', glyphRows(0b01110, 0b10001, 0b10001, 0b01110, 0b10001, 0b10001, 0b01110)),
            Map.entry('9', glyphRows(0b01110, 0b10001, 0b10001, 0b01111, 0b00001, 0b00001, 0b01110)),
            Map.entry(' ', glyphRows(0b00000, 0b00000, 0b00000, 0b00000, 0b00000, 0b00000, 0b00000)),
            Map.entry('-', glyphRows(0b00000, 0b00000, 0b00000, 0b11111, 0b00000, 0b00000, 0b00000)),
            Map.entry('_', glyphRows(0b00000, 0b00000, 0b00000, 0b00000, 0b00000, 0b00000, 0b11111)),
            Map.entry('.', glyphRows(0b00000, 0b00000, 0b00000, 0b00000, 0b00000, 0b01100, 0b01100)),
            Map.entry('!', glyphRows(0b00100, 0b00100, 0b00100, 0b00100, 0b00100, 0b00000, 0b00100)),
            Map.entry('?', UNKNOWN_GLYPH),
            Map.entry(':', glyphRows(0b00000, 0b00100, 0b00100, 0b00000, 0b00100, 0b00100, 0b00000)),
            Map.entry('\'', glyphRows(0b00100, 0b00100, 0b00010, 0b00000, 0b00000, 0b00000, 0b00000))
    );

    /**
     * Static-only class; no instances are created.
     */
    private PixelTextLayout() {}

    /**
     * Points come per character from left to right, and within a character row by row from the
     * top; empty text gives an empty list.
     */
    public static List<class_243> layout(String text) {
        // Locale.ROOT makes the case mapping independent of the default locale, so lower-case
        // letters map onto the keys the same way everywhere.
        String normalizedText = text.toUpperCase(Locale.ROOT);
        // Line width in columns, excluding the gap after the last glyph: "HI" gives 2*6-1 = 11.
        int totalColumns = normalizedText.length() * GLYPH_ADVANCE - 1;
        // Divides by the distance from the first to the last column: 4 characters give 23 columns
        // and 2.6/22 ≈ 0.118, while 3 characters give 17 columns and 2.6/16 = 0.1625, capped to
        // 0.16. Math.max keeps the divisor at least 1 for empty or one-column text.
        double cellSize = Math.min(MAX_CELL_SIZE, MAX_TEXT_WIDTH / Math.max(1, totalColumns - 1));
        // Midpoint of columns 0 to totalColumns-1, which is 5.0 for "HI"; subtracting it centres
        // the line on x = 0.
        double centerColumn = (totalColumns - 1) * 0.5D;
        List<class_243> points = new ArrayList<>();

        for (int characterIndex = 0; characterIndex < normalizedText.length(); characterIndex++) {
            int[] glyph = GLYPHS.getOrDefault(normalizedText.charAt(characterIndex), UNKNOWN_GLYPH);
            for (int row = 0; row < GLYPH_HEIGHT; row++) {
                for (int column = 0; column < GLYPH_WIDTH; column++) {
                    // Column 0 tests bit 4 and column 4 tests bit 0, matching the left-to-right
                    // order of the row masks.
                    int mask = 1 << (4 - column);
                    if ((glyph[row] & mask) == 0) {
                        continue;
                    }
                    // Absolute column across the whole line; character 1, column 2 gives 1*6+2 =
                    // 8.
                    int globalColumn = characterIndex * GLYPH_ADVANCE + column;
                    // (3 - row) puts row 3 at y = 0, so the seven rows span +3 to -3 cells with
                    // the top row highest.
                    points.add(new class_243(
                            (globalColumn - centerColumn) * cellSize,
                            (3 - row) * cellSize,
                            0.0D));
                }
            }
        }
        // List.copyOf returns an unmodifiable list, so callers cannot change the result.
        return List.copyOf(points);
    }

    /**
     * Varargs helper that returns the array it receives, so each glyph can be written as seven
     * literal rows.
     */
    private static int[] glyphRows(int... rows) {
        return rows;
    }
}
