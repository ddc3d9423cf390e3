/*
 * Reads image width and height from the header bytes of PNG, JPEG or WebP data without decoding
 * any pixels. readImageSize tries PNG first, then JPEG, then WebP, and each reader returns {width,
 * height} or null. Every multi-byte read goes through small endian helpers. toSize rejects any
 * non-positive dimension.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

final class ImageSizeReader {
    private ImageSizeReader() {
    }

    /**
     * The length check of 24 covers the width and height read as big-endian ints at offsets 16 and
     * 20, after the signature and chunk-type checks.
     */
    static int @Nullable [] readPngSize(byte[] bytes) {
        if (bytes.length >= 24
                && matchesAt(bytes, 0, 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
                && matchesAt(bytes, 12, 0x49, 0x48, 0x44, 0x52)) {
            // A dimension with its top bit set reads as a negative int, and toSize turns it into
            // null.
            return toSize(readIntBE(bytes, 16), readIntBE(bytes, 20));
        }

        return null;
    }

    /**
     * Returns null when no format matches or when the matching reader finds no usable size.
     */
    static int @Nullable [] readImageSize(byte[] bytes) {
        var pngSize = readPngSize(bytes);
        if (pngSize != null) {
            return pngSize;
        }

        // The two-byte start check picks JPEG, and readJpegSize scans the markers from offset 2.
        if (bytes.length >= 4 && matchesAt(bytes, 0, 0xFF, 0xD8)) {
            return readJpegSize(bytes);
        }

        // Requiring 30 bytes covers the highest offset any WebP branch reads (offset 29), so
        // readWebpSize needs no length checks of its own.
        if (bytes.length >= 30
                && matchesAt(bytes, 0, 0x52, 0x49, 0x46, 0x46)
                && matchesAt(bytes, 8, 0x57, 0x45, 0x42, 0x50)) {
            return readWebpSize(bytes);
        }

        return null;
    }

    /**
     * Walks the marker segments: each one starts with 0xFF, and every segment except the
     * standalone markers carries a big-endian length that includes its own two bytes.
     */
    private static int @Nullable [] readJpegSize(byte[] bytes) {
        var offset = 2;
        // The offset + 9 bound keeps every read in a frame header (up to offset + 8) inside the
        // array.
        while (offset + 9 < bytes.length) {
            if ((bytes[offset] & 0xFF) != 0xFF) {
                return null;
            }

            var marker = bytes[offset + 1] & 0xFF;
            // A repeated 0xFF is padding, so the scan moves one byte on and re-reads from the
            // second 0xFF.
            if (marker == 0xFF) {
                offset++;
                continue;
            }
            // These markers have no length field, so only the two marker bytes are skipped.
            if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                offset += 2;
                continue;
            }

            // A length below 2 cannot even cover itself and would stop the walk from advancing, so
            // the scan gives up.
            var length = readUnsignedShortBE(bytes, offset + 2);
            if (length < 2) {
                return null;
            }

            // Marker codes 0xC0-0xCF, excluding three codes, are treated as frame headers holding
            // the size; height is at offset + 5 and width at offset + 7, both big-endian.
            var startOfFrame = marker >= 0xC0 && marker <= 0xCF
                    && marker != 0xC4
                    && marker != 0xC8
                    && marker != 0xCC;
            if (startOfFrame) {
                return toSize(readUnsignedShortBE(bytes, offset + 7), readUnsignedShortBE(bytes, offset + 5));
            }
            // Reaching 0xDA before any frame header ends the search with null.
            if (marker == 0xDA) {
                return null;
            }

            // Skips the two marker bytes plus the segment; for example, a segment at offset 2 with
            // length 16 moves on to offset 20.
            offset += 2 + length;
        }

        return null;
    }

    private static int @Nullable [] readWebpSize(byte[] bytes) {
        // Three four-byte chunk tags at offset 12 select the layout; any other tag returns null.
        if (matchesAt(bytes, 12, 0x56, 0x50, 0x38, 0x20)) {
            if (!matchesAt(bytes, 23, 0x9D, 0x01, 0x2A)) {
                return null;
            }

            // Width and height are 14-bit little-endian fields at offsets 26 and 28; the top two
            // bits of each are masked off.
            return toSize(
                    readUnsignedShortLE(bytes, 26) & 0x3FFF,
                    readUnsignedShortLE(bytes, 28) & 0x3FFF);
        }

        if (matchesAt(bytes, 12, 0x56, 0x50, 0x38, 0x4C)) {
            // For this layout, byte 20 must equal 0x2F before the packed size bits are read.
            if ((bytes[20] & 0xFF) != 0x2F) {
                return null;
            }

            // Assembles a little-endian 32-bit value from offsets 21-24.
            var bits = (bytes[21] & 0xFF)
                    | ((bytes[22] & 0xFF) << 8)
                    | ((bytes[23] & 0xFF) << 16)
                    | ((bytes[24] & 0xFF) << 24);
            // Each dimension is 14 bits stored minus one; for example, bits = 255 | (127 << 14) =
            // 2081023 gives 255 + 1 = 256 wide and 127 + 1 = 128 high.
            return toSize((bits & 0x3FFF) + 1, ((bits >>> 14) & 0x3FFF) + 1);
        }

        if (matchesAt(bytes, 12, 0x56, 0x50, 0x38, 0x58)) {
            // If bit 0x02 of byte 20 is set the reader returns null rather than a size.
            var animated = (bytes[20] & 0x02) != 0;
            if (animated) {
                return null;
            }
            // Width and height are 24-bit little-endian values stored minus one, at offsets 24 and
            // 27.
            return toSize(
                    readUnsignedInt24LE(bytes, 24) + 1,
                    readUnsignedInt24LE(bytes, 27) + 1);
        }

        return null;
    }

    private static int @Nullable [] toSize(int width, int height) {
        // Zero or negative dimensions give null, so callers get either a valid size or nothing.
        return width > 0 && height > 0 ? new int[] { width, height } : null;
    }

    private static boolean matchesAt(byte[] bytes, int offset, int... expected) {
        // Running past the end of the array is treated as a mismatch instead of throwing.
        if (bytes.length < offset + expected.length) {
            return false;
        }

        for (int index = 0; index < expected.length; index++) {
            if ((bytes[offset + index] & 0xFF) != expected[index]) {
                return false;
            }
        }

        return true;
    }

    private static int readIntBE(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    private static int readUnsignedShortBE(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    private static int readUnsignedShortLE(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    private static int readUnsignedInt24LE(byte[] bytes, int offset) {
        return readUnsignedShortLE(bytes, offset) | ((bytes[offset + 2] & 0xFF) << 16);
    }
}
