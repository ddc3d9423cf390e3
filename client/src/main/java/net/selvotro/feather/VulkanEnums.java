/*
 * Translates the renderer's own enums and usage-flag sets into plain integer codes and bit masks.
 * Single-valued enums go through switch expressions without a default, so the compiler rejects any
 * unmapped constant; flag sets are built by OR-ing one bit per present member, and some results
 * also depend on the texture format's color, depth or stencil aspects. Several inputs collapse
 * onto one output, and three methods throw for values they cannot map.
 */
package net.selvotro.feather;

import java.util.Set;

public final class VulkanEnums {

    /**
     * The class holds only static helpers and cannot be instantiated.
     */
    private VulkanEnums() {
    }

    public static int toSamplerAddressMode(WrapMode addressMode) {
        return switch (addressMode) {
            case REPEAT -> 0;
            case MIRRORED_REPEAT -> 1;
            case CLAMP_TO_EDGE -> 2;
            case CLAMP_TO_BORDER -> 3;
        };
    }

    public static int toTextureFilter(FilterMode2 filter) {
        return switch (filter) {
            case NEAREST -> 0;
            case LINEAR -> 1;
        };
    }

    public static int toMipmapMode(TextureFilter mipmapMode) {
        return switch (mipmapMode) {
            case NEAREST -> 0;
            case LINEAR -> 1;
        };
    }

    public static int toCompareOperation(DepthFunction compareOp) {
        // Cases are listed out of numeric order; for example GREATER gives 4 while NEVER gives 0.
        return switch (compareOp) {
            case ALWAYS -> 7;
            case LESS -> 1;
            case LESS_OR_EQUAL -> 3;
            case EQUAL -> 2;
            case NOT_EQUAL -> 5;
            case GREATER_OR_EQUAL -> 6;
            case GREATER -> 4;
            case NEVER -> 0;
        };
    }

    public static int toImageDimension(TextureTarget dimension) {
        return switch (dimension) {
            case TEXTURE_1D -> 0;
            // Rectangle targets share the 2D value 1, here and in toImageViewType.
            case TEXTURE_2D, TEXTURE_RECTANGLE -> 1;
            case TEXTURE_3D -> 2;
        };
    }

    public static int toImageViewType(ImageTargetType viewType) {
        return switch (viewType) {
            case TYPE_1D -> 0;
            case TYPE_1D_ARRAY -> 4;
            case TYPE_2D, TYPE_RECTANGLE -> 1;
            case TYPE_2D_ARRAY -> 5;
            case TYPE_3D -> 2;
            case TYPE_CUBE -> 3;
            case TYPE_CUBE_ARRAY -> 6;
        };
    }

    public static int toVkFormat(TextureFormat2 imageFormat) {
        return switch (imageFormat) {
            case R8_UNORM -> 9;
            case RG8_UNORM -> 16;
            case RGB8_UNORM -> 23;
            case RGBA8_UNORM -> 37;
            case RGBA8_FROM_BGRA -> 44;
            case R16F -> 76;
            case RG16F -> 83;
            case RGB16F -> 90;
            case RGBA16F -> 97;
            case R32F -> 100;
            case RG32F -> 103;
            case RGB32F -> 106;
            case RGBA32F -> 109;
            case DEPTH16 -> 124;
            case DEPTH24 -> 125;
            // DEPTH, DEPTH32 and DEPTH32F all map to 126, so the result cannot tell them apart.
            case DEPTH, DEPTH32, DEPTH32F -> 126;
            case DEPTH24_STENCIL8 -> 129;
            case DEPTH32F_STENCIL8 -> 130;
        };
    }

    public static int toComponentSwizzle(ChannelSource swizzle) {
        return switch (swizzle) {
            case IDENTITY -> 0;
            case ZERO -> 1;
            case ONE -> 2;
            case R -> 3;
            case G -> 4;
            case B -> 5;
            case A -> 6;
        };
    }

    /**
     * Each aspect contributes its own bit; a format with both depth and stencil yields 2 | 4 = 6,
     * and a format with none yields 0.
     */
    public static int toAspectFlags(TextureFormat2 format) {
        int vkFlags = 0;
        if (format.hasColorAspect()) {
            vkFlags |= 1;
        }
        if (format.hasDepthAspect()) {
            vkFlags |= 2;
        }
        if (format.hasStencilAspect()) {
            vkFlags |= 4;
        }
        return vkFlags;
    }

