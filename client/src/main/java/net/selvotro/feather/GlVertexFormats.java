/*
 * Maps each VertexElementType to the integer GL component type used when setting up attributes,
 * and forwards the other per-type queries to VertexElementType itself.
 */
package net.selvotro.feather;

public final class GlVertexFormats {
    private GlVertexFormats() {
    }

    /**
     * Every vector width and normalized variant of one base type returns the same value as its
     * scalar, because width and normalization come from componentCountOf and isNormalizedOf
     * instead. Both packed 2-10-10-10 types share one value, and all matrix types return the same
     * value as FLOAT.
     */
    public static int toGlType(VertexElementType type) {
        switch (type) {
            case FLOAT:
            case FLOAT2:
            case FLOAT3:
            case FLOAT4:
                return 5126;
            case INT:
            case INT2:
            case INT3:
            case INT4:
                return 5124;
            case UINT:
            case UINT2:
            case UINT3:
            case UINT4:
                return 5125;
            case BYTE:
            case BYTE2:
            case BYTE3:
            case BYTE4:
            case BYTE_NORM:
            case BYTE2_NORM:
            case BYTE3_NORM:
            case BYTE4_NORM:
                return 5120;
            case UBYTE:
            case UBYTE2:
            case UBYTE3:
            case UBYTE4:
            case UBYTE_NORM:
            case UBYTE2_NORM:
            case UBYTE3_NORM:
            case UBYTE4_NORM:
                return 5121;
            case SHORT:
            case SHORT2:
            case SHORT3:
            case SHORT4:
            case SHORT_NORM:
            case SHORT2_NORM:
            case SHORT3_NORM:
            case SHORT4_NORM:
                return 5122;
            case USHORT:
            case USHORT2:
            case USHORT3:
            case USHORT4:
            case USHORT_NORM:
            case USHORT2_NORM:
            case USHORT3_NORM:
            case USHORT4_NORM:
                return 5123;
            case HALF:
            case HALF2:
            case HALF3:
            case HALF4:
                return 5131;
            case INT_2_10_10_10_REV:
            case INT_2_10_10_10_REV_NORM:
                return 33640;
            case MAT2:
            case MAT3:
            case MAT4:
            case MAT3X4:
            case MAT4X3:
                return 5126;
        }
        // Reached only for a constant that has no case above, so adding a VertexElementType
        // without a matching case makes this method throw MatchException.
        throw new MatchException(null, null);
    }

    /**
     * This and the helpers below read everything from VertexElementType and keep no table of their
     * own.
     */
    public static int componentCountOf(VertexElementType type) {
        return type.getComponentCount();
    }

    public static boolean isNormalizedOf(VertexElementType type) {
        return type.isNormalized();
    }

    public static boolean isIntegerOf(VertexElementType type) {
        return type.isInteger();
    }

    public static int byteSizeOf(VertexElementType type) {
        return type.getByteSize();
    }

    public static int attributeSlotCountOf(VertexElementType type) {
        return type.getAttributeSlotCount();
    }
}
