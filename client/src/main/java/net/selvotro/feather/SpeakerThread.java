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

/**
 * Daemon thread that plays one speaker's audio. Proximity audio, and party audio while the party
 * speaks by proximity, is panned by the speaker's position and fades out past the fade distance;
 * other audio plays on both ears. The thread ends after 5 s without audio.
 */
public class SpeakerThread extends Thread implements Closeable {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("SpeakerThread");
    @NotNull
    private final class_310 minecraft;
    @NotNull
    private final PartyHolder partyHandler;
    @NotNull
    private final CameraView infoProvider;
    @NotNull
    private final PlaybackManager playbackHandler;
    @NotNull
    private final DataLineProvider dataLineProvider;
    @Nullable
    private FloatControl gainControl;
    private volatile SourceDataLine dataLine;
    private final Object lineLock = new Object();
    @NotNull
    private final BlockingQueue<SpeechAudio> audioQueue = new LinkedBlockingQueue<>();

    private UUID speakerId;
    private String speakerName;
    private volatile long lastAudioTime;

    @Inject
    SpeakerThread(class_310 minecraft, @NotNull PartyHolder partyHandler, @NotNull CameraView infoProvider, @NotNull PlaybackManager playbackHandler, DataLineProvider dataLineProvider) {
        this.minecraft = minecraft;
        this.partyHandler = partyHandler;
        this.infoProvider = infoProvider;
        this.playbackHandler = playbackHandler;
        this.dataLineProvider = dataLineProvider;
        this.dataLine = dataLineProvider.openSpeaker();
        if (this.dataLine == null) {
            this.gainControl = null;
            logger.error("SpeakerThread has crashed!: Dataline is null! \n  microphoneName: {}\n    speakerName: {}", dataLineProvider.getMicrophoneName(), dataLineProvider.getSpeakerName());
        } else {
            this.applyGain();
            this.setDaemon(true);
        }
    }

    /**
     * Builds the thread through the injector for one speaker. The name is looked up only here, so
     * it stays "n/a" if the player was not loaded yet.
     */
    public static SpeakerThread create(@NotNull UUID speaker) {
        SpeakerThread thread = Bootstrapper.getInjector().getInstance(SpeakerThread.class);
        thread.speakerId = speaker;
        thread.setName("wish-playback-" + speaker);
        thread.speakerName = thread.lookupSpeakerName(speaker);
        return thread;
    }

    @Override
    public void run() {
        if (this.dataLine == null) {
            return;
        }

        try {
            this.playLoop();
        } catch (InterruptedException ignored) {
        } finally {
            if (this.dataLine != null) {
                this.dataLine.close();
            }
            this.playbackHandler.removeThread(this.speakerId);
        }
    }

    /**
     * Plays while audio arrives within 200 ms of each other. After a gap the line is stopped and
     * flushed, then the thread waits up to 5 s more before it ends.
     */
    private void playLoop() throws InterruptedException {
        while (true) {
            SpeechAudio audio = this.audioQueue.poll(200L, TimeUnit.MILLISECONDS);
            if (audio != null) {
                this.lastAudioTime = System.currentTimeMillis();
                byte[] data = audio.getAudio();
                if (data == null || data.length == 0) continue;

                byte[] processed = this.applyVoiceEffects(data, audio.getSpeechMode());
                if (processed == null) continue;

                synchronized (this.lineLock) {
                    if (this.dataLine != null) {
                        this.writeAudio(this.dataLine, processed);
                    }
                }
                continue;
            }

            synchronized (this.lineLock) {
                if (this.dataLine != null) {
                    this.dataLine.stop();
                    this.dataLine.flush();
                }
            }

            if ((audio = this.audioQueue.poll(5L, TimeUnit.SECONDS)) == null) {
                return;
            }
            // Put back so the 200 ms branch plays it on the next pass.
            this.audioQueue.add(audio);
        }
    }

