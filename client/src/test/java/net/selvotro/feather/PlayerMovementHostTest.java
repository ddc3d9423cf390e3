package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
 * The player's movement under the host, with TOGGLE_SPRINT (toggle sneak on) and JUMP_RESET enabled: the player's tick
 * takes the keyboard's input, where the toggled sprint makes the forward key alone sprint (LocalPlayerMixin3) and a tap
 * of the sneak key keeps the player sneaking (ToggleSprintInputMixin); a held jump key jumps, which JUMP_RESET takes
 * (LivingEntityMixin2) and costs exhaustion, which the survival bridge takes (PlayerMixin); an attack's packet sent marks the mace's prediction (GameModeAttackMixin). The flight
 * recorder's method trace shows which handlers ran.
 */
class PlayerMovementHostTest {

    private static List<String> states;
    private static Set<String> ran = new TreeSet<>();

    @BeforeAll
    static void run() throws Exception {
        Path recording = Files.createTempFile("movement", ".jfr");
        StartTest.Result run = StartTest.runHost("join\nwait world joined\nstate\nhold W\n\n\nstate\nrelease W\n\n\nstate\nkey LEFT_SHIFT\n\n\nstate\n"
                        + "hold SPACE\n\n\nrelease SPACE\nattack\n\nquit\n", "3",
                Map.of("feather/configuration", "{\"togglesprint\":{\"enabled\":\"true\",\"toggleSneak\":\"true\"},\"jumpreset\":{\"enabled\":\"true\"}}"),
                List.of("-XX:StartFlightRecording:method-trace=net.selvotro.feather.JumpResetModule::onJump;net.selvotro.feather.AttackEventHandler::applyMace;net.selvotro.feather.ClientSurvivalBridge::captureActionExhaustion,filename=" + recording));
        assertEquals(0, run.exitCode(), run.out());
        states = run.out().lines().filter(line -> line.startsWith("[host] state:")).toList();
        assertEquals(4, states.size(), run.out());
        for (RecordedEvent event : RecordingFile.readAllEvents(recording)) {
            if (event.getEventType().getName().equals("jdk.MethodTrace")) {
                String type = event.getValue("method.type.name");
                ran.add(type.substring(type.lastIndexOf('/') + 1) + "::" + event.getValue("method.name"));
            }
        }
    }

    @Test
    void theToggledSprintSprintsWhileMovingForward() {
        assertFalse(states.get(0).contains("player sprinting"), states.get(0));
        assertTrue(states.get(1).contains("player sprinting"), states.get(1));
        assertFalse(states.get(2).contains("player sprinting"), states.get(2));
    }

    @Test
    void aTapOfTheSneakKeyKeepsThePlayerSneaking() {
        assertFalse(states.get(2).contains("player sneaking"), states.get(2));
        assertTrue(states.get(3).contains("player sneaking"), states.get(3));
    }

    @Test
    void theJumpReachesJumpReset() {
        assertTrue(ran.contains("JumpResetModule::onJump"), ran.toString());
    }

    @Test
    void theJumpsExhaustionReachesTheSurvivalBridge() {
        assertTrue(ran.contains("ClientSurvivalBridge::captureActionExhaustion"), ran.toString());
    }

    @Test
    void theAttacksPacketSentMarksTheMacePrediction() {
        assertTrue(ran.contains("AttackEventHandler::applyMace"), ran.toString());
    }
}
