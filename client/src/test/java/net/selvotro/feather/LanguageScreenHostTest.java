package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The game's language screen, opened by the game's options screen's Language button under the Vanilla UI switch, lists the
 * language manager's languages, and ServerEntryMixin draws the client's icon beside the one the client has a translation
 * for (English), not beside the other (German).
 */
class LanguageScreenHostTest {

    @Test
    void theClientsIconStandsBesideTheTranslatedLanguageOnly() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                wait title screen opened
                click 376 262
                click 347 132
                wait clicked at 347 132 \\(screen net\\.minecraft\\.class_426\\)
                screen
                wait \\[host\\] screen
                state
                wait \\[host\\] state
                quit
                """, "3", Map.of("config/wish_client.properties", "vanillaTheme=true\n"));
        assertTrue(run.out().contains("texts drawn: Deutsch (Deutschland) | English (United States)"), run.out());
        assertTrue(run.out().contains("gui quads: {wish:textures/gui/dawn_icon.png FFFFFFFF=1}"), run.out());
        assertEquals(0, run.exitCode(), run.out());
    }
}
