package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache and converter for VertexFormat to VertexLayout translation.
 *
 * <h3>Purpose</h3>
 * <p>Provides a thread-safe cache that converts Minecraft's {@link VertexFormat}
 * to Feather's {@link VertexLayout}. The cache avoids redundant conversions
 * of the same format.</p>
 *
 * <h3>Thread Safety</h3>
 * <p>All static methods are thread-safe. The cache uses a {@link ConcurrentHashMap}
 * internally to allow concurrent reads and writes.</p>
 *
 * <h3>Usage</h3>
 * <pre>
 * // Get cached layout for a vertex format
 * VertexLayout layout = VertexLayoutCache.get(format);
 *
 * // Or compute without caching
 * VertexLayout layout = VertexLayoutCache.compute(format);
 *
 * // Clear cache when no longer needed
 * VertexLayoutCache.clearCache();
 * </pre>
 *
 * @see VertexFormat
 * @see VertexLayout
 * @see VertexLayoutBuilder
 */
public final class VertexLayoutCache {

    /**
     * Values are immutable layouts, so one cached instance can be handed to every caller.
     */
    private static final Map<VertexFormat, VertexLayout> CACHE = new ConcurrentHashMap<>();

    private VertexLayoutCache() {
        // Static utility class
    }

    /**
     * Gets the VertexLayout for a VertexFormat, using cache if available.
     *
     * <p>If the format has been converted before, returns the cached layout.
     * Otherwise, converts the format, caches it, and returns the result.</p>
     *
     * @param format the vertex format to convert
     * @return the vertex layout
     */
    public static @NotNull VertexLayout get(@NotNull VertexFormat format) {
        // ConcurrentHashMap runs parse at most once per absent key, and other updates to that key
        // wait for it, so parse must never touch CACHE. If parse throws, the exception reaches the
        // caller and nothing is stored, so an unsupported format is parsed again and fails again
        // on every call.
        return CACHE.computeIfAbsent(format, VertexLayoutCache::parse);
    }

    /**
     * Computes the VertexLayout without caching.
     *
     * @param format the vertex format to convert
     * @return the vertex layout (not cached)
     */
    public static @NotNull VertexLayout compute(@NotNull VertexFormat format) {
        // Each call builds a new layout, equal to the one get would cache.
        return parse(format);
    }

    /**
     * Clears the vertex layout cache.
     *
     * <p>The cache will be repopulated as needed.</p>
     */
    public static void clearCache() {
        // Layouts already returned stay valid; only later get calls parse again.
        CACHE.clear();
    }

