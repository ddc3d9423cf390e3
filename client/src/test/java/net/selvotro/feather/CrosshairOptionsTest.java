package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The crosshair editor's grid, 150 by 150 (cells of 10), painted by a left drag.
 */
class CrosshairOptionsTest {

    private final Injector previous = GuiceServices.injector;

    @AfterEach
    void restore() {
        GuiceServices.injector = previous;
    }

    /** A drag that left the grid over its left edge and comes back fills only the cells it crosses. */
    @Test
    void aDragBackIntoTheGridFillsOnlyTheCellsItCrosses() throws Exception {
        GuiceServices.injector = Guice.createInjector(binder -> binder.bind(ReachableBlockService.class)
                .toInstance(new ReachableBlockService(null, null) {
                    @Override
                    public Set<Integer> getReachablePixels(boolean reachable) {
                        return Set.of();
                    }
                }));
        CrosshairOptions options = new CrosshairOptions(false, false);
        Field gridField = CrosshairOptions.class.getDeclaredField("grid");
        gridField.setAccessible(true);
        Box grid = (Box) gridField.get(options);
        grid.setWidth(LayoutValue.ofPoints(150));
        grid.setHeight(LayoutValue.ofPoints(150));
        grid.layout(150, 150);
        assertEquals(150f, grid.getLayoutWidth());

        // A left drag whose last sample lay 30 left of the grid, in row 7.
        set(grid, "dragging", true);
        set(grid, "dragSetsActive", false);
        set(grid, "dragLastX", -30f);
        set(grid, "dragLastY", 75f);
        Method drag = grid.getClass().getDeclaredMethod("handleDrag", LocalPointerEvent.class);
        drag.setAccessible(true);
        drag.invoke(grid, new LocalPointerEvent(null, 10f, 75f));

        assertEquals(Set.of(7 * 15, 7 * 15 + 1), new HashSet<>(options.selectedPixels));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