    /**
     * READ_ONLY is checked first and wins over every other flag. Otherwise a render target that is
     * not also a shader resource gets 3 for depth or stencil formats and 2 for color; every other
     * combination, including an empty set, returns 1. Example: {RENDER_TARGET} on a depth format
     * gives 3, while {RENDER_TARGET, SHADER_RESOURCE} gives 1.
     */
    public static int toImageLayout(Set<TextureUsage> flags, TextureFormat2 format) {
        // Stencil-only formats count as depth here.
        var depth = format.hasDepthAspect() || format.hasStencilAspect();
        if (flags.contains(TextureUsage.READ_ONLY)) {
            return depth ? 4 : 5;
        }
        if (!flags.contains(TextureUsage.SHADER_RESOURCE) && flags.contains(TextureUsage.RENDER_TARGET)) {
            return depth ? 3 : 2;
        } else return 1;
    }

    public static int toImageCreateFlags(Set<TextureUsage> flags) {
        int vkFlags = 0;
        // CUBE_COMPATIBLE is the only flag that affects the result; any other set yields 0.
        if (flags.contains(TextureUsage.CUBE_COMPATIBLE)) {
            vkFlags |= 0x10;
        }
        return vkFlags;
    }

    public static int toImageUsageFlags(Set<TextureUsage> flags, TextureFormat2 format) {
        int vkUsage = 0;
        if (flags.contains(TextureUsage.TRANSFER_SRC)) {
            vkUsage |= 1;
        }
        if (flags.contains(TextureUsage.TRANSFER_DST)) {
            vkUsage |= 2;
        }
        // The attachment bit follows the format, not the flag alone: a render target gets 16 for a
        // color aspect, 32 for depth or stencil, or both if the format has both; TRANSIENT is
        // ignored unless RENDER_TARGET is also present.
        if (flags.contains(TextureUsage.RENDER_TARGET)) {
            if (format.hasColorAspect()) {
                vkUsage |= 16;
            }
            if (format.hasDepthAspect() || format.hasStencilAspect()) {
                vkUsage |= 32;
            }
            if (flags.contains(TextureUsage.TRANSIENT)) {
                vkUsage |= 64;
            }
        }
        // UAV replaces the sampled bit instead of adding to it, and is ignored without
        // SHADER_RESOURCE. Example: {RENDER_TARGET, SHADER_RESOURCE} on a depth-only format gives
        // 32 | 4 = 36, and adding UAV gives 32 | 8 = 40.
        if (flags.contains(TextureUsage.SHADER_RESOURCE)) {
            if (flags.contains(TextureUsage.UAV)) {
                vkUsage |= 8;
            } else {
                vkUsage |= 4;
            }
        }
        return vkUsage;
    }

    /**
     * One bit per flag, from 1 up to 256; for example {VERTEX, TRANSFER_DST} gives 128 | 2 = 130.
     */
    public static int toBufferUsageFlags(Set<BufferUsage> flags) {
        int vkUsage = 0;
        if (flags.contains(BufferUsage.TRANSFER_SRC)) {
            vkUsage |= 1;
        }
        if (flags.contains(BufferUsage.TRANSFER_DST)) {
            vkUsage |= 2;
        }
        if (flags.contains(BufferUsage.UNIFORM_TEXEL_BUFFER)) {
            vkUsage |= 4;
        }
        if (flags.contains(BufferUsage.STORAGE_TEXEL_BUFFER)) {
            vkUsage |= 8;
        }
        if (flags.contains(BufferUsage.UNIFORM_BUFFER)) {
            vkUsage |= 16;
        }
        if (flags.contains(BufferUsage.STORAGE_BUFFER)) {
            vkUsage |= 32;
        }
        if (flags.contains(BufferUsage.INDEX)) {
            vkUsage |= 64;
        }
        if (flags.contains(BufferUsage.VERTEX)) {
            vkUsage |= 128;
        }
        if (flags.contains(BufferUsage.INDIRECT)) {
            vkUsage |= 256;
        }
        return vkUsage;
    }

    /**
     * Valid counts are the powers of two from 1 through 64, each mapped to itself; anything else,
     * such as 0 or 3, throws.
     */
    public static int toSampleCountFlag(int samples) {
        return switch (samples) {
            case 1 -> 1;
            case 2 -> 2;
            case 4 -> 4;
            case 8 -> 8;
            case 16 -> 16;
            case 32 -> 32;
            case 64 -> 64;
            default -> throw new IllegalArgumentException("Invalid sample count: " + samples);
        };
    }

    public static int toPrimitiveTopology(PrimitiveType type) {
        return switch (type) {
            case POINTS -> 0;
            case DEBUG_LINES -> 1;
            case LINE_STRIP -> 2;
            // LINES, QUADS and TRIANGLES share 3, while DEBUG_LINES alone gets 1.
            case LINES, QUADS, TRIANGLES -> 3;
            case TRIANGLE_STRIP -> 4;
            case TRIANGLE_FAN -> 5;
        };
    }

    public static int toIndexType(IndexType indexFormat) {
        return switch (indexFormat) {
            case UINT16 -> 0;
            case UINT32 -> 1;
        };
    }