    /**
     * Parses a VertexFormat into a VertexLayout.
     *
     * <p>This method:</p>
     * <ul>
     *   <li>Detects and adds padding bytes between elements</li>
     *   <li>Rejects overlapping elements</li>
     *   <li>Sets the correct stride</li>
     * </ul>
     *
     * <p>The offsets are taken directly from VertexFormat's getOffsetsByElement().</p>
     *
     * @param format the vertex format to parse
     * @return the vertex layout
     *
     * @throws IllegalArgumentException if the format contains unsupported elements
     */
    private static VertexLayout parse(VertexFormat format) {
        final List<VertexFormatElement> formatElements = format.getElements();
        final List<String> names = format.getElementAttributeNames();
        final int[] offsets = format.getOffsetsByElement();

        // A format with no elements still keeps its declared vertex size as the stride.
        if (formatElements.isEmpty()) {
            return VertexLayout.builder()
                    .setStride(format.getVertexSize())
                    .build();
        }

        final VertexLayoutBuilder builder = VertexLayout.builder();

        // Elements are added in list order, so the builder gives them attribute indices 0, 1, 2
        // and so on, whatever their ids.
        for (int i = 0; i < formatElements.size(); i++) {
            final VertexFormatElement element = formatElements.get(i);
            final String name = names.get(i);

            // Get the actual byte offset from the format for this element
            // Using the element ID as the index into the offsets array
            final int elementId = element.id();
            // The element id, not the list position, indexes the offsets array.
            if (elementId < 0 || elementId >= offsets.length) {
                throw new IllegalArgumentException(String.format(
                        "Invalid element ID %d for element '%s' (offsets array size: %d)",
                        elementId, name, offsets.length));
            }
            final int actualOffset = offsets[elementId];

            // Convert element to attribute type
            final VertexElementType type = toAttributeType(element);

            // The builder starts at offset 0, so leading bytes become padding, which keeps its
            // running offset equal to the format's offsets.
            if (i == 0 && actualOffset > 0) {
                // Add padding at the start if needed
                builder.addPadding(actualOffset);
            }

            // Add the element (offset is auto-calculated by builder)
            builder.addElement(name, type);

            // Verify offset matches and add padding if needed
            if (i < formatElements.size() - 1) {
                // An out-of-range next id is skipped here and rejected on the next pass of the
                // loop.
                final int nextElementId = formatElements.get(i + 1).id();
                if (nextElementId >= 0 && nextElementId < offsets.length) {
                    final int nextOffset = offsets[nextElementId];
                    final int currentEndOffset = actualOffset + type.getByteSize();
                    // A FLOAT3 at 0 ends at 12; if the next element sits at 16, 4 bytes of padding
                    // follow. A negative gap means the offsets overlap or run backwards.
                    final int paddingNeeded = nextOffset - currentEndOffset;

                    if (paddingNeeded < 0) {
                        throw new IllegalArgumentException(String.format(
                                "Element '%s' at offset %d (size %d) overlaps with next element at offset %d",
                                name, actualOffset, type.getByteSize(), nextOffset));
                    } else if (paddingNeeded > 0) {
                        // Add padding to match the actual offset from VertexFormat
                        builder.addPadding(paddingNeeded);
                    }
                }
            }
        }

        // Set the stride from the vertex format
        builder.setStride(format.getVertexSize());

        // The stride set just above replaces the running offset, so bytes after the last element
        // are kept in the stride.
        return builder.build();
    }

    /**
     * Converts a {@link VertexFormatElement} to a {@link VertexElementType}.
     *
     * <h3>Conversion Rules</h3>
     * <ul>
     *   <li>FLOAT → FLOAT/FLOAT2/FLOAT3/FLOAT4 (based on count)</li>
     *   <li>UBYTE → UBYTE*_NORM for COLOR, UBYTE* for others</li>
     *   <li>BYTE → BYTE*_NORM for NORMAL, BYTE* for others</li>
     *   <li>USHORT, SHORT, UINT, INT → matching type based on count</li>
     * </ul>
     *
     * @param element the format element
     * @return the equivalent attribute type
     *
     * @throws IllegalArgumentException if the element type is not supported
     */
    public static @NotNull VertexElementType toAttributeType(@NotNull VertexFormatElement element) {
        final VertexFormatElement.@NotNull Type type = element.type();
        final VertexFormatElement.@NotNull Usage usage = element.usage();
        final int count = element.count();

        // Every Type constant has an arm and there is no default; a count outside 1..4 throws from
        // the helper.
        return switch (type) {
            case FLOAT -> floatType(count);
            case UBYTE -> ubyteTypeFor(count, usage);
            case BYTE -> byteTypeFor(count, usage);
            case USHORT -> ushortType(count);
            case SHORT -> shortType(count);
            case UINT -> uintType(count);
            case INT -> intType(count);
        };
    }

    private static VertexElementType floatType(int count) {
        return switch (count) {
            case 1 -> VertexElementType.FLOAT;
            case 2 -> VertexElementType.FLOAT2;
            case 3 -> VertexElementType.FLOAT3;
            case 4 -> VertexElementType.FLOAT4;
            default -> throw new IllegalArgumentException("Unsupported FLOAT count: " + count);
        };
    }

