package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The voice module under the host, with the sound device's stand-in and the voice server's replacement: the voice test
 * records from the device's input line and plays back through its output line, and push-to-talk sends the recording to
 * the voice server for the players the Redstone link reports as this client's users.
 */
class VoiceHostTest {

    private static String out;

    @BeforeAll
    static void talk() throws Exception {
        StartTest.Result run = StartTest.runHost("wait Starting voice\njoin\nwait world joined\nhold R\n" + "\n".repeat(20) + "release R\nhold Y\n"
                + "\n".repeat(40) + "release Y\nhold V\n" + "\n".repeat(20) + "release V\nquit\n", "3",
                Map.of("feather/configuration", "{\"voice\":{\"enabled\":\"true\",\"hud\":\"false\","
                        + "\"voiceTestingHoldToRecord\":\"82\",\"voiceTestingPlayback\":\"89\"}}"));
        out = run.out();
        assertEquals(0, run.exitCode(), out);
    }

    @Test
    void theVoiceTestPlaysThroughTheDevice() {
        assertTrue(out.indexOf("[audio] Host Audio output played") > out.indexOf("[host] key Y held"), out);
    }

    @Test
    void pushToTalkReachesTheVoiceServer() {
        assertTrue(out.contains("[backend] Redstone client types of 1 players: users [Player]"), out);
        assertTrue(out.indexOf("[voice] 960 bytes of audio from Player for 1 players") > out.indexOf("[host] key V held"), out);
    }

    @Test
    void anAmplifiedLoudSampleClipsRatherThanWrapping() {
        byte[] audio = {(byte) 0x20, (byte) 0x4E};
        AudioUtils.applyGain(audio, 2.0f);
        assertEquals(Short.MAX_VALUE, AudioUtils.toSample(audio[0], audio[1]));
    }
}
