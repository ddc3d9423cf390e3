/*
 * Coordinates the voice components handed in by injection. disable wires up the mute command,
 * nametag listeners and muted-player list and disables the voice client. start and shutdown
 * bracket a connection, each guarded by the voice client's connected state so a repeated call does
 * nothing.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class VoiceHandler {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("VoiceHandler");

    @NotNull
    private final VoiceNametagRenderer voiceIndicator;
    @NotNull
    private final MutedPlayers voiceMutedHandler;
    @NotNull
    private final DataLineProvider dataLines;
    private final PlaybackManager playbackHandler;
    private final RecordingController recordingHandler;
    private final FeatherMuteCommand muteCommand;
    private final VoiceClientHandler voiceClientHandler;

    @Inject
    VoiceHandler(
            @NotNull VoiceNametagRenderer voiceIndicator,
            @NotNull MutedPlayers voiceMutedHandler,
            @NotNull DataLineProvider dataLines,
            PlaybackManager playbackHandler,
            VoiceClientHandler voiceClientHandler,
            RecordingController recordingHandler,
            FeatherMuteCommand featherMuteCommand
    ) {
        this.voiceIndicator = voiceIndicator;
        this.voiceMutedHandler = voiceMutedHandler;
        this.dataLines = dataLines;
        this.playbackHandler = playbackHandler;
        this.voiceClientHandler = voiceClientHandler;
        this.recordingHandler = recordingHandler;
        this.muteCommand = featherMuteCommand;
    }

    /**
     * Besides disabling the voice client, this registers the mute command handler and nametag
     * listeners and loads the muted players.
     */
    public void disable() {
        CommandListener.commandEvent.register(muteCommand::handle);
        voiceIndicator.registerListeners();
        voiceMutedHandler.load();

        voiceClientHandler.disable();
    }

    /**
     * Device names, possibly null, are stored before connecting, and recording starts only after
     * connect returns.
     */
    public void start(@Nullable String speakerName, @Nullable String microphoneName) {
        if (voiceClientHandler.isConnected()) {
            return;
        }

        logger.info("Starting voice...");
        dataLines.setDeviceNames(speakerName, microphoneName);
        voiceClientHandler.connect();
        recordingHandler.start();
    }

    /**
     * Playback is closed before disconnecting, and recording stops last.
     */
    public void shutdown() {
        if (!voiceClientHandler.isConnected()) {
            return;
        }

        playbackHandler.closeAll();

        voiceClientHandler.disconnect();
        recordingHandler.stop();
    }

    /**
     * Only stores the names; unlike start it neither connects nor starts recording.
     */
    public void selectDevices(@NotNull String speakerName, @NotNull String microphoneName) {
        dataLines.setDeviceNames(speakerName, microphoneName);
    }

    @NotNull
    public MutedPlayers getVoiceMutedHandler() {
        return voiceMutedHandler;
    }
}
