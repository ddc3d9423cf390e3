package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import oshi.SystemInfo;

/**
 * Stable device identifier derived by hashing the platform hardware UUID.
 */
final class DeviceId
{
    /**
     * Values in this list count as having no hardware identity. They are compared after trim and
     * lowercase.
     */
    private static final Set<String> INVALID_UUIDS = new HashSet<>(Arrays.asList(
            "00000000-0000-0000-0000-000000000000",
            "ffffffff-ffff-ffff-ffff-ffffffffffff",
            "03000200-0400-0500-0006-000700080009",
            "4203018e-580f-c1b5-9525-b745ceca79eb"
    ));

    private DeviceId() {
    }

    /**
     * @return the derived device identifier, or {@code null} when the platform offers
     * no hardware identity (never falls back to random, unstable per-install values)
     */
    @Nullable
    static String get() {
        return DeviceIdHolder.DEVICE_ID;
    }

    /**
     * Canonicalizes a raw hardware UUID (trim, lowercase, denylist) and applies the v1 token derivation.
     *
     * @return the derived canonical UUID, or {@code null} for any unusable input
     */
    @Nullable
    static String normalize(@Nullable final String raw) {
        if (raw == null) {
            return null;
        }

        final String normalized = raw.trim().toLowerCase(Locale.ROOT);
        // 36 is the length of the hyphenated 8-4-4-4-12 form.
        if (normalized.length() != 36 || INVALID_UUIDS.contains(normalized)) {
            return null;
        }

        try {
            // The round trip admits only the canonical spelling, so equal hardware always hashes
            // the same text.
            if (!UUID.fromString(normalized).toString().equals(normalized)) {
                return null;
            }

            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The prefix, including its NUL terminator, is part of every derived id. Changing it
            // changes all of them.
            digest.update("dawn:hardware-device:v1\0".getBytes(StandardCharsets.UTF_8));
            final byte[] bytes = digest.digest(normalized.getBytes(StandardCharsets.UTF_8));

            // Sets the UUID version nibble to 8 and the variant bits to 10, as the UUID standard
            // defines. The result is a valid UUID whatever the hash.
            bytes[6] = (byte) ((bytes[6] & 0x0f) | 0x80);
            bytes[8] = (byte) ((bytes[8] & 0x3f) | 0x80);

            final ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // Only the first 16 of the 32 digest bytes are used.
            return new UUID(buffer.getLong(), buffer.getLong()).toString();
        } catch (final IllegalArgumentException | NoSuchAlgorithmException unavailable) {
            return null;
        }
    }

    static final class DeviceIdHolder
    {
        private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishDeviceId");

        /**
         * Holder idiom: resolved once, on first use of get(). A null result is also kept for the
         * life of the process.
         */
        static final @Nullable String DEVICE_ID = resolveHardwareId();

        private DeviceIdHolder() {
        }

        private static @Nullable String resolveHardwareId() {
            String deviceId = null;
            try {
                deviceId = DeviceId.normalize(new SystemInfo().getHardware().getComputerSystem().getHardwareUUID());
            } catch (RuntimeException | LinkageError ignored) {
            }

            if (deviceId == null) {
                LOGGER.warn("Wish hardware identity unavailable; server rewards may be unavailable");
            }
            return deviceId;
        }
    }
}
