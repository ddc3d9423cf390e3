/*
 * Plays one remote player's voice. Producers add AudioPacket objects to the queue from
 * getPacketQueue; run decodes each one, turns the mono PCM into panned, distance-faded stereo in
 * applyVoiceEffects, and writes it to a speaker line. After 200 ms with no packet the line is
 * stopped and flushed. After a further 5 seconds the loop ends, the line is closed and the player
 * is released from the AudioSink. reopenSpeaker and close touch the line from other threads, so
 * writes, stops and the swap in reopenSpeaker happen under lineLock.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plays incoming audio in a separate thread from game.
 */
public class PlaybackThread extends Thread implements Closeable {

    private final class_310 client;

    @NotNull
    private final GroupState voiceSettings;
    @NotNull
    private final VoiceChatApi voiceConfig;
    @NotNull
    private final AudioSink playbackManager;

    @NotNull
    private final DataLineProvider deviceProvider;

    private java.util.UUID playerUuid;
    private String name;

    @NotNull
    private final BlockingQueue<AudioPacket> packetQueue = new LinkedBlockingQueue<>();

    @Nullable
    private volatile FloatControl volumeControl;
    @Nullable
    private final AudioDecoder decoder;

    /**
     * Replaced by reopenSpeaker. It is null when no device could be opened, and writes are then
     * skipped.
     */
    private volatile SourceDataLine speakerLine;
    private final Object lineLock = new Object();

    private long lastPacketTime;

    @Inject
    PlaybackThread(final class_310 client,
            @NotNull final GroupState voiceSettings,
            @NotNull final VoiceChatApi voiceConfig,
            @NotNull final AudioSink playbackManager,
            @NotNull final DataLineProvider deviceProvider) {
        this.client = client;
        this.voiceSettings = voiceSettings;
        this.voiceConfig = voiceConfig;
        this.playbackManager = playbackManager;
        this.deviceProvider = deviceProvider;

        // When no line opens, the decoder and volume control stay null, the thread is not made
        // daemon, and run returns at once.
        speakerLine = this.deviceProvider.openSpeaker();

        if (speakerLine == null) {
            this.volumeControl = null;
            this.decoder = null;

            Loggers.LOGGER.error("PlaybackThread has crashed!: Dataline is null! \n  microphoneName: {}\n    speakerName: {}",
                    deviceProvider .getMicrophoneName(), deviceProvider .getSpeakerName());
        } else {
            this.volumeControl = (FloatControl) speakerLine.getControl(FloatControl.Type.MASTER_GAIN);
            this.decoder = new AudioDecoder();
            // Master gain is in decibels: volume 100 gives 5 dB, 50 gives -15 dB and 0 gives -35
            // dB.
            volumeControl.setValue(this.voiceConfig.getSpeakerVolume() * 40.0f / 100.0f - 35.0f);
            setDaemon(true);
        }
    }

    public static PlaybackThread create(@NotNull final UUID playerUuid) {
        // Fields come from the injector. playerUuid and name are filled only here, so threads
        // built another way return null from their getters.
        final PlaybackThread playbackThread = Bootstrap.injector().getInstance(PlaybackThread.class);
        playbackThread.playerUuid = playerUuid;
        playbackThread.setName("feature-playback-" + playerUuid);
        playbackThread.name = playbackThread.lookupPlayerName(playerUuid);
        return playbackThread;
    }

    /**
    Plays al incoming audio  */
    @Override
    public void run() {

        if (speakerLine == null) return;
        try {
            this.playLoop();
        } catch (InterruptedException ignored) {

        } finally {
            // Reached both on interruption and on idle timeout. The line is closed here and the
            // player is released from the sink.
            if (this.speakerLine != null) {
                this.speakerLine.close();
            }
            this.playbackManager.releasePlayer(this.playerUuid);
        }
    }


    private void playLoop() throws InterruptedException {
        while (true) {
            @NotNull AudioPacket packet;

            if ((packet = this.packetQueue.poll(200, TimeUnit.MILLISECONDS)) != null) {
                synchronized (this.lineLock) {
                    // Bytes still queued on the line, computed as buffer size minus free space. A
                    // value of 0 means the line has drained.
                    final int available = this.speakerLine == null ? 0 : this.speakerLine.getBufferSize() - this.speakerLine.available();

                    // Nothing queued on the line: prime it with silence first.
                    if (this.speakerLine != null && available <= 0) {
                        // In the 4-byte stereo frames of the speaker format, 2880 bytes is 720
                        // frames, or 30 ms at 24 kHz. The cap keeps 960 bytes of the buffer free.
                        final byte[] blankData = new byte[Math.min(2880, this.speakerLine.getBufferSize() - 960)];
                        this.speakerLine.write(blankData, 0, blankData.length);
                    }
                }

                // Set before decoding, so a packet that fails to decode still counts as activity
                // for isRecentlyActive.
                this.lastPacketTime = System.currentTimeMillis();
                final byte[] raw;
                try {
                    raw = this.decoder.decode(packet.getData());
                } catch (IllegalStateException e) {
                    Loggers.LOGGER.info("Failed to decode incoming audio from " + this.playerUuid);
                    continue;
                }

                // Empty decodes, and frames that applyVoiceEffects rejects with null, are dropped
                // without writing.
                if (raw.length == 0) continue;

                final byte[] audio = this.applyVoiceEffects(raw, packet.getType());

                if (audio == null) continue;

                synchronized (this.lineLock) {
                    if (speakerLine != null) {
                        this.writeAudio(speakerLine, audio);
                    }
                }
            } else {
                synchronized (this.lineLock) {
                    if (speakerLine != null) {
                        // Stopping and flushing discards what is still buffered. The next packet
                        // then finds the line drained and is preceded by the silence primer.
                        this.speakerLine.stop();
                        this.speakerLine.flush();
                    }
                }

                // Waits up to 5 seconds more. Returning here ends run, whose finally block then
                // runs.
                if ((packet = this.packetQueue.poll(5, TimeUnit.SECONDS)) == null) {
                    return;
                }

                // The packet taken to detect new speech is put back so a later pass plays it.
                this.packetQueue.add(packet);
            }
        }
    }

