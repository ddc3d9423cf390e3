package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordingFile;

import org.junit.jupiter.api.Test;

/**
 * The HUD's sections in a world under the host: the hearts, armor bar, saturation and auto-hide modules, enabled as the
 * mod settings save them, have their handlers run by the HUD's status bars (the program's HUD mixins on the game's health
 * bar, armor and stats), as the flight recorder's method trace of those handlers shows.
 */
class HudSectionsTest {

    private static final List<String> HANDLERS = List.of("HealthHudModule::onHudRender", "ArmorBarModule::renderBars",
            "SaturationHud::renderHealthOverlay", "AutoHideHud::isSupportedType");

    @Test
    void theStatusBarsRunTheHudModulesHandlers() throws Exception {
        Path recording = Files.createTempFile("hud", ".jfr");
        String filter = String.join(";", HANDLERS.stream().map(handler -> "net.selvotro.feather." + handler).toList());
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nquit\n", "3",
                Map.of("feather/configuration", "{\"hearts\":{\"enabled\":\"true\"},\"armorbar\":{\"enabled\":\"true\"},"
                        + "\"saturation\":{\"enabled\":\"true\"},\"autohidehud\":{\"enabled\":\"true\"}}"),
                List.of("-XX:StartFlightRecording:method-trace=" + filter + ",filename=" + recording));

        assertFalse(run.out().contains("Exception in thread"), run.out());
        assertEquals(0, run.exitCode(), run.out());
        Set<String> traced = new TreeSet<>();
        for (RecordedEvent event : RecordingFile.readAllEvents(recording)) {
            if (event.getEventType().getName().equals("jdk.MethodTrace")) {
                String type = event.getValue("method.type.name");
                traced.add(type.substring(type.lastIndexOf('/') + 1) + "::" + event.getValue("method.name"));
            }
        }
        assertEquals(new TreeSet<>(HANDLERS), traced);
    }
}
