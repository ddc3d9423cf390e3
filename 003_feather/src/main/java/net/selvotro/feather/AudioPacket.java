/*
 * Holds a Codec.DecodedFrame type and a byte array, both set once at construction and read through
 * Lombok-generated getters.
 */
package net.selvotro.feather;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class AudioPacket {

    @Getter
    @NotNull
    private final Codec.DecodedFrame type;
    @Getter
    private final byte[] data;

    public AudioPacket(@NotNull Codec.DecodedFrame type, byte[] data) {
        this.type = type;
        this.data = data;
    }

}
