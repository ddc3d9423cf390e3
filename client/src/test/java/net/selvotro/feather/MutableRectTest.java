package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Including an empty rect keeps the bounds as they were.
 */
class MutableRectTest {

    @Test
    void includingAnEmptyRectLeavesTheBoundsUnchanged() {
        MutableRect rect = new MutableRect(1.0F, 2.0F, 3.0F, 4.0F);
        rect.includeRect(MutableRect.createEmpty());

        assertEquals(1.0F, rect.getMinX());
        assertEquals(2.0F, rect.getMinY());
        assertEquals(3.0F, rect.getMaxX());
        assertEquals(4.0F, rect.getMaxY());
    }
}
