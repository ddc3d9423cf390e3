/*
 * Plays queued audio through a speaker SourceDataLine on its own thread. Producers add byte arrays
 * to the queue from getAudioQueue(). run() drains it, scales each chunk by CameraView's
 * field-of-view value, pans it and writes it to the line. reopenDataLine() may swap the line from
 * another thread, so both sides touch it only inside lineLock. close() releases the line and
 * interrupts the thread.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaybackThread extends Thread implements Closeable {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("TestPlaybackThread");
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
    private SourceDataLine dataLine;
    /**
     * Guards dataLine between the playback loop and reopenDataLine(), so a write and a swap never
     * overlap.
     */
    private final Object lineLock = new Object();
    @NotNull
    private final BlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>();

    @Inject
    PlaybackThread(class_310 minecraft, @NotNull PartyHolder partyHandler, @NotNull CameraView infoProvider, @NotNull PlaybackManager playbackHandler, DataLineProvider dataLineProvider) {
        this.minecraft = minecraft;
        this.infoProvider = infoProvider;
        this.dataLineProvider = dataLineProvider;
        this.playbackHandler = playbackHandler;
        this.partyHandler = partyHandler;
        this.dataLine = dataLineProvider.openSpeaker();
        if (this.dataLine == null) {
            this.gainControl = null;
            logger.error("TestPlaybackThread has crashed!: Dataline is null! \n  microphoneName: {}\n    speakerName: {}", dataLineProvider.getMicrophoneName(), dataLineProvider.getSpeakerName());
        } else {
            this.applyGain();
            this.setDaemon(true);
        }
    }

    @Override
    public void run() {
        if (this.dataLine == null) {
            return;
        }

        // The loop has no exit of its own. Only an InterruptedException from the queue poll ends
        // it, and then the finally block releases the line.
        try {
            while(true) {
               this.playQueuedAudio();
            }
        } catch (InterruptedException e) {
        } finally {
            if (this.dataLine != null) {
                this.dataLine.stop();
                this.dataLine.flush();
                this.dataLine.close();
            }
        }
    }

    public @NotNull BlockingQueue<byte[]> getAudioQueue() {
        return this.audioQueue;
    }

    /**
     * Each poll waits up to 200 ms. Once the queue stays empty that long, the line is stopped and
     * flushed, and writeAudio() calls start() again on the next chunk.
     */
    protected void playQueuedAudio() throws InterruptedException {
        byte[] audio;
        while((audio = this.audioQueue.poll(200L, TimeUnit.MILLISECONDS)) != null) {
            AudioUtils.applyGain(audio, this.infoProvider.getFieldOfView());
            byte[] transformedAudio = AudioUtils.panStereo(audio, 1.0F, 1.0F);
            synchronized (this.lineLock) {
                if (this.dataLine != null) {
                    this.writeAudio(this.dataLine, transformedAudio);
                }
            }
        }

        synchronized (this.lineLock) {
            if (this.dataLine != null) {
                this.dataLine.stop();
                this.dataLine.flush();
            }
        }

    }

    /**
     * start() after the write restarts a line that was stopped during an idle pause.
     */
    private void writeAudio(@NotNull SourceDataLine dataLine, byte[] audio) {
        dataLine.write(audio, 0, audio.length);
        dataLine.start();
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
     * Sets the speaker volume on the line's master gain, in decibels. Example: getPartialTick()
     * of 100 gives 100 * 40 / 100 - 35 = 5.0, and 0 gives -35.0.
     */
    private void applyGain() {
        this.gainControl = (FloatControl) this.dataLine.getControl(FloatControl.Type.MASTER_GAIN);
        this.gainControl.setValue(this.infoProvider.getPartialTick() * 40.0F / 100.0F - 35.0F);
    }

    /**
     * Releases the line first and then interrupts the thread. When run() exits, its finally block
     * stops, flushes and closes the line again.
     */
    @Override
    public void close() {
        if (this.dataLine != null) {
            this.dataLine.stop();
            this.dataLine.flush();
            this.dataLine.close();
        }
        this.interrupt();
    }

    /**
     * Fetches the thread from the Bootstrapper's injector, so its dependencies come from
     * injection.
     */
    public static PlaybackThread getInstance() {
        return Bootstrapper.getInjector().getInstance(PlaybackThread.class);
    }
}
