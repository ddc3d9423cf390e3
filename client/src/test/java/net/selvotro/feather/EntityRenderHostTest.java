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
 * which the coordinates HUD's chunk counter reads.
 */
class EntityRenderHostTest {

    private static StartTest.Result run;

    @BeforeAll
    static void joinAWorld() throws Exception {
        run = StartTest.runHost("""
                join


                state
                quit
                """, "3", Map.of("feather/configuration", "{\"nametags\":{\"enabled\":\"true\",\"alwaysNametag\":\"true\"},"
                + "\"coordinates\":{\"enabled\":\"true\",\"showChunkCounter\":\"true\"}}"));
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
}
