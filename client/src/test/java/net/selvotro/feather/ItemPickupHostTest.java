package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jdk.jfr.consumer.RecordingFile;

import org.junit.jupiter.api.Test;

/**
 * The inventory's pickup history under the host, with INVENTORY and its item pickup HUD on: the server's take-item packet
 * lists the picked stack, whose row takes the stack's name (class_1799 holds both ItemData's and CustomItem's defaults,
 * which ItemStackInterfaceMixin declares; the flight recorder's method trace shows the call).
 */
class ItemPickupHostTest {

    @Test
    void aPickedItemIsListedByItsName() throws Exception {
        Path recording = Files.createTempFile("pickup", ".jfr");
        StartTest.Result run = StartTest.runHost("join\n\n\npickup\n\n\nquit\n", "3",
                Map.of("feather/configuration", "{\"inventory\":{\"enabled\":\"true\",\"itemPickup:hudEnabled1\":\"true\"}}"),
                List.of("-XX:StartFlightRecording:method-trace=net.minecraft.class_1799::getDisplayName,filename=" + recording));
        assertEquals(0, run.exitCode(), run.out());
        assertTrue(RecordingFile.readAllEvents(recording).stream()
                .anyMatch(event -> event.getEventType().getName().equals("jdk.MethodTrace")), run.out());
    }
}
