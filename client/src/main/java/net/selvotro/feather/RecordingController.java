/*
 * Singleton that owns at most one voice recording thread at a time. start always stops and closes
 * the current thread before taking a fresh one from the provider and starting it; stop closes the
 * thread and clears the reference.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RecordingController {

    private final Provider<VoiceRecordingThread> recordingThreadProvider;

    private VoiceRecordingThread recordingThread;

    @Inject
    RecordingController(Provider<VoiceRecordingThread> recordingThreadProvider) {
        this.recordingThreadProvider = recordingThreadProvider;
    }

    public void start() {
        stop();

        this.recordingThread = this.recordingThreadProvider.get();
        this.recordingThread.start();
    }

    public void stop() {
        if (this.recordingThread != null) {
            this.recordingThread.close();
            this.recordingThread = null;
        }
    }

    /**
     * False when no thread is held, including right after stop.
     */
    public boolean isRecording() {
        return this.recordingThread != null && this.recordingThread.isRecording();
    }

}
