package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.List;

import net.minecraft.class_11384;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;

/**
 * Maps rectangles onto an 8x8 grid of 80x48 cells packed into a
 * 64-bit mask; the bit index is computed as {@code row * 8 + col}.
 */
@ProfileDisable
public final class GridCells {
    private static final int GRID_COLUMNS = 8;
    private static final int GRID_ROWS = 8;
    private static final int COLUMN_WIDTH = 80;
    private static final int ROW_HEIGHT = 48;
    private static final int FULL_BYTE = 0xFF;
    /**
     * Bit 0 of every byte is set, which marks column 0 of each of the 8 rows.
     */
    private static final long FIRST_COLUMN_MASK = 0x0101010101010101L;

    private GridCells() {
        throw new AssertionError();
    }

    /**
     * Returns a 64-bit mask covering every 80x48 grid cell the given
     * rectangle touches, or {@code 0} when the rectangle is null.
     */
    public static long cellMaskOf(@Nullable class_8030 rect) {
        // A null rectangle covers no cells.
        if (rect == null) return 0L;
        final int left = rect.method_49620();
        final int right = rect.method_49621();
        final int top = rect.method_49618();
        final int bottom = rect.method_49619();
        // Use an inclusive trailing edge (right-1 / bottom-1) so the
        // pixel at the right/bottom boundary keeps its grid cell --
        // otherwise a rectangle exactly aligned to the grid would
        // span one cell too many.
        final int firstColumn = columnIndex(Math.min(left, right));
        // Math.max keeps at least the first column when the rectangle has zero width (right ==
        // left).
        final int lastColumn = columnIndex(Math.max(left, right - 1));
        final int firstRow = rowIndex(Math.min(top, bottom));
        final int lastRow = rowIndex(Math.max(top, bottom - 1));
        // Selects columns first..last within one byte. For columns 2..4: (0xFF >>> 3) & (0xFF <<
        // 2) = 0x1F & 0x3FC = 0x1C.
        final long rowBits = (FULL_BYTE >>> (7 - lastColumn)) & (FULL_BYTE << firstColumn);
        // Keeps bit 0 of each byte for rows first..last. For rows 1..2 this gives 0x10100.
        final long rows = (FIRST_COLUMN_MASK >>> (8 * (7 - lastRow))) & (FIRST_COLUMN_MASK << (8 * firstRow));
        // Multiplying copies rowBits into every selected row byte without carries, because rowBits
        // fits in one byte. For example, 0x10100 * 0x1C = 0x1C1C00.
        return rows * rowBits;
    }

    /**
     * Returns whether the query mask touches any of the given cells, or
     * the folded count differs from the combined size of the given lists.
     */
    public static boolean isStale(
            long cells,
            int folded,
            long query,
            @Nullable List<? extends class_11384> elementStates,
            @Nullable List<? extends class_11384> itemStates,
            @Nullable List<? extends class_11384> textStates,
            @Nullable List<? extends class_11384> picturesInPictureStates
    ) {
        // Cells check first: an overlapping query is always stale.
        if ((cells & query) != 0L) return true;
        // Otherwise compare the folded count with the current list sizes.
        final int profiled = cap(elementStates) + cap(itemStates)
                + cap(textStates) + cap(picturesInPictureStates);
        // Null lists count as empty.
        return folded != profiled;
    }

    private static int cap(@Nullable List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Negative coordinates clamp to column 0, and x of 640 or more folds into column 7.
     */
    private static int columnIndex(int x) {
        return x < 0 ? 0 : Math.min(x / COLUMN_WIDTH, GRID_COLUMNS - 1);
    }

    /**
     * Negative coordinates clamp to row 0, and y of 384 or more folds into row 7.
     */
    private static int rowIndex(int y) {
        return y < 0 ? 0 : Math.min(y / ROW_HEIGHT, GRID_ROWS - 1);
    }
}
