package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * SOUND_FILTERS' fluid filter under the host: with water at the player's eyes, the player's attack sound gets the
 * module's low-pass filter on its source (SoundEngineMixin hands the source to SoundFilters.applyFilters as the sound
 * starts). The filter eases halfway toward waterVolume/waterFilter (0.8/0.3 by default) each tick after the eyes went in
 * (UnderwaterSoundFilter), so the source's line shows one of its steps, the target after some ticks: at least one tick
 * has passed, as the attack comes in a frame after the one whose tick saw the water.
 */
class SoundFiltersHostTest {

    @Test
    void aSoundWithThePlayersEyesInWaterGetsTheFluidFilter() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nblock 0 65 0 water\nwait server sent the block 0 65 0\n"
                + "attack\nwait sound source \\d+ of minecraft:entity\\.player\\.attack\\.strong\nquit\n", "3",
                Map.of("feather/configuration", "{\"soundfilters\":{\"enabled\":\"true\"}}"));
        String out = run.out();
        Set<String> steps = new HashSet<>();
        float volume = 1.0F;
        float filter = 1.0F;
        for (int tick = 0; tick < 30; tick++) {
            volume = (0.8F + volume) / 2.0F;
            filter = (0.3F + filter) / 2.0F;
            steps.add(String.format(Locale.ROOT, "low-pass gain %.2f gainHF %.2f", volume, filter));
        }
        Matcher line = Pattern.compile("\\[host] sound source \\d+ of minecraft:entity\\.player\\.attack\\.strong: AL error none; "
                + "filters: 1 (low-pass gain \\S+ gainHF \\S+);").matcher(out);
        assertTrue(line.find() && steps.contains(line.group(1)), out);
        assertEquals(0, run.exitCode(), out);
    }

    /**
     * Obstruction only for a sound that falls off with distance (SoundOcclusionHandler.applySoundFilter takes a sound whose
     * attenuation type, class_1113.method_4777, is linear): the web page's click, a master sound everywhere
     * (class_1109.method_4758, no attenuation, at 0 0 0 under the ground), keeps no filter over the ticks it plays, while
     * a nether portal's ambient sound behind a wall of stone, played after it, gets the low-pass filter at a later tick.
     */
    @Test
    void aMasterSoundGetsNoObstructionWhereAPositionedOneDoes() throws Exception {
        StringBuilder input = new StringBuilder("join\nwait world joined\nkey M\nwait key M pressed\n"
                + "ui {\"requestId\":1,\"callType\":\"READY_FOR_MESSAGES\",\"message\":{}}\n"
                + "ui {\"requestId\":2,\"callType\":\"PLAY_CLICK_SOUND\",\"message\":{}}\n"
                + "wait \"callType\":\"PLAY_CLICK_SOUND\",\"success\"\n");
        for (int x = -2; x <= 2; x++) {
            for (int y = 64; y <= 68; y++) {
                input.append("block ").append(x).append(' ').append(y).append(" 2 stone\nblock ").append(x).append(' ').append(y)
                        .append(" 4 nether_portal\n");
            }
        }
        StartTest.Result run = StartTest.runHost(input + "wait sound source \\d+ of minecraft:block\\.portal\\.ambient: .*low-pass\nquit\n",
                "3", Map.of("feather/configuration", "{\"soundfilters\":{\"enabled\":\"true\"},\"autotext\":{\"enabled\":\"true\"}}"));
        String out = run.out();
        assertTrue(out.contains("of minecraft:ui.button.click: AL error none; filters: 1 none;"), out);
        assertFalse(out.contains("of minecraft:ui.button.click: AL error none; filters: 1 low-pass"), out);
        assertTrue(out.contains("of minecraft:block.portal.ambient: AL error none; filters: 1 low-pass"), out);
        assertEquals(0, run.exitCode(), out);
    }
}
