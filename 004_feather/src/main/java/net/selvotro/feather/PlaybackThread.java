/*
 * Plays one remote player's voice by decoding packets pushed into the audio queue, panning and
 * attenuating them by voice mode and positions, and writing them to a stereo speaker line. create
 * takes an instance from the injector and fills in the player id and name, which must happen
 * before start because run uses them. After 200 ms without packets the line is stopped and
 * flushed, and a further 5 s of silence ends the thread, closing its line and removing the player
 * from the active speakers. lineLock guards line access in the loop and in reopenLine, so the line
 * can be swapped during playback.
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
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaybackThread extends Thread implements Closeable {

    private static final Logger LOGGER = DevLog.getLogger("PlaybackThread");
    private final class_310 client;
    private final @NotNull VoiceState voiceState;
    private final @NotNull VoiceStateProvider voiceSettings;
    private final @NotNull ActiveSpeakers activeSpeakers;
    private final @NotNull AudioLineProvider audioLines;

    private UUID playerId;
    private String name;
    private final @NotNull BlockingQueue<AudioPacket> audioQueue = new LinkedBlockingQueue<>();
    private volatile @Nullable FloatControl gainControl;
    private final @Nullable AudioDecoder decoder;
    private volatile SourceDataLine line;
    private final Object lineLock = new Object();
    /**
     * Set when a packet is taken from the queue, before decoding, and read by isActive; it starts
     * at zero, so a new thread reports inactive.
     */
    private long lastPacketTime;

    @Inject
    PlaybackThread(
        class_310 client,
        @NotNull VoiceState voiceState,
        @NotNull VoiceStateProvider voiceSettings,
        @NotNull ActiveSpeakers activeSpeakers,
        @NotNull AudioLineProvider audioLines
    ) {
        this.client = client;
        this.voiceState = voiceState;
        this.voiceSettings = voiceSettings;
        this.activeSpeakers = activeSpeakers;
        this.audioLines = audioLines;
        // When no speaker line can be opened, decoder and gain control stay null, setDaemon is
        // never reached, and run returns at once without touching the active speakers.
        this.line = audioLines.openSpeaker();

        if(this.line == null) {
            this.gainControl = null;
            this.decoder = null;
            LOGGER.error("PlaybackThread has crashed!: Dataline is null! \n  microphoneName: {}\n    speakerName: {}", audioLines.getMicrophoneName(), audioLines.getSpeakerName());
            return;
        } else {
            this.gainControl = (FloatControl) this.line.getControl(FloatControl.Type.MASTER_GAIN);
        }

        this.decoder = new AudioDecoder();
        // Maps output volume to master gain in dB: 100 gives 100*40/100-35 = 5 dB, 50 gives -15 dB
        // and 0 gives -35 dB.
        this.gainControl.setValue(voiceSettings.getOutputVolume() * 40.0f / 100.0f - 35.0f);
        this.setDaemon(true);
    }

    public static PlaybackThread create(@NotNull UUID playerId) {
        PlaybackThread thread = Bootstrap2.getInjector().getInstance(PlaybackThread.class);
        thread.playerId = playerId;
        thread.setName("feature-playback-" + playerId);
        thread.name = thread.findPlayerName(playerId);
        return thread;
    }

    @Override
    public void run() {
        if (line == null) {
            return;
        }

        try {
            // An interrupt from close ends the loop here through InterruptedException; the finally
            // block then closes the line and removes the player from the active speakers in every
            // case.
            playLoop();
        } catch (InterruptedException ignored) {
        } finally {
            if (line != null) {
                line.close();
            }

            activeSpeakers.remove(playerId);
        }
    }

    private void playLoop() throws InterruptedException {
        AudioPacket packet;
        while(true) {
            if ((packet = audioQueue.poll(200L, TimeUnit.MILLISECONDS)) != null) {
                synchronized (lineLock) {
                    // Bytes still queued in the line are buffer size minus available space; when
                    // none are left, zero-valued silence of at most 2880 bytes, kept 960 under the
                    // buffer size, is written before the new audio.
                    if (line != null && line.getBufferSize() - line.available() <= 0) {
                        byte[] padding = new byte[Math.min(2880, line.getBufferSize() - 960)];
                        line.write(padding, 0, padding.length);
                    }
                }

                lastPacketTime = System.currentTimeMillis();

                byte[] data;
                try {
                    // A packet the decoder rejects is logged and skipped, and the thread keeps
                    // running for later packets.
                    data = decoder.decode(packet.getData());
                } catch (IllegalStateException e) {
                    LOGGER.info("Failed to decode incoming audio from " + playerId);
                    continue;
                }

                if (data.length == 0) {
                    continue;
                }

                byte[] processed = processAudio(data, packet.getMode());
                if (processed == null) {
                    continue;
                }

                synchronized (lineLock) {
                    if (line != null) {
                        // writeLine starts the line after every write, which resumes playback
                        // after the idle path below has stopped it.
                        writeLine(line, processed);
                    }
                }
                continue;
            }

            // Reached after 200 ms with no packet: stopping and flushing discards whatever audio
            // the line still buffers, so it is not played when speech resumes.
            synchronized (lineLock) {
                if (line != null) {
                    line.stop();
                    line.flush();
                }
            }

            // Stream went quiet: wait longer, and end the thread if nothing arrives
            if ((packet = audioQueue.poll(5000L, TimeUnit.MILLISECONDS)) == null) {
                return;
            }
            // The packet that revealed resumed speech is put back in the queue so the next pass
            // plays it.
            audioQueue.add(packet);
        }
    }

    private void writeLine(@NotNull SourceDataLine line, byte[] data) {
        line.write(data, 0, data.length);
        line.start();
    }

    private byte[] processAudio(byte[] data, @NotNull VoiceMode voiceMode) {
        boolean pan;

        // Proximity packets are always panned; other packets are dropped when there is no current
        // channel and are panned only when that channel's proximity kind is PROXIMITY.
        if(voiceMode == VoiceMode.PROXIMITY) {
            pan = true;
        } else {
            final VoiceChannelInfo channel = voiceState.getCurrentChannel();
            if(channel == null) {
                return null;
            }

            pan = channel.getProximityKind() == ProximityKind.PROXIMITY;
        }

        ColorScheme playerPos = null;
        VoiceSnapshot listenerState = null;
        Pair<Float, Float> panning;

        if(pan) {
            playerPos = voiceSettings.getPlayerPosition(this.playerId);
            // A missing speaker position or listener state drops the packet by returning null,
            // which playLoop skips.
            if(playerPos == null) {
                return null;
            }

            listenerState = voiceSettings.getListenerState();
            if(listenerState == null) {
                return null;
            }

            panning = ProximityMath.computePanning(playerPos, listenerState, voiceSettings.getFalloff());
        } else {
            panning = ImmutablePair.of(1.0F, 1.0F);
        }

        float left = panning.getLeft();
        float right = panning.getRight();

        left *= voiceSettings.getMicVolume();
        right *= voiceSettings.getMicVolume();

        if(pan) {
            final float distance = ColorScheme.subtract(playerPos, listenerState.getPosition(), null).length();

            if(distance > voiceSettings.getMaxDistance()) {
                // Beyond max distance the volume fades linearly to zero at the falloff distance;
                // with max 20 and falloff 30, distance 25 gives 1 - 5/10 = 0.5, while distance 35
                // is capped at gain 0.
                float gain = (float) (1.0 - Math.min((distance - voiceSettings.getMaxDistance()) / (voiceSettings.getFalloff() - voiceSettings.getMaxDistance()), 1.0));
                left *= gain;
                right *= gain;
            }
        }

        // The mono decoded samples become interleaved stereo at twice the byte length.
        return AudioUtils.panStereo(data, left, right);
    }

    public boolean isActive() {
        return System.currentTimeMillis() - lastPacketTime < 1000L;
    }

    /**
     * Closing and reopening happen under lineLock so playLoop never writes to a line mid-swap; the
     * new line gets the same volume-to-gain mapping, and a failed open leaves the line null so
     * later writes are skipped.
     */
    public void reopenLine() {
        synchronized (lineLock) {
            if (line != null) {
                line.close();
            }

            line = audioLines.openSpeaker();
            FloatControl control = line == null ? null : (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            if (control != null) {
                control.setValue(voiceSettings.getOutputVolume() * 40.0f / 100.0f - 35.0f);
            }
            gainControl = control;
        }
    }

    @Override
    public void close() {
        if (line != null) {
            line.close();
        }

        // The interrupt wakes the blocking poll in playLoop so run can finish.
        this.interrupt();
    }

    public @NotNull BlockingQueue<AudioPacket> getAudioQueue() {
        return audioQueue;
    }

    public @Nullable FloatControl getGainControl() {
        return gainControl;
    }

    public @NotNull UUID getPlayerId() {
        return playerId;
    }

    public @NotNull String getPlayerName() {
        return name;
    }

    /**
     * Returns n/a when field_1687 is null or method_18470 returns null for the id.
     */
    private @NotNull String findPlayerName(UUID playerId) {
        class_638 world = client.field_1687;
        if(world == null) {
            return "n/a";
        }

        class_1657 player = world.method_18470(playerId);
        return player == null ? "n/a" : player.method_5477().getString();
    }
}
