/*
 * Routes incoming speech audio to playback threads: one SpeakerThread per speaker UUID, created
 * and started on that speaker's first audio, plus one shared PlaybackThread for raw byte audio.
 * The speaker list is derived from the active threads through a timed memoized cache.
 * initSharedThread must run before any shared-queue method, since those read sharedThread without
 * a null check.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.sound.sampled.FloatControl;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PlaybackManager implements ConnectionListener2 {

    @NotNull
    private final Map<UUID, SpeakerThread> playbackThreads = new ConcurrentHashMap<>();

    private final ResultCallable<List<UserProfile>> speakersCache;
    private PlaybackThread sharedThread = null;

    @Inject
    PlaybackManager() {
        // The active-speaker list is rebuilt by the memoizer using the 200 passed to timedCache,
        // so getSpeakers and hasSpeaker can lag briefly behind thread changes.
        speakersCache = Memoizers.timedCache(() -> playbackThreads.values().stream()
                .filter(SpeakerThread::isActive)
                .map(t -> new UserProfile(t.getSpeakerId(), t.getSpeakerName()))
                .collect(Collectors.toList()), 200);
    }

    private void registerThread(@NotNull SpeakerThread playbackThread) {
        playbackThreads.put(playbackThread.getSpeakerId(), playbackThread);
    }

    public void initSharedThread() {
        sharedThread = PlaybackThread.getInstance();
    }

    /**
     * A speaker's first audio creates, registers and starts its thread; the audio is queued before
     * start so the thread begins with data waiting.
     */
    public void queueAudio(
            @NotNull UUID speaker,
            @NotNull SpeechAudio audio
    ) {
        SpeakerThread playbackThread = playbackThreads.get(speaker);

        if (playbackThread != null) {
            playbackThread.getAudioQueue().add(audio);
        } else {
            playbackThread = SpeakerThread.create(speaker);
            registerThread(playbackThread);
            playbackThread.getAudioQueue().add(audio);
            playbackThread.start();
        }
    }

    public void queueSharedAudio(@NotNull byte[] audio) {
        // A terminated Thread cannot be restarted, so a fresh shared instance is fetched; a NEW
        // one is started exactly once here.
        if (sharedThread.getState() == Thread.State.TERMINATED) {
            initSharedThread();
        }
        if (sharedThread.getState() == Thread.State.NEW) {
            sharedThread.start();
        }

        sharedThread.getAudioQueue().add(audio);
    }

    public void clearSharedQueue() {
        sharedThread.getAudioQueue().clear();
        sharedThread.reopenDataLine();
    }

    public void removeThread(@NotNull UUID speaker) {
        playbackThreads.remove(speaker);
    }

    /**
     * Maps the volume linearly to a gain value: 100 → 5, 50 → -15, 0 → -35. Threads without a gain
     * control are skipped, and each data line is reopened after the change.
     */
    public void applyVolume(float maxVolume) {
        for (SpeakerThread playbackThread : playbackThreads.values()) {
            FloatControl gainControl = playbackThread.getGainControl();

            if (gainControl == null) continue;
            gainControl.setValue(maxVolume * 40 / 100 - 35);

            playbackThread.reopenDataLine();
        }

        if (sharedThread != null) {
            sharedThread.reopenDataLine();
        }
    }

    /**
     * Only the per-speaker threads are closed and removed; the shared thread is not touched.
     */
    public void closeAll() {
        for (SpeakerThread thread : playbackThreads.values()) {
            thread.close();
        }

        playbackThreads.clear();
    }

    public boolean hasSpeaker(@NotNull UUID uuid) {
        return getSpeakers().stream().anyMatch(p -> p.getUuid().equals(uuid));
    }

    public List<UserProfile> getSpeakers() {
        return speakersCache.call();
    }
}
