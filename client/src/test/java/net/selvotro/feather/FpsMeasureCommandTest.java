package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * "/dawn_fps_measure": a measurement started and stopped in a world reports without ending the game, with the game's own
 * render distance among its settings.
 */
class FpsMeasureCommandTest {

    @Test
    void aMeasurementStoppedReportsAndTheGameGoesOn() throws Exception {
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nchat /dawn_fps_measure start\n" + "\n".repeat(10)
                + "chat /dawn_fps_measure stop\nquit\n", "3");
        String out = run.out();

        assertTrue(out.contains("[host] command run: /dawn_fps_measure stop"), out);
        assertFalse(out.contains("Crash report"), out);
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void theReportedRenderDistanceIsTheGamesViewDistance() {
        class_310 client = new class_310();
        client.field_1690.method_42503().method_41748(12);

        assertEquals(12, (int) new GameOptionsWrapper(client).getRenderDistanceOption().getValue());
    }
}