    private void writeAudio(@NotNull final SourceDataLine line, final byte[] raw) {
        // SourceDataLine.write blocks until all bytes are accepted. The start call is needed
        // because the idle branch stops the line.
        line.write(raw, 0, raw.length);
        line.start();
    }

    /**
     * Returns stereo bytes, or null when a frame cannot be placed. That happens for group audio
     * with no current group, and for spatialised audio without a known player position or camera
     * state.
     */
    private byte[] applyVoiceEffects(final byte[] audio,
                                     @NotNull final Codec.DecodedFrame type) {
        final boolean proximity;

        if (type == Codec.DecodedFrame.PROXIMITY) {
            proximity = true;
        } else {
            final GroupInfo groupData = this.voiceSettings.getCurrentGroup();
            if (groupData == null) return null;

            // Group frames are spatialised only when the group's role is PROXIMITY. Otherwise both
            // ears get a pan of 1.
            proximity = (groupData.getRole() == CapnpSchema.PartyVisibility.PROXIMITY);
        }

        @NotNull Pair<Float, Float> pan;

        Vector3 playerPos = null;
        @Nullable VoiceChatApi.CameraState cameraState = null;

        if (proximity) {
            playerPos = this.voiceConfig.getPlayerPosition(this.playerUuid);

            if (playerPos == null) return null;

            cameraState = this.voiceConfig.getCameraState();
            if (cameraState == null) return null;

            pan = SpatialPanner.computePan(playerPos, cameraState, this.voiceConfig.getGroupRange());
        } else {
            pan = ImmutablePair.of(1F, 1F);
        }

        // Both ears are scaled by getMicVolume on top of the pan.
        float leftGain = pan.getLeft() * this.voiceConfig.getMicVolume();
        float rightGain = pan.getRight() * this.voiceConfig.getMicVolume();

        if (proximity) {
            final Vector3 relativePos = Vector3.subtract(playerPos, cameraState.getPosition(), null);
            final float distance = relativePos.length();

            if (distance > this.voiceConfig.getProximityRange()) {
                // Linear fade between the two ranges. With proximity range 16, group range 48 and
                // distance 32, the ratio is 1 - 16/32 = 0.5; at 48 or beyond it is 0.
                final float ratio = (float) (1.0 - (Math.min((distance - this.voiceConfig.getProximityRange()) / (this.voiceConfig.getGroupRange() - this.voiceConfig.getProximityRange()), 1.0)));

                leftGain *= ratio;
                rightGain *= ratio;
            }
        }

        return AudioUtils.panStereo(audio, leftGain, rightGain);
    }

    public boolean isRecentlyActive() {
        // True when a packet was taken from the queue within the last 1000 ms.
        return System.currentTimeMillis() - this.lastPacketTime < 1000;
    }

    public void reopenSpeaker() {
        // Held so the play loop never writes to the line while it is being closed and replaced.
        // The new line starts on its next write.
        synchronized (this.lineLock) {
            if (this.speakerLine != null) this.speakerLine.close();

            this.speakerLine = this.deviceProvider.openSpeaker();
            FloatControl control = this.speakerLine == null ? null : (FloatControl) this.speakerLine.getControl(FloatControl.Type.MASTER_GAIN);
            if (control != null) {
                control.setValue(this.voiceConfig.getSpeakerVolume() * 40.0f / 100.0f - 35.0f);
            }
            this.volumeControl = control;
        }
    }

    @Override
    public void close() {
        // interrupt waiting thread
        if (this.speakerLine != null)
            this.speakerLine.close();
        // The interrupt wakes the queue poll with InterruptedException, which run catches before
        // its finally block closes the line and releases the player.
        this.interrupt();
    }

    //region getters
    @NotNull
    public BlockingQueue<AudioPacket> getPacketQueue() {
        return packetQueue;
    }

    @Nullable
    public FloatControl getVolumeControl() {
        return volumeControl;
    }

    @NotNull
    public UUID getPlayerUuid() {
        return playerUuid;
    }

    @NotNull
    public String getDisplayName() {
        return name;
    }

    @NotNull
    private String lookupPlayerName(final java.util.UUID senderUuid) {
        // Returns "n/a" when field_1687 is null or method_18470 returns null; otherwise returns
        // the string of method_5477.
        class_638 world = this.client.field_1687;
        if (world == null) {
            return "n/a";
        }

        class_1657 playerEntity = world.method_18470(senderUuid);
        if (playerEntity == null) {
            return "n/a";
        }

        return playerEntity.method_5477().getString();
    }

    //endregion

}
