package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for converting Minecraft's VertexFormat to Feather's VertexLayout.
 * <p>
 * The converter uses normalization hints (COLOR/NORMAL usage = normalized types)
 * to determine whether UBYTE and BYTE elements should be normalized.
 * <p>
 * Usage:
 * <pre>{@code
 * VertexLayout feather = VertexFormatConverter.getFeatherFormat(minecraftFormat);
 * }</pre>
 */
public final class VertexFormatConverter {

    // Global cache for format conversion
    private static final Map<VertexFormat, VertexLayout> FORMAT_CACHE = new ConcurrentHashMap<>();

    private VertexFormatConverter() {
        // Utility class
    }

    /**
     * Gets or creates a Feather VertexLayout from a Minecraft VertexFormat.
     * <p>
     * Results are cached globally - repeated calls with the same format return the same layout.
     *
     * @param format The Minecraft vertex format
     * @return A Feather VertexLayout with padding between elements based on actual offsets
     */
    public static @NotNull VertexLayout getFeatherFormat(@NotNull VertexFormat format) {
        // computeIfAbsent runs the build at most once per format, even under concurrent calls. If
        // the build throws, nothing is cached and the next call tries again. The build must not
        // touch FORMAT_CACHE, or the map throws.
        return FORMAT_CACHE.computeIfAbsent(format, VertexFormatConverter::buildFeatherFormat);
    }

    /**
     * Converts a Minecraft VertexFormat to a Feather VertexLayout without caching.
     * <p>
     * For cached conversion, use {@link #getFeatherFormat(VertexFormat)} instead.
     *
     * @param format The Minecraft vertex format
     * @return A Feather VertexLayout with padding between elements based on actual offsets
     */
    public static @NotNull VertexLayout getUncachedFeatherFormat(@NotNull VertexFormat format) {
        return buildFeatherFormat(format);
    }

    /**
     * Clears the global format cache.
     */
    public static void clearCache() {
        // Later calls build new layout instances, so layouts fetched before the clear are no
        // longer the same objects as those returned after it.
        FORMAT_CACHE.clear();
    }

    /**
     * Walks the elements in list order and rebuilds the byte layout: padding before the first
     * element, padding for each gap before the next, and the stride from the vertex size. For
     * example, an element at offset 0 whose type reports 12 bytes, followed by one at offset 16,
     * adds 4 bytes of padding between them.
     */
    private static VertexLayout buildFeatherFormat(VertexFormat format) {
        List<VertexFormatElement> elements = format.getElements();

        // An empty format still keeps its vertex size, so the layout is pure stride with no
        // elements or padding.
        if (elements.isEmpty()) {
            return VertexLayout.builder().setStride(format.getVertexSize()).build();
        }

        VertexLayoutBuilder builder = VertexLayout.builder();
        // Names are read by list position, in parallel with elements, so both lists must have the
        // same length and order.
        List<String> names = format.getElementAttributeNames();
        // Offsets are looked up by element id, not by list position.
        int[] offsets = format.getOffsetsByElement();
        int offsetsSize = offsets.length;

        for (int i = 0; i < elements.size(); i++) {
            VertexFormatElement element = elements.get(i);
            String name = names.get(i);

            // Get the actual offset for this element
            int elementId = element.id();
            if (elementId < 0 || elementId >= offsetsSize) {
                throw new IllegalArgumentException(
                        String.format("Invalid element ID %d for element '%s' (offsets array size: %d)",
                                elementId, name, offsetsSize)
                );
            }
            int offset = offsets[elementId];

            // Convert Minecraft element type to Feather type
            VertexElementType featherType = toFeatherType(element);

            // Only the first element gets leading padding; every later gap is added by the
            // lookahead on the element before it.
            if (i == 0 && offset > 0) {
                // First element has padding at start
                builder.addPadding(offset);
            }

            // Add the element with correct type
            builder.addElement(name, featherType);

            // Add padding up to the next element if needed
            if (i < elements.size() - 1) {
                VertexFormatElement nextElement = elements.get(i + 1);
                int nextId = nextElement.id();

                // If the next id is out of range, the gap check is skipped here, and the next loop
                // pass throws for that element.
                if (nextId >= 0 && nextId < offsetsSize) {
                    int nextOffset = offsets[nextId];
                    // Offsets must increase in list order. If the element at offset 0 has size 12,
                    // a next offset of 16 pads 4 bytes, 12 pads nothing, and 8 throws.
                    int expectedNextOffset = offset + featherType.getByteSize();

                    if (nextOffset > expectedNextOffset) {
                        // Add padding between elements
                        builder.addPadding(nextOffset - expectedNextOffset);
                    } else if (nextOffset < expectedNextOffset) {
                        // Elements overlap
                        throw new IllegalArgumentException(
                                String.format(
                                        "Element '%s' at offset %d (size %d) overlaps with next element at offset %d",
                                        name, offset, featherType.getByteSize(), nextOffset
                                )
                        );
                    }
                }
            }
        }

        // Set the stride to match the format's vertex size
        builder.setStride(format.getVertexSize());

        // No padding is added after the last element; the stride set above covers any trailing
        // bytes.
        return builder.build();
    }

