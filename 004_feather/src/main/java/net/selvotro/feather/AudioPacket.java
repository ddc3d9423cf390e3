package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the mode and data array as given, so the array is shared with callers.
 */
public class AudioPacket {

    private final @NotNull VoiceMode mode;
    private final byte[] data;

    public AudioPacket(@NotNull VoiceMode mode, byte[] data) {
        this.mode = mode;
        this.data = data;
    }

    public @NotNull VoiceMode getMode() {
        return mode;
    }

    public byte[] getData() {
        return data;
    }
}
