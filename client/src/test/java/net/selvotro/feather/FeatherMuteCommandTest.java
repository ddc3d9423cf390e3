package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Voice under the host: the voice module's handlers register "/feathermute", which mutes a player of the player list,
 * unmutes the player on the next call and answers in chat; push-to-talk records meanwhile, while the voice HUD draws the
 * player's head with the player's name.
 */
class FeatherMuteCommandTest {

    @Test
    void muteTogglesAPlayerOfThePlayerList() throws Exception {
        StartTest.Result run = StartTest.runHost("wait Starting voice\njoin\nwait world joined\nhold V\n" + "\n".repeat(20) + "release V\n\nchat /feathermute Player\n\n"
                + "chat /feathermute Player\n\nchat /feathermute Nobody\n\nquit\n", "3", Map.of("feather/configuration", "{\"voice\":{\"enabled\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] chat line: Muted Player\n[host] command run: /feathermute Player"), out);
        assertTrue(out.contains("[host] chat line: Unmuted Player\n[host] command run: /feathermute Player"), out);
        assertTrue(out.contains("[host] chat line: No player named Nobody is online"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
