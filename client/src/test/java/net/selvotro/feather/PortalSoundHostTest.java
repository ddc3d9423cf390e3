package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * CORE's portalSound under the host: each client tick runs the display tick of the blocks around the player, where a nether
 * portal block's plays its ambient sound 1 in 100 times by the game's random (class_2423.method_9496, whose sound call
 * SoundPlayMixin wraps). A 5x5x5 block of portal around the player has some 17 display ticks a tick, so with the setting on
 * (its default) the sound comes; with it off none comes while the same portal is set block by block, a line a tick at the
 * least: some 1100 display ticks of the portal, in which a sound left unsilenced would come but 1 time in 10^5.
 */
class PortalSoundHostTest {

    @Test
    void portalSoundOffSilencesTheNetherPortal() throws Exception {
        StringBuilder portal = new StringBuilder("join\nwait world joined\n");
        for (int x = -2; x <= 2; x++) {
            for (int y = 64; y <= 68; y++) {
                for (int z = -2; z <= 2; z++) {
                    portal.append("block ").append(x).append(' ').append(y).append(' ').append(z).append(" nether_portal\n");
                }
            }
        }
        StartTest.Result on = StartTest.runHost(portal + "wait sound played: minecraft:block\\.portal\\.ambient\nquit\n", "3");
        assertTrue(on.out().contains("[host] sound played: minecraft:block.portal.ambient at "), on.out());
        StartTest.Result off = StartTest.runHost(portal + "wait server sent the block 2 68 2\nquit\n", "3",
                Map.of("feather/sidebar.json", "{\"core\":{\"portalSound\":\"false\"}}"));
        String out = off.out();
        assertTrue(out.contains("[host] server sent the block 2 68 2: minecraft:nether_portal\n"), out);
        assertFalse(out.contains("block.portal.ambient"), out);
        assertEquals(0, on.exitCode(), on.out());
        assertEquals(0, off.exitCode(), out);
    }
}
