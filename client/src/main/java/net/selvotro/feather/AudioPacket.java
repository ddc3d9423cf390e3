/*
 * Immutable pairing of an encoded audio payload with the mode it was sent in; the byte array is
 * stored as given, not copied.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class AudioPacket {

    private final @NotNull VoiceProto.JoinPolicy mode;
    private final byte[] data;

    public AudioPacket(@NotNull VoiceProto.JoinPolicy mode, byte[] data) {
        this.mode = mode;
        this.data = data;
    }

    public @NotNull VoiceProto.JoinPolicy getMode() {
        return mode;
    }

    public byte[] getData() {
        return data;
    }
}
