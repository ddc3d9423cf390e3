package net.selvotro.feather;

/**
 * Inventory sizing helpers. Chest rows are 9 slots wide; container sizes range from 27 to 54 slots (3-6 rows).
 */
public final class InventoryUtils2 {

    /** A single chest row. */
    public static final int SLOTS_PER_ROW = 9;

    /** Smallest container (3 rows, the default chest size). */
    public static final int MIN_SLOTS = 27;

    /** Largest container (6 rows, the double-chest size). */
    public static final int MAX_ROWS = 6;

    /** Maximum container size in slots. */
    public static final int MAX_SLOTS = MAX_ROWS * SLOTS_PER_ROW; // 54

    private InventoryUtils2() {}

    /**
     * Rounds an arbitrary item count up to the smallest valid container size: at least
     * {@value #MIN_SLOTS} slots (the default chest), and otherwise the next multiple of
     * {@value #SLOTS_PER_ROW} capped at {@value #MAX_SLOTS}.
     *
     * @param itemCount desired number of slots
     * @return container size in slots
     */
    public static int getContainerSize(int itemCount) {
        // Zero and negative counts also get the 27-slot minimum.
        if (itemCount <= MIN_SLOTS) return MIN_SLOTS;
        // Ceiling division. Example: 28 items gives 4 rows (36 slots), and 60 items gives 7 rows,
        // capped to 6 (54 slots).
        var rows = itemCount / SLOTS_PER_ROW + (itemCount % SLOTS_PER_ROW == 0 ? 0 : 1);
        return Math.min(rows, MAX_ROWS) * SLOTS_PER_ROW;
    }

    /**
     * Clamps an item count into {@code [0, slots]}.
     */
    public static int clampItemCount(int itemCount, int slots) {
        // A negative slots value always yields 0.
        return Math.max(0, Math.min(itemCount, slots));
    }
}
