/*
 * Singleton that coordinates voice. start wires the frame handler into FrameListener.EVENT and
 * starts the capture listeners, playback and voice state; it has no guard against registering
 * twice, so it should run once. startVoice and shutdown are guarded by voiceState.isActive, so a
 * repeated call does nothing. startVoice opens the connection, then marks voice active and
 * notifies the lifecycle; shutdown clears the transport, deactivates and notifies the lifecycle of
 * the stop.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class VoiceManager {
    private static final Logger LOGGER = DevLog.getLogger("VoiceHandler");
    @NotNull
    private final VoiceNametagRenderer capture;
    @NotNull
    private final MutedPlayers playback;
    @NotNull
    private final AudioLineProvider connection;
    private final ActiveSpeakers transport;
    private final VoiceLifecycle voiceLifecycle;
    private final FrameHandler frameHandler;
    private final VoiceState voiceState;

    @Inject
    VoiceManager(@NotNull VoiceNametagRenderer capture, @NotNull MutedPlayers playback, @NotNull AudioLineProvider connection, ActiveSpeakers transport, VoiceState voiceState, VoiceLifecycle voiceLifecycle, FrameHandler frameHandler) {
        this.capture = capture;
        this.playback = playback;
        this.connection = connection;
        this.transport = transport;
        this.voiceState = voiceState;
        this.voiceLifecycle = voiceLifecycle;
        this.frameHandler = frameHandler;
    }

    public void start() {
        FrameListener.EVENT.register((FrameListener)this.frameHandler::handle);
        this.capture.registerListeners();
        this.playback.start();
        this.voiceState.start();
    }

    public void startVoice(@Nullable String token, @Nullable String capabilities) {
        if (this.voiceState.isActive()) {
            return;
        }
        LOGGER.info("Starting voice...");
        this.connection.open(token, capabilities);
        // Activation comes after open, so if open throws, the state stays inactive and a later
        // startVoice tries again.
        this.voiceState.activate();
        this.voiceLifecycle.onStart();
    }

    public void shutdown() {
        if (!this.voiceState.isActive()) {
            return;
        }
        this.transport.clearAll();
        this.voiceState.deactivate();
        this.voiceLifecycle.onStop();
    }

    public void connect(@NotNull String host, @NotNull String port) {
        // Unlike startVoice, this opens directly with a host and port and changes no voice state.
        this.connection.open(host, port);
    }

    @NotNull
    public MutedPlayers getPlayback() {
        return this.playback;
    }
}
