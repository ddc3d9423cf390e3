package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The game's pause screen under the host: in a world, Escape opens it, and the program's router replaces it with its
 * native pause page (PauseScreenHandler, through the screen-open event).
 */
class PauseScreenHostTest {

    @Test
    void escapeInAWorldOpensTheNativePausePage() throws Exception {
        String out = StartTest.runHost("""
                join
                key ESCAPE
                quit
                """, "3").out();
        assertTrue(out.contains("[host] key ESCAPE pressed and released (screen net.selvotro.feather.WishPauseScreen)"), out);
    }
}
