/*
 * Plays queued audio buffers on a speaker line from a daemon thread. Callers add byte arrays to
 * getPendingAudio. The thread polls them, applies voice volume and an even stereo pan, and writes
 * them to the line. After 200 ms with nothing queued, it stops and flushes the line. reopenLine
 * swaps in a new speaker line during playback; close stops the line and interrupts the thread,
 * which ends its loop.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestPlaybackThread extends Thread implements Closeable {

    @NotNull
    private final class_310 minecraft;

    @NotNull
    private final GroupState options;

    @NotNull
    private final VoiceChatApi voiceSettings;

    @NotNull
    private final PlaybackManager audioSink;

    @NotNull
    private final DataLineProvider audioDevices;

    @Nullable
    private volatile FloatControl gainControl;

    /**
     * volatile because reopenLine replaces it from another thread while drainQueue reads it.
     */
    private volatile SourceDataLine playbackLine;

    @NotNull
    private final BlockingQueue<byte[]> pendingAudio = new LinkedBlockingQueue<>();

    @Inject
    TestPlaybackThread(class_310 minecraft, @NotNull GroupState options,
                       @NotNull VoiceChatApi voiceSettings, @NotNull PlaybackManager audioSink,
                       DataLineProvider audioDevices) {
        this.minecraft = minecraft;
        this.voiceSettings = voiceSettings;
        this.audioDevices = audioDevices;
        this.audioSink = audioSink;
        this.options = options;

        this.playbackLine = this.audioDevices.openSpeaker();

        if (playbackLine == null) {
            this.gainControl = null;
            Loggers.LOGGER.error("TestPlaybackThread has crashed!: Dataline is null! \n  microphoneName: {}\n    speakerName: {}", audioDevices.getMicrophoneName(), audioDevices.getSpeakerName());
            return;
        }

        this.gainControl = (FloatControl) playbackLine.getControl(FloatControl.Type.MASTER_GAIN);

        // Maps volume to master gain in dB: 100 gives 5 dB, 50 gives -15 dB and 0 gives -35 dB.
        gainControl.setValue((voiceSettings.getSpeakerVolume() * 40.0f) / 100.0f - 35.0f);
        this.setDaemon(true);
    }

    @Override
    public void run() {
        // With no speaker line, the thread ends at once.
        if (playbackLine == null) {
            return;
        }

        try {
            // Exits only through InterruptedException, which poll raises after close interrupts
            // the thread.
            while (true) {
                drainQueue();
            }
        } catch (InterruptedException ignored) {

        } finally {
            if (playbackLine != null) {
                playbackLine.stop();
                playbackLine.flush();
                playbackLine.close();
            }
        }
    }

    @NotNull
    public BlockingQueue<byte[]> getPendingAudio() {
        return this.pendingAudio;
    }

    protected void drainQueue() throws InterruptedException {
        byte[] data;

        // Keeps playing while buffers arrive within 200 ms of each other.
        while ((data = pendingAudio.poll(200, TimeUnit.MILLISECONDS)) != null) {
            AudioUtils.applyGain(data, voiceSettings.getVoiceVolume());
            byte[] panned = AudioUtils.panStereo(data, 1.0f, 1.0f);
            // Read once per buffer, so a swap by reopenLine takes effect between writes; a null
            // line skips the write.
            SourceDataLine line = playbackLine;
            if (line != null) {
                writeToLine(line, panned);
            }
        }

        // When idle, the line is stopped and flushed so playback restarts cleanly with the next
        // buffer.
        SourceDataLine line = playbackLine;
        if (line != null) {
            line.stop();
            line.flush();
        }
    }

    private void writeToLine(@NotNull SourceDataLine line, byte[] data) {
        // SourceDataLine.write blocks until the data is written; start comes after it so the line
        // begins with data queued.
        line.write(data, 0, data.length);
        line.start();
    }

    public void reopenLine() {
        // The new line and its gain are set up before the swap, and the old line is closed only
        // after it, so drainQueue picks up a fully prepared line.
        SourceDataLine oldLine = playbackLine;
        SourceDataLine newLine = this.audioDevices.openSpeaker();
        FloatControl newGain = null;
        if (newLine != null) {
            newGain = (FloatControl) newLine.getControl(FloatControl.Type.MASTER_GAIN);
            newGain.setValue((voiceSettings.getSpeakerVolume() * 40.0f) / 100.0f - 35.0f);
        }
        gainControl = newGain;
        playbackLine = newLine;
        if (oldLine != null) {
            oldLine.close();
        }
    }

    @Override
    public void close() {
        if (playbackLine != null) {
            playbackLine.stop();
            playbackLine.flush();
            playbackLine.close();
        }
        this.interrupt();
    }

    public static TestPlaybackThread getInstance() {
        // Returns whatever instance the injector provides.
        return Bootstrapper.getInjector().getInstance(TestPlaybackThread.class);
    }
}
