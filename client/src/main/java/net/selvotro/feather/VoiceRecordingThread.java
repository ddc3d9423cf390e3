package net.selvotro.feather;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import javax.sound.sampled.TargetDataLine;

import net.selvotro.vendor.javax.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Daemon thread that picks a recording mode on each pass until close() clears the running flag.
 */
public class VoiceRecordingThread extends Thread implements Closeable {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("RecordingThread");

    @NotNull
    private final CameraView infoProvider;

    @NotNull
    private final ComponentPipeline recordingPipeline;

    private final DataLineProvider dataLineProvider;

    private TargetDataLine dataLine;
    private final VoiceClientHandler voiceClientHandler;
    private final PlayerUuidTracker trackingHandler;
    private boolean recording;

    private volatile boolean running = true;

    @Inject
    VoiceRecordingThread(
            @NotNull DataLineProvider dataLineProvider,
            @NotNull CameraView infoProvider,
            @NotNull ComponentPipeline recordingPipeline,
            @NotNull VoiceClientHandler voiceClientHandler,
            @NotNull PlayerUuidTracker trackingHandler) {
        this.infoProvider = infoProvider;
        this.recordingPipeline = recordingPipeline;
        this.dataLineProvider = dataLineProvider;
        // This first line may be replaced later by streamToVoiceClient, so cleanup closes
        // whichever line is current.
        this.dataLine = dataLineProvider.openMicrophone();
        this.voiceClientHandler = voiceClientHandler;
        this.trackingHandler = trackingHandler;
        // Daemon, so a running recorder does not keep the JVM from exiting.
        this.setDaemon(true);
        this.setName("wish-recording");
        // Only the message is logged; run's finally block has already released the pipeline and
        // line by then.
        this.setUncaughtExceptionHandler((thread, error) -> {
            logger.info("Recording Thread - Uncaught exception!: " + error.getMessage());
        });
    }

    @Override
    public void run() {
        try {
            // Interruption ends the thread quietly, and cleanup runs on every exit path, including
            // other exceptions.
            this.recordLoop();
        } catch (InterruptedException ignored) {
        } finally {
            this.cleanup();
        }
    }

    private void recordLoop() throws InterruptedException {
        // The flag is checked only between passes, so an inner loop finishes its chunk stream
        // first; spectating takes precedence over first person.
        while (this.running) {
            if (this.infoProvider.isSpectating()) {
                this.streamToVoiceClient();
            } else if (this.infoProvider.isFirstPerson()) {
                this.recordAndAnalyze();
            } else {
                this.recordSpeechChunks();
            }
        }
    }

    private void recordSpeechChunks() throws InterruptedException {
        // The sleep limits polling when no speech mode is active, since the method then returns at
        // once.
        Thread.sleep(10L);
        VoiceProto.JoinPolicy[] speechModes = this.infoProvider.getJoinPolicies();
        if(speechModes == null || this.dataLine == null) return;

        this.dataLine.start();

        try {
            recording = true;
            do {
                byte[] audio = this.readAudio(this.dataLine);
                this.processAudio(speechModes, audio);
            } while ((speechModes = this.infoProvider.getJoinPolicies()) != null);
            recording = false;
        } finally {
            this.dataLine.stop();
            this.dataLine.flush();
            // Don't close the data line since we want to continue using it
        }
    }

    private void streamToVoiceClient() throws InterruptedException {
        Thread.sleep(10L);
        if(this.dataLine == null) return;

        // Each time spectating begins, the previous stream is ended and a new line replaces the
        // old one before any audio is sent.
        this.voiceClientHandler.endStream();

        this.dataLine.close();
        this.dataLine = this.dataLineProvider.openMicrophone();
        this.dataLine.start();

        try {
            recording = true;
            do {
                byte[] audio = this.readAudio(this.dataLine);
                this.voiceClientHandler.sendAudio(audio);
            } while(this.infoProvider.isSpectating());
            recording = false;
        } finally {
            this.dataLine.stop();
            this.dataLine.flush();
            // Don't close the data line since we want to continue using it
        }
    }

    private void recordAndAnalyze() throws InterruptedException {
        // If decodeLines returns null, the chunk is dropped and the line stopped; readAudio starts
        // it again on the next pass.
        if (this.dataLine == null) {
            Thread.sleep(10L);
            return;
        }
        byte[] audio = this.readAudio(this.dataLine);
        VoiceProto.JoinPolicy[] speechModes = this.infoProvider.decodeLines(audio);
        if (speechModes == null) {
            recording = false;
            this.dataLine.stop();
            this.dataLine.flush();
            return;
        }
        recording = true;
        this.processAudio(speechModes, audio);
    }

    private byte[] readAudio(@NotNull TargetDataLine microphone) throws InterruptedException {
        // start() on a line that is already running has no effect, so it can be repeated before
        // every read.
        microphone.start();

        // Fixed 960-byte chunks; read blocks until the buffer is filled unless the line is stopped
        // or closed.
        byte[] audio = new byte[960];
        microphone.read(audio, 0, 960);
        return audio;
    }

    private void processAudio(VoiceProto.JoinPolicy[] speechModes, byte[] audio) {
        // The gain is applied to every chunk, even when nothing is sent.
        AudioUtils.applyGain(audio, this.infoProvider.getFieldOfView());

        byte[] processed = recordingPipeline.process(audio);
        Set<UUID> visibleFeatherPlayers = this.trackingHandler.getCachedPlayerUuids();

        // With no tracked players the processed chunk is discarded.
        if (visibleFeatherPlayers.size() == 0) return;

        this.voiceClientHandler.send(new AudioBroadcastPacket(visibleFeatherPlayers, processed));
    }

    @Override
    public void close() {
        this.running = false;
    }

    private void cleanup() {
        // A failing pipeline close is ignored so that the data line is still released.
        try { this.recordingPipeline.close(); } catch (IOException e) {}
        if(this.dataLine != null) {
            this.dataLine.stop();
            this.dataLine.flush();
            this.dataLine.close();
        }
    }

    public boolean isRecording() {
        return this.recording;
    }

}
