/*
 * Computes byte offsets for uniform block members under std140 rules. forMembers places each
 * member at the next offset aligned to its type, then advances by the member's size. The final
 * cursor becomes the data size, which is rounded up to 16 bytes for the aligned size. getOffset
 * returns -1 for names that are not members.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Map;

import net.selvotro.feather.rhi.environment.RhiAssert;

/**
 * Implementation of std140 layout. The total UBO size gets rounded up to be a multiple of 16.
 */
public final class Std140Layout {

    private static final RhiAssert assertions = RhiAssert.forName("Std140Layout");
    private final Object2IntMap<String> offsets;
    private final int alignedSizeBytes;
    private final int dataSizeBytes;

    private Std140Layout(Object2IntMap<String> offsets, int dataSizeBytes) {
        this.offsets = offsets;
        this.dataSizeBytes = dataSizeBytes;
        // Example: a data size of 52 gives 64, and 64 stays 64.
        this.alignedSizeBytes = alignUp(dataSizeBytes, 16);
    }

    public int getOffset(String fieldName) {
        return offsets.getOrDefault(fieldName, -1);
    }

    public boolean hasField(String fieldName) {
        return offsets.containsKey(fieldName);
    }

    @Override
    public boolean equals(Object o) {
        // The aligned size follows from the data size, so comparing offsets and data size is
        // enough.
        if (o == null || getClass() != o.getClass()) return false;
        Std140Layout that = (Std140Layout) o;
        return dataSizeBytes == that.dataSizeBytes && offsets.equals(that.offsets);
    }

    @Override
    public int hashCode() {
        int result = offsets.hashCode();
        result = 31 * result + dataSizeBytes;
        return result;
    }

    /**
     * Calculates the std140 memory layout for the given members, in the map's iteration order.
     *
     * @param members the UBO members
     * @return the computed std140 layout
     */
    public static Std140Layout forMembers(Map<String, BlockMember> members) {
        Object2IntMap<String> offsets = new Object2IntOpenHashMap<>(members.size());
        offsets.defaultReturnValue(-1);

        int cursor = 0;
        // Offsets follow the map's iteration order. Example: FLOAT at 0 (cursor 4), FLOAT_VEC3
        // aligns to 16 and ends at 28, and a following FLOAT fits at 28, giving 32.
        for (var entry : members.entrySet()) {
            GlslType type = entry.getValue().type;
            cursor = alignUp(cursor, alignmentOf(type));
            offsets.put(entry.getKey(), cursor);
            cursor += sizeOf(type);
        }

        return new Std140Layout(offsets, cursor);
    }

    private static int alignmentOf(GlslType type) {
        return switch (type) {
            case INT, FLOAT -> 4;
            case INT_VEC2, FLOAT_VEC2 -> 8;
            // Three- and four-component vectors and matrices share 16-byte alignment.
            case FLOAT_VEC3, FLOAT_VEC4, MATRIX3X3, MATRIX4X4 -> 16;
            // An unlisted type raises an assertion failure; if that returns, the type is treated
            // as 16-aligned.
            default -> {
                assertions.fail("Unsupported UBO field type: {}", type);
                yield 16;
            }
        };
    }

    private static int sizeOf(GlslType type) {
        return switch (type) {
            case INT, FLOAT -> 4;
            case INT_VEC2, FLOAT_VEC2 -> 8;
            // A vec3 takes 12 bytes, so a following scalar can fill its last 4 bytes.
            case FLOAT_VEC3 -> 12;
            case FLOAT_VEC4 -> 16;
            case MATRIX3X3 -> 48; // 3 columns x 16-byte stride
            case MATRIX4X4 -> 64;
            default -> {
                assertions.fail("Unsupported UBO field type: {}", type);
                yield 16; // fallback for unknown types
            }
        };
    }

    /**
     * Mask rounding works only for power-of-two alignments, which every value from alignmentOf is.
     * Example: alignUp(20, 16) = (20 + 15) & ~15 = 32.
     */
    private static int alignUp(int value, int alignment) {
        int mask = alignment - 1;
        return (value + mask) & ~mask;
    }
    
    public int getAlignedSizeBytes() {
		return alignedSizeBytes;
	}
    
    public int getDataSizeBytes() {
		return dataSizeBytes;
	}
}
