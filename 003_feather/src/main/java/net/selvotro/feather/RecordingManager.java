/*
 * Keeps at most one RecordingThread. start stops any current thread, then takes one from the
 * provider and starts it.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RecordingManager {

    private final Provider<net.selvotro.feather.RecordingThread> recordingProvider;
    private net.selvotro.feather.RecordingThread recorder;

    @Inject
    RecordingManager(
            Provider<net.selvotro.feather.RecordingThread> recordingProvider
    ) {
        this.recordingProvider = recordingProvider;
    }

    public void start() {
        // Thread.start fails on a thread that has already started, so the provider must supply a
        // fresh instance each time.
        stop();
        recorder = recordingProvider.get();
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            // close only asks the thread to end; stop does not wait for it.
            recorder.close();
            recorder = null;
        }
    }

    public boolean isRecording() {
        return recorder != null && recorder.isTransmitting();
    }
}
