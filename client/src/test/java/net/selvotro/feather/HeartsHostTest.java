package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import jdk.jfr.consumer.RecordedEvent;

import org.junit.jupiter.api.Test;

/**
 * HEARTS draws the player's hearts from its health: a heart for each two of the 20 points it joins with, one fewer once
 * the server's damage and health update took a heart. The flight recorder's method trace counts the hearts each of the
 * module's draws made (HeartRenderer.renderHeartUnit inside HealthHudModule.renderHearts).
 */
class HeartsHostTest {

    @Test
    void theHeartsFollowThePlayersHealthDownAfterDamage() throws Exception {
        StartTest.Traced run = StartTest.runHostTraced("join\nwait world joined\ndamage\nwait server sent the player's health\nquit\n",
                Map.of("feather/configuration", "{\"hearts\":{\"enabled\":\"true\"}}"),
                List.of("net.selvotro.feather.HealthHudModule::renderHearts", "net.selvotro.feather.HeartRenderer::renderHeartUnit"));
        assertEquals(0, run.run().exitCode(), run.run().out());
        List<RecordedEvent> traced = run.calls();
        List<Long> hearts = traced.stream().filter(draw -> draw.getValue("method.name").equals("renderHearts"))
                .sorted((a, b) -> a.getStartTime().compareTo(b.getStartTime()))
                .map(draw -> traced.stream().filter(unit -> unit.getValue("method.name").equals("renderHeartUnit")
                        && !unit.getStartTime().isBefore(draw.getStartTime()) && !unit.getEndTime().isAfter(draw.getEndTime())).count())
                .toList();
        assertEquals(10L, hearts.get(0), hearts.toString());
        assertEquals(9L, hearts.get(hearts.size() - 1), hearts.toString());
    }
}
