package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordingFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's packets as the network handler takes them, in one run of the host (the program's mcpvp edition, whose
 * payloads carry var ints): in a world the server's time each second, which the TPS module samples, and the scoreboard's
 * packets, which the scoreboard module takes (the flight recorder's method trace shows both); then on a server the login,
 * a cookie request and payloads.
 */
class PlayPacketsHostTest {

    private static StartTest.Result run;
    private static final Set<String> ran = new TreeSet<>();

    @BeforeAll
    static void runHost() throws Exception {
        Path recording = Files.createTempFile("packets", ".jfr");
        run = StartTest.runHost("join\nwait world joined\nscoreboard Kills Player 7\nwait server sent the scoreboard\nconnect play.example.net\nwait logged in to play.example.net\n"
                        + "cookie mcpvp:handshake\nwait server received cookie\npayload mcpvp:death_prediction_mode_set AC0202\nwait server received payload mcpvp:death_prediction_mode_ack\n"
                        + "payload mcpvp:shadow_feature_set 0140\npayload mcpvp:projectile_clock_request 010000000000001000\nwait server received payload mcpvp:projectile_clock_response\n"
                        // An arrow's spawn (entity -301), its two stacks in the game's item stack codec: an arrow (count 1,
                        // item 5, no component changes) and an empty offhand (0); then its flight, its clock and its origin.
                        + "payload mcpvp:shadow_projectile_spawn 01fffffed3" + "00".repeat(15) + "01" + "01050000" + "00" + "0014"
                        + "3fe000000000000040508000000000003fe0000000000000" + "00000000000000003fb999999999999a3ff0000000000000"
                        + "00000000000000010000000002faf0800000000000000001" + "0000" + "3fe000000000000040508000000000003fe0000000000000"
                        + "0000\nwait payload mcpvp:shadow_projectile_spawn .* received\nstate\nquit\n", "3",
                Map.of("feather/configuration", "{\"tps\":{\"enabled\":\"true\"},\"scoreboard\":{\"enabled\":\"true\"}}"),
                List.of("-Dwish.edition=mcpvp", "-XX:StartFlightRecording:method-trace=net.selvotro.feather.TpsModule::recordTick;net.selvotro.feather.ScoreboardModule::markDirty,filename=" + recording));
        for (RecordedEvent event : RecordingFile.readAllEvents(recording)) {
            if (event.getEventType().getName().equals("jdk.MethodTrace")) {
                String type = event.getValue("method.type.name");
                ran.add(type.substring(type.lastIndexOf('/') + 1) + "::" + event.getValue("method.name"));
            }
        }
        assertEquals(0, run.exitCode(), run.out());
    }

    @Test
    void theServersTimeEachSecondIsATickOfTheTpsModule() {
        assertTrue(ran.contains("TpsModule::recordTick"), ran.toString());
    }

    @Test
    void theSidebarsObjectiveAndItsScoreMarkTheScoreboardModuleDirty() {
        assertTrue(ran.contains("ScoreboardModule::markDirty"), ran.toString());
    }

    @Test
    void anInsecureServersWarningGoesToChat() {
        // CORE's sendWarningToastInChat takes the login's toast (ToastComponentMixin, around TransferToastMixin's wrap).
        assertTrue(run.out().contains("[host] chat line: multiplayer.unsecureserver.toast.title"), run.out());
    }

    @Test
    void aCookieOfTheProgramsNamespaceIsAnsweredWithTheBrandHandshake() {
        String out = run.out();
        assertTrue(out.substring(out.indexOf("[host] server requested cookie mcpvp:handshake"))
                .matches("(?s)[^\\n]*\\n\\[host\\] server received cookie mcpvp:handshake 01[0-9a-f]+\\n.*"), out);
    }

    @Test
    void aPayloadsVarIntsAreReadAndWrittenAgain() {
        // Revision 300 (a var long, AC 02) and mode 2 (a var int), acknowledged as they came.
        assertTrue(run.out().contains("[host] server received payload mcpvp:death_prediction_mode_ack ac0202"), run.out());
    }

    @Test
    void aProjectileSpawnsItemStacksAreReadAndItsProjectileEntersTheWorld() {
        assertTrue(run.out().matches("(?s).*\\[host] state: [^\\n]*entity -301 rendered.*"), run.out());
    }

    @Test
    void aPayloadsLongsAreReadAndWrittenAgain() {
        // With the projectiles' feature on, the clock request's sequence (a var long) and time (a long, 4096) come back
        // in the response, then its other longs.
        assertTrue(run.out().matches("(?s).*\\[host] server received payload mcpvp:projectile_clock_response 010000000000001000[0-9a-f]{16}.*"), run.out());
    }
}