    private void writeAudio(@NotNull SourceDataLine dataLine, byte[] audio) {
        dataLine.write(audio, 0, audio.length);
        // Starting after every write resumes playback after the idle stop.
        dataLine.start();
    }

    /**
     * Returns stereo audio, or null to drop it (a proximity speaker or listener whose position is
     * unknown, or party audio without a party).
     */
    @Nullable
    private byte[] applyVoiceEffects(byte[] audio, @NotNull VoiceProto.JoinPolicy speechMode) {
        final boolean proximity;
        if (speechMode == VoiceProto.JoinPolicy.PROXIMITY) {
            proximity = true;
        } else {
            VoiceRoom party = this.partyHandler.getParty();
            if (party == null) return null;
            proximity = party.getSpeechMode() == Visibility.Audience.PROXIMITY;
        }

        // The fade starts at the fade distance and reaches silence at the max distance.
        double fadeDistance = this.infoProvider.getCameraX();
        double maxDistance = this.infoProvider.getCameraY();

        Vector3f2 speakerPos = null;
        CameraView.CameraPose listener = null;
        Pair<Float, Float> pan;
        if (proximity) {
            speakerPos = this.infoProvider.getPlayerPosition(this.speakerId);
            if (speakerPos == null) return null;
            listener = this.infoProvider.getCameraPose();
            if (listener == null) return null;
            pan = SoundPanning.computePanning(speakerPos, listener, maxDistance);
        } else {
            pan = ImmutablePair.of(1.0F, 1.0F);
        }

        float amplification = this.infoProvider.getGuiScale();
        float left = pan.getLeft() * amplification;
        float right = pan.getRight() * amplification;

        if (proximity) {
            float distance = Vector3f2.subtract(speakerPos, listener.getCoordinates(), null).getScaleX();
            if (distance > fadeDistance) {
                float ratio = (float) (1.0 - Math.min((distance - fadeDistance) / (maxDistance - fadeDistance), 1.0));
                left *= ratio;
                right *= ratio;
            }
        }

        return AudioUtils.panStereo(audio, left, right);
    }

    /** True if audio arrived within the last second. */
    public boolean isActive() {
        return System.currentTimeMillis() - this.lastAudioTime < 1000L;
    }

    /**
     * openSpeaker may return null here. The new line only starts playing on the next write.
     */
    public void reopenDataLine() {
        synchronized (this.lineLock) {
            if (this.dataLine != null) {
                this.dataLine.close();
            }

            this.dataLine = this.dataLineProvider.openSpeaker();
            // A new line starts at its default gain, so the speaker volume is set on it again.
            if (this.dataLine != null) {
                this.applyGain();
            }
        }
    }

    /**
     * Sets the speaker volume on the line's master gain. Same mapping as the shared playback
     * thread: 100 gives 5 dB, 0 gives -35 dB.
     */
    private void applyGain() {
        this.gainControl = (FloatControl) this.dataLine.getControl(FloatControl.Type.MASTER_GAIN);
        this.gainControl.setValue(this.infoProvider.getPartialTick() * 40.0F / 100.0F - 35.0F);
    }

    /**
     * Releases the line, then interrupts so run() leaves its loop.
     */
    @Override
    public void close() {
        if (this.dataLine != null) {
            this.dataLine.close();
        }
        this.interrupt();
    }

    public @NotNull BlockingQueue<SpeechAudio> getAudioQueue() {
        return this.audioQueue;
    }

    public @Nullable FloatControl getGainControl() {
        return this.gainControl;
    }

    public @NotNull UUID getSpeakerId() {
        return this.speakerId;
    }

    public @NotNull String getSpeakerName() {
        return this.speakerName;
    }

    @NotNull
    private String lookupSpeakerName(UUID speaker) {
        // Without a loaded world or a matching player entity, the name is "n/a".
        class_638 world = this.minecraft.field_1687;
        if (world == null) {
            return "n/a";
        }

        class_1657 player = world.method_18470(speaker);
        return player == null ? "n/a" : player.method_5477().getString();
    }
}
