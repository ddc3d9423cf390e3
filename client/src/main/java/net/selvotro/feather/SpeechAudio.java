/*
 * Holds a voice join policy next to raw audio bytes; the byte array is stored and returned as
 * given, without copying, so callers share it.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class SpeechAudio {
    @NotNull
    private final VoiceProto.JoinPolicy speechMode;
    private final byte[] audio;

    public SpeechAudio(@NotNull VoiceProto.JoinPolicy speechMode, byte[] audio) {
        this.speechMode = speechMode;
        this.audio = audio;
    }

    @NotNull
    public VoiceProto.JoinPolicy getSpeechMode() {
        return this.speechMode;
    }

    public byte[] getAudio() {
        return this.audio;
    }
}
