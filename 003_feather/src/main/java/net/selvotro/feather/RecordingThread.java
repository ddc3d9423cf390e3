/*
 * Captures microphone audio on a daemon thread and sends it on, choosing a mode each pass from
 * VoiceChatApi state. When connected, raw frames go to VoiceChannel after the microphone is
 * reopened. When sending voice, each frame resolves its own targets. Otherwise the thread waits
 * for active groups and sends while they last. Sent frames pass through volume, the effect chain
 * and a packet addressed to the tracked users; close ends the loops and cleanup then closes the
 * chain and the line.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;

import javax.sound.sampled.TargetDataLine;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class RecordingThread extends Thread implements Closeable {

    @NotNull
    private final VoiceChatApi voiceSettings;

    @NotNull
    private final AudioEffectChain processorChain;

    private final DataLineProvider deviceProvider;

    private TargetDataLine captureLine;

    private final VoiceChannel voiceChannel;

    private final OnlinePlayerTracker recipientProvider;

    private boolean transmitting;

    /**
     * volatile so that close() called from another thread stops the loops.
     */
    private volatile boolean running = true;

    @Inject
    RecordingThread(
            @NotNull DataLineProvider deviceProvider,
            @NotNull VoiceChatApi voiceSettings,
            @NotNull AudioEffectChain processorChain,
            @NotNull VoiceChannel voiceChannel,
            @NotNull OnlinePlayerTracker recipientProvider
    ) {
        this.voiceSettings = voiceSettings;
        this.processorChain = processorChain;
        this.deviceProvider = deviceProvider;
        // May be null; each mode checks it before use.
        this.captureLine = this.deviceProvider.openMicrophone();
        this.voiceChannel = voiceChannel;
        this.recipientProvider = recipientProvider;

        setDaemon(true);
        setName("feather-recording");
        setUncaughtExceptionHandler((t, e) -> {
            Loggers.LOGGER.info("Recording Thread - Uncaught exception!: " + e.getMessage());
        });
    }

    @Override
    public void run() {
        try {
            // An InterruptedException from a sleep ends the thread quietly; cleanup runs in either
            // case.
            runLoop();
        } catch (InterruptedException ignored) {
        } finally {
            cleanup();
        }
    }

    private void runLoop() throws InterruptedException {
        // close() is seen between passes. The inner do-while loops also check it along with their
        // own conditions.
        while (running) {
            if (voiceSettings.isConnected()) {
                forwardRaw();
            } else if (voiceSettings.isSendingVoice() && captureLine != null) {
                transmitDecoded();
            } else {
                transmitWhenReady();
            }
        }
    }

    private void transmitWhenReady() throws InterruptedException {
        // A short sleep keeps the idle loop from spinning.
        Thread.sleep(10);

        VoiceProto.JoinPolicy[] frames = voiceSettings.getActiveGroups();
        if (frames == null || captureLine == null) return;

        // The line is stopped and flushed when the group list goes null or close is seen, so stale
        // audio is not sent later.
        captureLine.start();
        try {
            transmitting = true;
            do {
                byte[] data = readFrame(captureLine);
                encodeAndSend(frames, data);
            } while (running && (frames = voiceSettings.getActiveGroups()) != null);
            transmitting = false;
        } finally {
            captureLine.stop();
            captureLine.flush();
        }
    }

    private void forwardRaw() throws InterruptedException {
        Thread.sleep(10);

        if (captureLine == null) return;

        // The microphone is closed and reopened before each raw stream starts.
        voiceChannel.startRawStream();
        captureLine.close();
        captureLine = deviceProvider.openMicrophone();

        captureLine.start();
        try {
            transmitting = true;
            do {
                byte[] data = readFrame(captureLine);
                voiceChannel.handleRawAudio(data);
            } while (running && voiceSettings.isConnected());
            transmitting = false;
        } finally {
            captureLine.stop();
            captureLine.flush();
        }
    }

    private void transmitDecoded() {
        // Reads one frame per pass with no sleep, so the blocking read paces the loop. A null
        // target list stops the line until readFrame restarts it on the next pass.
        byte[] data = readFrame(captureLine);
        VoiceProto.JoinPolicy[] frames = voiceSettings.resolveTargets(data);
        if (frames == null) {
            transmitting = false;
            captureLine.stop();
            captureLine.flush();
            return;
        }
        transmitting = true;
        encodeAndSend(frames, data);
    }

    private byte[] readFrame(@NotNull TargetDataLine line) {
        line.start();
        // TargetDataLine.read blocks until 960 bytes arrive; any bytes not filled stay zero.
        byte[] data = new byte[960];
        line.read(data, 0, data.length);
        return data;
    }

    private void encodeAndSend(VoiceProto.JoinPolicy[] frames, byte[] data) {
        AudioUtils.applyGain(data, voiceSettings.getVoiceVolume());
        // The effect chain runs before the recipient check, so its state advances even for frames
        // that are then dropped.
        byte[] panned = processorChain.process(data);
        Set set = recipientProvider.getFeatherUsers();
        if (set.size() == 0) {
            return;
        }
        voiceChannel.sendPacket(new UuidSetAndDataPacket(set, panned));
    }

    @Override
    public void close() {
        this.running = false;
    }

    /**
     * The effect chain is closed before the line, and an IOException from it is ignored.
     */
    private void cleanup() {
        try { processorChain.close(); } catch (IOException ignored) {}
        if (captureLine != null) {
            captureLine.stop();
            captureLine.flush();
            captureLine.close();
        }
    }

    public boolean isTransmitting() {
        return this.transmitting;
    }
}
