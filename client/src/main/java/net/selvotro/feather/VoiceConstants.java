/*
 * Voice settings. The loopback flag, the delays and the server host come from environment
 * variables read once at class initialization. The rest are fixed framing values: 24000 samples
 * per second over 20 ms gives 480 samples per frame, and 960 is twice that.
 */
package net.selvotro.feather;

public class VoiceConstants {
    /**
     * Only the exact lowercase string true enables loopback; a delay that is not a whole number
     * makes parseLong throw during class initialization.
     */
    public static final boolean LOOPBACK_ENABLED = EnvUtil.getEnvOrDefault("FEATHER_VOICE_LOOPBACK", "false").equals("true");
    public static final long LOOPBACK_DELAY = Long.parseLong(EnvUtil.getEnvOrDefault("FEATHER_LOOPBACK_DELAY", "200"));
    public static final long LOOPBACK_DELAY_JITTER = Long.parseLong(EnvUtil.getEnvOrDefault("FEATHER_LOOPBACK_DELAY_JITTER", "0"));
    public static final String VOICE_SERVER = EnvUtil.getEnvOrDefault("FEATHER_VOICE_SERVER", "voice.example");
    public static final int VOICE_PORT = 24917;
    public static final int MAX_RETRIES = 3;
    public static final int MIN_VERSION = 1;
    public static final int SAMPLE_RATE = 24000;
    public static final int FRAME_DURATION_MS = 20;
    public static final int FRAME_SAMPLES = 480;
    public static final int FRAME_SAMPLES_DOUBLE = 960;
}
