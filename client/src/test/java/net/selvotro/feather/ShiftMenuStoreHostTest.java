package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The shift menu's Store under the host: in a world, Right Shift's menu, its Store (the last of its buttons) routes to
 * the store, which the router opens in the system browser.
 */
class ShiftMenuStoreHostTest {

    @Test
    void theStoreButtonRoutesToTheStore() throws Exception {
        // The wait ends at the router's line for the store, or at once where the click put another screen in place.
        String out = StartTest.runHost("""
                join
                wait world joined
                key RIGHT_SHIFT
                wait Opened HudEditorScreen
                click 100 220
                wait Routing store -> |clicked at 100 220 \\(screen net\\.selvotro\\.feather\\.NativeScreenHost
                quit
                """, "3").out();

        assertTrue(out.contains("Wish::WishScreenRouter - Routing store -> system browser"), out);
    }
}
