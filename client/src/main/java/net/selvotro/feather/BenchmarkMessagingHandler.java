/*
 * Reacts to server messages that mark the start and end of a replay by driving a profiling
 * command. When a delay is configured, it schedules a memory capture that many seconds after the
 * start. Otherwise, if the flag check passes, it brackets the replay with a stutter recording. The
 * injected constructor stores itself in a static field that the registered lambdas read, so
 * construction must happen before the first payload arrives.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

@Singleton
public class BenchmarkMessagingHandler implements Marker4 {
    private static final Logger log = LoggerFactory2.createAllLevelLogger("BenchmarkMessagingHandler");
    /**
     * Read once at class load; the default of -1 turns off the capture path, and any value of 0 or
     * above takes priority over the stutter path at both start and end.
     */
    private static final int memoryCaptureAfterSeconds = Integer.getInteger("wish.memoryCaptureAfterSeconds", -1);

    private static BenchmarkMessagingHandler instance;

    private final ProfileCommand profileCommand;

    @Inject
    BenchmarkMessagingHandler(ProfileCommand profileCommand) {
        instance = this;
        this.profileCommand = profileCommand;
    }

    public static void registerHandlers(ChannelRegistration.ChannelRegistrar registrar) {
        registrar.registerS2C(ReplayStartedPayload.TYPE, ReplayStartedPayload.STREAM_CODEC, payload -> instance.onReplayStart());
        registrar.registerS2C(ReplayFinishedPacket.TYPE, ReplayFinishedPacket.STREAM_CODEC, payload -> instance.onReplayEnd());
    }

    private void onReplayStart() {
        if (memoryCaptureAfterSeconds >= 0) {
            log.info("Memory capture in {} s", memoryCaptureAfterSeconds);
            this.profileCommand.scheduleNamedCapture(memoryCaptureAfterSeconds, "replay");
        } else if (DisableFlags.isEnabled()) {
            this.profileCommand.execute(new String[]{"stutter", "start"});
        }
    }

    private void onReplayEnd() {
        if (memoryCaptureAfterSeconds >= 0) {
            // A true result is reported as a capture that never got to run during the replay.
            if (this.profileCommand.runPendingCapture()) {
                log.warn("The replay ended before the memory capture {} s in started; nothing recorded", memoryCaptureAfterSeconds);
            }
        } else if (DisableFlags.isEnabled()) {
            this.profileCommand.execute(new String[]{"stutter", "stop"});
        }
    }
}