    public static int toBlendFactor(BlendFactor factor) {
        return switch (factor) {
            case ZERO -> 0;
            case ONE -> 1;
            case SRC_COLOR -> 2;
            case ONE_MINUS_SRC_COLOR -> 3;
            case DST_COLOR -> 4;
            case ONE_MINUS_DST_COLOR -> 5;
            case SRC_ALPHA -> 6;
            case ONE_MINUS_SRC_ALPHA -> 7;
            case DST_ALPHA -> 8;
            case ONE_MINUS_DST_ALPHA -> 9;
            case CONSTANT_COLOR -> 10;
            case ONE_MINUS_CONSTANT_COLOR -> 11;
            case CONSTANT_ALPHA -> 12;
            case ONE_MINUS_CONSTANT_ALPHA -> 13;
            case SRC_ALPHA_SATURATE -> 14;
        };
    }

    /**
     * Only ADD is mapped; every other equation throws IllegalArgumentException.
     */
    public static int toBlendOp(BlendEquation op) {
        if (op == BlendEquation.ADD) {
            return 0;
        } else {
            throw new IllegalArgumentException("Unhandled RhiBlendOp: " + op);
        }
    }

    public static int toCullMode(CullMode mode) {
        return switch (mode) {
            case NONE -> 0;
            case FRONT -> 1;
            case BACK -> 2;
            case FRONT_AND_BACK -> 3;
        };
    }

    public static int toPolygonMode(PolygonMode mode) {
        return switch (mode) {
            case FILL -> 0;
            case LINE -> 1;
            case POINT -> 2;
        };
    }

    public static int toStencilOp(StencilOp op) {
        return switch (op) {
            case KEEP -> 0;
            case ZERO -> 1;
            case REPLACE -> 2;
            case INCREMENT_AND_CLAMP -> 3;
            case DECREMENT_AND_CLAMP -> 4;
            case INVERT -> 5;
            case INCREMENT_AND_WRAP -> 6;
            case DECREMENT_AND_WRAP -> 7;
        };
    }

    public static int toShaderStageFlags(ShaderStage stage) {
        return switch (stage) {
            case VERTEX -> 1;
            // Stage values are single bits, 1, 16 and 32, unlike the consecutive codes elsewhere.
            case FRAGMENT -> 16;
            case COMPUTE -> 32;
        };
    }

    /**
     * Shares numbering with toVkFormat where layouts match: UBYTE_NORM gives 9 like R8_UNORM, HALF
     * gives 76 like R16F, and FLOAT4 gives 109 like RGBA32F.
     */
    public static int toVertexFormat(VertexElementType type) {
        return switch (type) {
            case FLOAT -> 100;
            case FLOAT2 -> 103;
            case FLOAT3 -> 106;
            case FLOAT4 -> 109;
            case INT -> 99;
            case INT2 -> 102;
            case INT3 -> 105;
            case INT4 -> 108;
            case UINT -> 98;
            case UINT2 -> 101;
            case UINT3 -> 104;
            case UINT4 -> 107;
            case BYTE -> 14;
            case BYTE2 -> 21;
            case BYTE3 -> 28;
            case BYTE4 -> 42;
            case UBYTE -> 13;
            case UBYTE2 -> 20;
            case UBYTE3 -> 27;
            case UBYTE4 -> 41;
            case BYTE_NORM -> 10;
            case BYTE2_NORM -> 17;
            case BYTE3_NORM -> 24;
            case BYTE4_NORM -> 38;
            case UBYTE_NORM -> 9;
            case UBYTE2_NORM -> 16;
            case UBYTE3_NORM -> 23;
            case UBYTE4_NORM -> 37;
            case SHORT -> 75;
            case SHORT2 -> 82;
            case SHORT3 -> 89;
            case SHORT4 -> 96;
            case USHORT -> 74;
            case USHORT2 -> 81;
            case USHORT3 -> 88;
            case USHORT4 -> 95;
            case SHORT_NORM -> 71;
            case SHORT2_NORM -> 78;
            case SHORT3_NORM -> 85;
            case SHORT4_NORM -> 92;
            case USHORT_NORM -> 70;
            case USHORT2_NORM -> 77;
            case USHORT3_NORM -> 84;
            case USHORT4_NORM -> 91;
            case HALF -> 76;
            case HALF2 -> 83;
            case HALF3 -> 90;
            case HALF4 -> 97;
            case INT_2_10_10_10_REV -> 68;
            case INT_2_10_10_10_REV_NORM -> 64;
            // Unlike the other enum switches this one has a default, so an unlisted constant
            // throws UnsupportedOperationException at run time instead of failing compilation.
            default -> throw new UnsupportedOperationException("Unhandled FVertexElementType-> " + type);
        };
    }
}
