package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * TIER_TAGGER under the host: another player's tier, which the tier list (the host's replacement, at TIER_API_URL) gives
 * for its uuid, is drawn on its name tag in the module's game mode (Vanilla: Alex's HT2), and the cycle key (G here) moves
 * the name tag to the next mode's tier (Sword: LT3); a player without tiers is not found, and its name tag carries none.
 */
class TierTaggerHostTest {

    @Test
    void aPlayersTierIsOnItsNameTagAndTheCycleKeyMovesToTheNextMode() throws Exception {
        StartTest.Result run = StartTest.runHost("""
                join
                wait world joined
                player Alex
                wait \\[tier lists\\] GET /api/profile/36532b5ec4423dbba24cc7e55d0f979a -> 200
                player Steve
                wait \\[tier lists\\] GET /api/profile/\\w+ -> 404
                state
                wait state:
                key G
                wait key G pressed
                state
                wait state:
                quit
                """, "3", Map.of("feather/configuration", "{\"tiertagger\":{\"enabled\":\"true\",\"cycleGamemode\":\"71\"}}"));
        String out = run.out();
        List<String> states = out.lines().filter(line -> line.startsWith("[host] state:")).toList();
        assertEquals(2, states.size(), out);
        // Alex (entity 5) shows his Vanilla tier after the space the name tag keeps for it; Steve (entity 6) only his name.
        assertTrue(states.get(0).contains("name tags drawn: entity 5 \"    Alex\" \"HT2\""), out);
        assertTrue(states.get(0).contains("entity 6 \"Steve\""), out);
        assertTrue(states.get(1).contains("name tags drawn: entity 5 \"    Alex\" \"LT3\""), out);
        assertEquals(0, run.exitCode(), out);
    }
}
