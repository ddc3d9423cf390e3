/*
 * Converts a UUID to and from 16 big-endian bytes, with the most significant half first.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UuidConverter {
    public static byte[] toBytes(UUID uuid) {
        ByteBuffer bytes = ByteBuffer.wrap(new byte[16]);
        bytes.putLong(uuid.getMostSignificantBits());
        bytes.putLong(uuid.getLeastSignificantBits());
        return bytes.array();
    }

    public static UUID fromBytes(byte[] data) {
        long mostSigBits = 0;
        long leastSigBits = 0;

        // Each byte is masked with 0xff so that sign extension cannot set high bits. data needs at
        // least 16 bytes, or the array indexing throws.
        for (int i = 0; i < 8; i++)
            mostSigBits = (mostSigBits << 8) | (data[i] & 0xff);
        for (int i = 8; i < 16; i++)
            leastSigBits = (leastSigBits << 8) | (data[i] & 0xff);

        return new UUID(mostSigBits, leastSigBits);
    }
}
