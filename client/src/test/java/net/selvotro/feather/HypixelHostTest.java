package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * HYPIXEL's sub-features under the host, logged in to an address the program takes for Hypixel: the server's messages
 * (say lines) reach the lobby-join filter, which drops a lobby join, AutoGG, which answers a game's end with its gg
 * command to the server, and the oof sound, which plays a kill by the player through the sound device's clip.
 */
class HypixelHostTest {

    @Test
    void serverMessagesReachTheSubFeaturesOnHypixel() throws Exception {
        StartTest.Result run = StartTest.runHost("connect mc.hypixel.net\nwait logged in to mc.hypixel.net\nsay [VIP] Someone joined the lobby!\n"
                + "say 1st Killer - Someone\nwait server received command: /ac gg\nsay Other was killed by Player\nwait \\[audio] Host Audio clip played\nquit\n", "3",
                Map.of("feather/configuration", "{\"hypixel\":{\"enabled\":\"true\",\"antiLobbyJoinEnabled\":\"true\","
                        + "\"autoGGEnabled\":\"true\",\"autoGGDelay\":\"2\",\"oofModEnabled\":\"true\"}}"));
        String out = run.out();

        assertTrue(out.contains("[host] server message: [VIP] Someone joined the lobby! -> chat HUD: nothing added"), out);
        assertTrue(out.indexOf("[host] server received command: /ac gg") > out.indexOf("[host] server message: 1st Killer - Someone"), out);
        assertTrue(out.indexOf("[audio] Host Audio clip played") > out.indexOf("[host] server message: Other was killed by Player"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
