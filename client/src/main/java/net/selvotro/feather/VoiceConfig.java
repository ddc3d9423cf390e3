/*
 * Reads the voice loopback and server settings through DebugConfig.getString, with string
 * defaults, once at class initialization, and defines the fixed port, queue size and audio frame
 * constants. VOICE_LOOPBACK is true only for the exact string "true". The delays go through
 * Long.parseLong, so a non-numeric setting throws while the class initializes.
 */
package net.selvotro.feather;

public class VoiceConfig {

  public static final boolean VOICE_LOOPBACK = DebugConfig.getString("WISH_VOICE_LOOPBACK", "false").equals("true");

  public static final long LOOPBACK_DELAY = Long.parseLong(DebugConfig.getString("WISH_LOOPBACK_DELAY", "200"));

  public static final long LOOPBACK_DELAY_JITTER = Long.parseLong(DebugConfig.getString("WISH_LOOPBACK_DELAY_JITTER", "0"));

  public static final String VOICE_SERVER = DebugConfig.getString("WISH_VOICE_SERVER",
      DebugConfig.getString("WISH_VOICE_SERVER", "")
  );

  public static final int VOICE_PORT = 24917;

  public static final int PACKET_QUEUE_SIZE = 3;

  public static final int MONO_CHANNELS = 1;
  public static final int SAMPLE_RATE = 24000;
  public static final int FRAME_DURATION_MS = 20;
  public static final int FRAME_SAMPLES = ((SAMPLE_RATE * FRAME_DURATION_MS) / 1000) * MONO_CHANNELS; // 480
  public static final int MAX_FRAME_SAMPLES = FRAME_SAMPLES * 2; // 960

}
