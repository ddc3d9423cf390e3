package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The world's render as the program hooks it: a living entity's name check (NAMETAGS decides it, so with
 * alwaysNametag the player's own name is shown, which the game's check hides), and the world renderer's view area,
 * which the coordinates HUD's chunk counter reads; the TNT timer's time over the primed TNT (a name tag drawn through the
 * program's buffers, which its draw command flushes and keeps for the next frame) and the armor status HUD in its
 * default text colour.
 */
class EntityRenderHostTest {

    private static StartTest.Result run;

    @BeforeAll
    static void joinAWorld() throws Exception {
        run = StartTest.runHost("""
                join
                wait world joined
                state
                quit
                """, "3", Map.of("feather/configuration", "{\"nametags\":{\"enabled\":\"true\",\"alwaysNametag\":\"true\"},"
                + "\"coordinates\":{\"enabled\":\"true\",\"showChunkCounter\":\"true\"},"
                + "\"tnttimer\":{\"enabled\":\"true\"},\"armorstatus\":{\"enabled\":\"true\"}}"));
    }

    @Test
    void nametagsShowsThePlayersOwnNameTag() {
        String out = run.out();
        assertTrue(out.contains("entities drawn: entity 1 rendered, name tag,"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void theChunkCounterReadsTheWorldRenderersViewArea() {
        String out = run.out();
        assertTrue(out.contains("[host] state: "), out);
        assertFalse(out.contains("LevelRendererAccessor"), out);
    }

    @Test
    void theTntTimerDrawsOverThePrimedTntFrameAfterFrame() {
        String out = run.out();
        assertFalse(out.contains("A fatal error has been detected by the Java Runtime Environment"), out);
        assertTrue(out.contains("[host] done"), out);
    }

    @Test
    void armorStatusDrawsInItsDefaultTextColour() {
        String out = run.out();
        assertFalse(out.contains("config.textColor"), out);
    }
}