    /**
     * Converts a Minecraft VertexFormatElement to a Feather VertexElementType.
     * <p>
     * Supported Minecraft types:
     * <ul>
     * <li>FLOAT → FLOAT / FLOAT2 / FLOAT3 / FLOAT4</li>
     * <li>UBYTE → UBYTE_NORM/2/3/4 (if COLOR/NORMAL) or UBYTE/2/3/4</li>
     * <li>BYTE → BYTE_NORM/2/3/4 (if COLOR/NORMAL) or BYTE/2/3/4</li>
     * <li>USHORT → USHORT/2/3/4</li>
     * <li>SHORT → SHORT/2/3/4</li>
     * <li>UINT → UINT/2/3/4</li>
     * <li>INT → INT/2/3/4</li>
     * </ul>
     *
     * @param element The Minecraft vertex element
     * @return The corresponding Feather vertex element type
     * @throws IllegalArgumentException if the element type is not supported
     */
    public static @NotNull VertexElementType toFeatherType(@NotNull VertexFormatElement element) {
        // Counts outside 1 to 4 throw IllegalArgumentException from the helpers. Only UBYTE and
        // BYTE look at usage to pick normalized types.
        return switch (element.type()) {
            case FLOAT -> floatType(element.count());
            case UBYTE -> ubyteType(element.count(), isNormalized(element));
            case BYTE -> byteType(element.count(), isNormalized(element));
            case USHORT -> ushortType(element.count());
            case SHORT -> shortType(element.count());
            case UINT -> uintType(element.count());
            case INT -> intType(element.count());
        };
    }

    /**
     * Determines if a byte element should be normalized based on its usage.
     *
     * @param element The vertex format element
     * @return true if the usage is COLOR or NORMAL, false otherwise
     */
    private static boolean isNormalized(@NotNull VertexFormatElement element) {
        VertexFormatElement.Usage usage = element.usage();
        // COLOR and NORMAL usages imply normalization
        return usage == VertexFormatElement.Usage.COLOR ||
                usage == VertexFormatElement.Usage.NORMAL;
    }

    // --- Type conversion helpers ---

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
     * Usage, not the caller, decides normalization; the same count maps to a different type for
     * COLOR or NORMAL.
     */
    private static VertexElementType ubyteType(int count, boolean normalized) {
        if (normalized) {
            return switch (count) {
                case 1 -> VertexElementType.UBYTE_NORM;
                case 2 -> VertexElementType.UBYTE2_NORM;
                case 3 -> VertexElementType.UBYTE3_NORM;
                case 4 -> VertexElementType.UBYTE4_NORM;
                default -> throw new IllegalArgumentException("Unsupported UBYTE count: " + count);
            };
        } else {
            return switch (count) {
                case 1 -> VertexElementType.UBYTE;
                case 2 -> VertexElementType.UBYTE2;
                case 3 -> VertexElementType.UBYTE3;
                case 4 -> VertexElementType.UBYTE4;
                default -> throw new IllegalArgumentException("Unsupported UBYTE count: " + count);
            };
        }
    }

    private static VertexElementType byteType(int count, boolean normalized) {
        if (normalized) {
            return switch (count) {
                case 1 -> VertexElementType.BYTE_NORM;
                case 2 -> VertexElementType.BYTE2_NORM;
                case 3 -> VertexElementType.BYTE3_NORM;
                case 4 -> VertexElementType.BYTE4_NORM;
                default -> throw new IllegalArgumentException("Unsupported BYTE count: " + count);
            };
        } else {
            return switch (count) {
                case 1 -> VertexElementType.BYTE;
                case 2 -> VertexElementType.BYTE2;
                case 3 -> VertexElementType.BYTE3;
                case 4 -> VertexElementType.BYTE4;
                default -> throw new IllegalArgumentException("Unsupported BYTE count: " + count);
            };
        }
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

    // --- Validation helpers ---

    /**
     * Checks if a Minecraft VertexFormat is fully supported by the Feather renderer.
     *
     * @param format The vertex format to check
     * @return true if all elements are supported, false otherwise
     */
    public static boolean isSupported(@NotNull VertexFormat format) {
        // Only element types are checked here. A format reported as supported can still fail in
        // getFeatherFormat on a bad element id or overlapping offsets. An empty format returns
        // true.
        try {
            for (VertexFormatElement element : format.getElements()) {
                toFeatherType(element);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Attempts to convert a vertex element, returning null if unsupported.
     *
     * @param element The Minecraft vertex element
     * @return The Feather vertex element type, or null if unsupported
     */
    public static @Nullable VertexElementType toFeatherTypeOrNull(@NotNull VertexFormatElement element) {
        // Null stands for any unsupported type or count; the reason is dropped.
        try {
            return toFeatherType(element);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