    /**
     * Only COLOR usage is normalized; UBYTE data with any other usage stays integer.
     */
    private static VertexElementType ubyteTypeFor(int count, VertexFormatElement.Usage usage) {
        // COLOR usage should be normalized (0-1 range instead of 0-255)
        final boolean isColor = usage == VertexFormatElement.Usage.COLOR;

        if (isColor) {
            return switch (count) {
                case 1 -> VertexElementType.UBYTE_NORM;
                case 2 -> VertexElementType.UBYTE2_NORM;
                case 3 -> VertexElementType.UBYTE3_NORM;
                case 4 -> VertexElementType.UBYTE4_NORM;
                default -> throw new IllegalArgumentException("Unsupported UBYTE count: " + count);
            };
        }

        return switch (count) {
            case 1 -> VertexElementType.UBYTE;
            case 2 -> VertexElementType.UBYTE2;
            case 3 -> VertexElementType.UBYTE3;
            case 4 -> VertexElementType.UBYTE4;
            default -> throw new IllegalArgumentException("Unsupported UBYTE count: " + count);
        };
    }

    /**
     * Only NORMAL usage is normalized; BYTE data with any other usage stays integer.
     */
    private static VertexElementType byteTypeFor(int count, VertexFormatElement.Usage usage) {
        // NORMAL usage is normalized (-1 to 1 range)
        final boolean isNormalized = usage == VertexFormatElement.Usage.NORMAL;

        if (isNormalized) {
            return switch (count) {
                case 1 -> VertexElementType.BYTE_NORM;
                case 2 -> VertexElementType.BYTE2_NORM;
                case 3 -> VertexElementType.BYTE3_NORM;
                case 4 -> VertexElementType.BYTE4_NORM;
                default -> throw new IllegalArgumentException("Unsupported BYTE count: " + count);
            };
        }

        return switch (count) {
            case 1 -> VertexElementType.BYTE;
            case 2 -> VertexElementType.BYTE2;
            case 3 -> VertexElementType.BYTE3;
            case 4 -> VertexElementType.BYTE4;
            default -> throw new IllegalArgumentException("Unsupported BYTE count: " + count);
        };
    }

    private static VertexElementType ushortType(int count) {
        return switch (count) {
            case 1 -> VertexElementType.USHORT;
            case 2 -> VertexElementType.USHORT2;
            case 3 -> VertexElementType.USHORT3;
            case 4 -> VertexElementType.USHORT4;
            default -> throw new IllegalArgumentException("Unsupported USHORT count: " + count);
        };
    }

    private static VertexElementType shortType(int count) {
        return switch (count) {
            case 1 -> VertexElementType.SHORT;
            case 2 -> VertexElementType.SHORT2;
            case 3 -> VertexElementType.SHORT3;
            case 4 -> VertexElementType.SHORT4;
            default -> throw new IllegalArgumentException("Unsupported SHORT count: " + count);
        };
    }

    private static VertexElementType uintType(int count) {
        return switch (count) {
            case 1 -> VertexElementType.UINT;
            case 2 -> VertexElementType.UINT2;
            case 3 -> VertexElementType.UINT3;
            case 4 -> VertexElementType.UINT4;
            default -> throw new IllegalArgumentException("Unsupported UINT count: " + count);
        };
    }

    private static VertexElementType intType(int count) {
        return switch (count) {
            case 1 -> VertexElementType.INT;
            case 2 -> VertexElementType.INT2;
            case 3 -> VertexElementType.INT3;
            case 4 -> VertexElementType.INT4;
            default -> throw new IllegalArgumentException("Unsupported INT count: " + count);
        };
    }

    /**
     * Checks if a VertexFormat can be converted.
     *
     * <p>Returns false if the format contains unsupported element types.</p>
     *
     * @param format the format to check
     * @return true if it can be converted
     */
    public static boolean isSupported(@NotNull VertexFormat format) {
        // Only element types and counts are checked; parse can still throw on bad element ids or
        // overlapping offsets, so true does not mean get will succeed.
        try {
            for (var element : format.getElements()) {
                toAttributeType(element);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Attempts to convert an element, returning null on failure.
     *
     * @param element the format element to convert
     * @return the attribute type, or null if unsupported
     */
    public static @Nullable VertexElementType tryToAttributeType(@NotNull VertexFormatElement element) {
        // Same mapping as toAttributeType, but an unsupported type or count gives null instead of
        // an exception.
        try {
            return toAttributeType(element);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
