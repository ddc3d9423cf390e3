/*
 * Translates the renderer's own enums (wrap modes, filters, texture targets and formats, vertex
 * element types, blend, stencil, cull and polygon state, buffer map flags) into OpenGL integer
 * constants, and converts texture types and internal formats back from GL ints. Each method is a
 * standalone switch that returns a value, so the methods share no state and need no call order.
 * Some are meant to be used together: internalFormatToGl gives the storage format, while
 * pixelFormatToGl and pixelTypeOfFormat describe the source data for the same TextureFormat2.
 * Conversions from a GL int throw IllegalStateException on any value outside their listed cases.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL11.GL_BACK;
import static org.lwjgl.opengl.GL11.GL_DECR;
import static org.lwjgl.opengl.GL11.GL_DST_ALPHA;
import static org.lwjgl.opengl.GL11.GL_DST_COLOR;
import static org.lwjgl.opengl.GL11.GL_FILL;
import static org.lwjgl.opengl.GL11.GL_FRONT;
import static org.lwjgl.opengl.GL11.GL_FRONT_AND_BACK;
import static org.lwjgl.opengl.GL11.GL_INCR;
import static org.lwjgl.opengl.GL11.GL_INVERT;
import static org.lwjgl.opengl.GL11.GL_KEEP;
import static org.lwjgl.opengl.GL11.GL_LINE;
import static org.lwjgl.opengl.GL11.GL_LINEAR_MIPMAP_LINEAR;
import static org.lwjgl.opengl.GL11.GL_LINEAR_MIPMAP_NEAREST;
import static org.lwjgl.opengl.GL11.GL_NEAREST_MIPMAP_LINEAR;
import static org.lwjgl.opengl.GL11.GL_NEAREST_MIPMAP_NEAREST;
import static org.lwjgl.opengl.GL11.GL_ONE;
import static org.lwjgl.opengl.GL11.GL_ONE_MINUS_DST_ALPHA;
import static org.lwjgl.opengl.GL11.GL_ONE_MINUS_DST_COLOR;
import static org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA;
import static org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_COLOR;
import static org.lwjgl.opengl.GL11.GL_POINT;
import static org.lwjgl.opengl.GL11.GL_REPLACE;
import static org.lwjgl.opengl.GL11.GL_SRC_ALPHA;
import static org.lwjgl.opengl.GL11.GL_SRC_ALPHA_SATURATE;
import static org.lwjgl.opengl.GL11.GL_SRC_COLOR;
import static org.lwjgl.opengl.GL11.GL_ZERO;
import static org.lwjgl.opengl.GL14.GL_CONSTANT_ALPHA;
import static org.lwjgl.opengl.GL14.GL_CONSTANT_COLOR;
import static org.lwjgl.opengl.GL14.GL_DECR_WRAP;
import static org.lwjgl.opengl.GL14.GL_INCR_WRAP;
import static org.lwjgl.opengl.GL14.GL_ONE_MINUS_CONSTANT_ALPHA;
import static org.lwjgl.opengl.GL14.GL_ONE_MINUS_CONSTANT_COLOR;

import java.util.Collection;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;
import org.lwjgl.opengl.GL44;

/**
 * Mostly a translation layer for opengl enums from and to our internals
 */
public final class GlEnums {
    /**
     * Private so the class is only used through its static members and never instantiated.
     */
    private GlEnums() {
    }

    /**
     * Ordered +X, −X, +Y, −Y, +Z, −Z, the order GL defines for cube faces, whose constants run
     * consecutively, so index i here equals GL_TEXTURE_CUBE_MAP_POSITIVE_X + i.
     */
    public static final int[] cubeMapFaces = new int[]{
            GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X,
            GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_X,
            GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Y,
            GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y,
            GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Z,
            GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z};

    /**
     * Holds the same fourteen targets that bufferTargetToGl accepts, so every entry can be passed
     * to it without reaching the exception.
     */
    public static final int[] bufferTargets = new int[]{
            GL15.GL_ARRAY_BUFFER,
            GL15.GL_ELEMENT_ARRAY_BUFFER,
            GL21.GL_PIXEL_PACK_BUFFER,
            GL21.GL_PIXEL_UNPACK_BUFFER,
            GL30.GL_TRANSFORM_FEEDBACK_BUFFER,
            GL31.GL_TEXTURE_BUFFER,
            GL31.GL_UNIFORM_BUFFER,
            GL31.GL_COPY_READ_BUFFER,
            GL31.GL_COPY_WRITE_BUFFER,
            GL40.GL_DRAW_INDIRECT_BUFFER,
            GL42.GL_ATOMIC_COUNTER_BUFFER,
            GL43.GL_DISPATCH_INDIRECT_BUFFER,
            GL43.GL_SHADER_STORAGE_BUFFER,
            GL44.GL_QUERY_BUFFER};


    /**
     * Takes a buffer target and returns the enum that glGetInteger needs to read which buffer is
     * bound there; for example, GL_ARRAY_BUFFER gives GL_ARRAY_BUFFER_BINDING, while the
     * copy-read, copy-write and texture-buffer targets come back unchanged.
     */
    public static int bufferTargetToGl(int target) {
        return switch (target) {
            case GL15.GL_ARRAY_BUFFER -> GL15.GL_ARRAY_BUFFER_BINDING;
            case GL15.GL_ELEMENT_ARRAY_BUFFER -> GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING;
            case GL31.GL_COPY_READ_BUFFER -> GL31.GL_COPY_READ_BUFFER;
            case GL31.GL_COPY_WRITE_BUFFER -> GL31.GL_COPY_WRITE_BUFFER;
            case GL40.GL_DRAW_INDIRECT_BUFFER -> GL40.GL_DRAW_INDIRECT_BUFFER_BINDING;
            case GL21.GL_PIXEL_PACK_BUFFER -> GL21.GL_PIXEL_PACK_BUFFER_BINDING;
            case GL21.GL_PIXEL_UNPACK_BUFFER -> GL21.GL_PIXEL_UNPACK_BUFFER_BINDING;
            case GL43.GL_SHADER_STORAGE_BUFFER -> GL43.GL_SHADER_STORAGE_BUFFER_BINDING;
            case GL30.GL_TRANSFORM_FEEDBACK_BUFFER -> GL30.GL_TRANSFORM_FEEDBACK_BUFFER_BINDING;
            case GL31.GL_TEXTURE_BUFFER -> GL31.GL_TEXTURE_BUFFER;
            case GL31.GL_UNIFORM_BUFFER -> GL31.GL_UNIFORM_BUFFER_BINDING;
            case GL42.GL_ATOMIC_COUNTER_BUFFER -> GL42.GL_ATOMIC_COUNTER_BUFFER_BINDING;
            case GL43.GL_DISPATCH_INDIRECT_BUFFER -> GL43.GL_DISPATCH_INDIRECT_BUFFER_BINDING;
            case GL44.GL_QUERY_BUFFER -> GL44.GL_QUERY_BUFFER_BINDING;

            // Any int outside the fourteen listed targets throws, with the value printed in hex
            // through %X.
            default -> throw new IllegalStateException(String.format("Unknown Gl Buffer Target: 0x%X", target));
        };
    }

    /**
     * Like every enum switch here it has no default, so a null argument throws
     * NullPointerException and a new WrapMode constant will not compile until it gets a case.
     */
    public static int addressModeToGl(WrapMode addressMode) {
        return switch (addressMode) {
            case REPEAT -> GL11.GL_REPEAT;
            case MIRRORED_REPEAT -> GL14.GL_MIRRORED_REPEAT;
            case CLAMP_TO_EDGE -> GL12.GL_CLAMP_TO_EDGE;
            case CLAMP_TO_BORDER -> GL13.GL_CLAMP_TO_BORDER;
        };
    }

    /**
     * Always yields a mipmapped minification filter: filter picks sampling within a level and
     * mipmapMode picks blending between levels. NEAREST with LINEAR gives
     * GL_NEAREST_MIPMAP_LINEAR, and any mipmapMode other than LINEAR, null included, selects the
     * _MIPMAP_NEAREST variant. By GL rules, a texture sampled this way needs its mip levels
     * defined up to its max level.
     */
    public static int minFilterToGl(FilterMode2 filter, TextureFilter mipmapMode) {
        return switch (filter) {
            // Apply mip filtering if requested
            case NEAREST -> mipmapMode == TextureFilter.LINEAR ? GL_NEAREST_MIPMAP_LINEAR : GL_NEAREST_MIPMAP_NEAREST;
            case LINEAR -> mipmapMode == TextureFilter.LINEAR ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR_MIPMAP_NEAREST;
        };
    }

    /**
     * Magnification never uses mip levels, so unlike minFilterToGl this returns only plain
     * GL_NEAREST or GL_LINEAR.
     */
    public static int magFilterToGl(FilterMode2 filter) {
        return switch (filter) {
            case NEAREST -> GL11.GL_NEAREST;
            case LINEAR -> GL11.GL_LINEAR;
        };
    }

    public static int compareOpToGl(DepthFunction compareOp) {
        return switch (compareOp) {
            case ALWAYS -> GL11.GL_ALWAYS;
            case LESS -> GL11.GL_LESS;
            case LESS_OR_EQUAL -> GL11.GL_LEQUAL;
            case EQUAL -> GL11.GL_EQUAL;
            case NOT_EQUAL -> GL11.GL_NOTEQUAL;
            case GREATER_OR_EQUAL -> GL11.GL_GEQUAL;
            case GREATER -> GL11.GL_GREATER;
            case NEVER -> GL11.GL_NEVER;
        };
    }


    /**
     * Picks the target from the dimension plus counts: only more than one layer makes an array
     * target and only more than one sample makes a multisample one, so 0 or 1 of either gives the
     * plain form. For TEXTURE_2D, layers 6 with samples 4 gives GL_TEXTURE_2D_MULTISAMPLE_ARRAY,
     * and layers 6 with samples 1 gives GL_TEXTURE_2D_ARRAY. TEXTURE_1D ignores samples, and
     * TEXTURE_3D and TEXTURE_RECTANGLE ignore both counts.
     */
    public static int textureTargetToGl(TextureTarget dimension, int layers, int samples) {
        return switch (dimension) {
            case TEXTURE_1D -> layers > 1 ? GL30.GL_TEXTURE_1D_ARRAY : GL11.GL_TEXTURE_1D;
            case TEXTURE_2D -> layers > 1 ? samples > 1 ? GL32.GL_TEXTURE_2D_MULTISAMPLE_ARRAY : GL30.GL_TEXTURE_2D_ARRAY : samples > 1 ? GL32.GL_TEXTURE_2D_MULTISAMPLE : GL11.GL_TEXTURE_2D;
            case TEXTURE_3D -> GL12.GL_TEXTURE_3D;
            case TEXTURE_RECTANGLE -> GL31.GL_TEXTURE_RECTANGLE;
        };
    }

    /**
     * Feeds the descriptor's dimension, layer count and sample count into textureTargetToGl.
     */
    public static int textureDescToGl(TextureDesc desc) {
        return textureTargetToGl(desc.getDimension(), desc.getArrayLayers(), desc.getSamples());
    }

    /**
     * Unlike textureTargetToGl, whether a target is an array comes from the ImageTargetType
     * constant itself, and cube-map targets are reachable only through this method.
     */
    public static int textureTypeToGl(ImageTargetType type) {
        return switch (type) {
            case TYPE_1D -> GL11.GL_TEXTURE_1D;
            case TYPE_2D -> GL11.GL_TEXTURE_2D;
            case TYPE_3D -> GL12.GL_TEXTURE_3D;
            case TYPE_RECTANGLE -> GL31.GL_TEXTURE_RECTANGLE;
            case TYPE_CUBE -> GL13.GL_TEXTURE_CUBE_MAP;
            case TYPE_1D_ARRAY -> GL30.GL_TEXTURE_1D_ARRAY;
            case TYPE_2D_ARRAY -> GL30.GL_TEXTURE_2D_ARRAY;
            case TYPE_CUBE_ARRAY -> GL40.GL_TEXTURE_CUBE_MAP_ARRAY;
        };
    }

    /**
     * Inverse of textureTypeToGl over the same eight targets; anything else, including the
     * multisample targets that textureTargetToGl can return, throws IllegalStateException.
     */
    public static ImageTargetType textureTypeFromGl(int type) {
        return switch (type) {
            case GL11.GL_TEXTURE_1D -> ImageTargetType.TYPE_1D;
            case GL11.GL_TEXTURE_2D -> ImageTargetType.TYPE_2D;
            case GL12.GL_TEXTURE_3D -> ImageTargetType.TYPE_3D;
            case GL31.GL_TEXTURE_RECTANGLE -> ImageTargetType.TYPE_RECTANGLE;
            case GL13.GL_TEXTURE_CUBE_MAP -> ImageTargetType.TYPE_CUBE;
            case GL30.GL_TEXTURE_1D_ARRAY -> ImageTargetType.TYPE_1D_ARRAY;
            case GL30.GL_TEXTURE_2D_ARRAY -> ImageTargetType.TYPE_2D_ARRAY;
            case GL40.GL_TEXTURE_CUBE_MAP_ARRAY -> ImageTargetType.TYPE_CUBE_ARRAY;
            default -> throw new IllegalStateException("Unexpected value: " + type);
        };
    }

    public static int internalFormatToGl(TextureFormat2 imageFormat) {
        return switch (imageFormat) {
            case R8_UNORM -> GL30.GL_R8;
            case RG8_UNORM -> GL30.GL_RG8;
            case RGB8_UNORM -> GL11.GL_RGB8;
            case RGBA8_UNORM -> GL11.GL_RGBA8;
            // Shares GL_RGBA8 with RGBA8_UNORM because the texture stores RGBA either way; only
            // pixelFormatToGl tells GL that the source bytes arrive as BGRA.
            case RGBA8_FROM_BGRA -> GL11.GL_RGBA8;
            case R16F -> GL30.GL_R16F;
            case RG16F -> GL30.GL_RG16F;
            case RGB16F -> GL30.GL_RGB16F;
            case RGBA16F -> GL30.GL_RGBA16F;
            case R32F -> GL30.GL_R32F;
            case RG32F -> GL30.GL_RG32F;
            case RGB32F -> GL30.GL_RGB32F;
            case RGBA32F -> GL30.GL_RGBA32F;
            // The unsized GL_DEPTH_COMPONENT leaves the choice of depth precision to the GL
            // implementation.
            case DEPTH -> GL11.GL_DEPTH_COMPONENT;
            case DEPTH16 -> GL14.GL_DEPTH_COMPONENT16;
            case DEPTH24 -> GL14.GL_DEPTH_COMPONENT24;
            case DEPTH32 -> GL14.GL_DEPTH_COMPONENT32;
            case DEPTH32F -> GL30.GL_DEPTH_COMPONENT32F;
            case DEPTH24_STENCIL8 -> GL30.GL_DEPTH24_STENCIL8;
            case DEPTH32F_STENCIL8 -> GL30.GL_DEPTH32F_STENCIL8;
        };
    }

    /**
     * Not an exact inverse of internalFormatToGl. Unsized GL_RED, GL_RG, GL_RGB and GL_RGBA are
     * read as their 8-bit UNORM forms, and GL_RGBA8 always returns RGBA8_UNORM, never
     * RGBA8_FROM_BGRA. GL_DEPTH_COMPONENT comes back as DEPTH32, so DEPTH goes to
     * GL_DEPTH_COMPONENT and then returns as DEPTH32.
     */
    public static TextureFormat2 internalFormatFromGl(int internalFormat) {
        return switch (internalFormat) {
            case GL11.GL_RED, GL30.GL_R8 -> TextureFormat2.R8_UNORM;
            case GL30.GL_RG, GL30.GL_RG8 -> TextureFormat2.RG8_UNORM;
            case GL11.GL_RGB, GL11.GL_RGB8 -> TextureFormat2.RGB8_UNORM;
            case GL11.GL_RGBA, GL11.GL_RGBA8 -> TextureFormat2.RGBA8_UNORM;
            case GL11.GL_DEPTH_COMPONENT -> TextureFormat2.DEPTH32;
            case GL14.GL_DEPTH_COMPONENT16 -> TextureFormat2.DEPTH16;
            case GL14.GL_DEPTH_COMPONENT24 -> TextureFormat2.DEPTH24;
            case GL14.GL_DEPTH_COMPONENT32 -> TextureFormat2.DEPTH32;
            case GL30.GL_R16F -> TextureFormat2.R16F;
            case GL30.GL_R32F -> TextureFormat2.R32F;
            case GL30.GL_RG16F -> TextureFormat2.RG16F;
            case GL30.GL_RG32F -> TextureFormat2.RG32F;
            case GL30.GL_RGB16F -> TextureFormat2.RGB16F;
            case GL30.GL_RGB32F -> TextureFormat2.RGB32F;
            case GL30.GL_RGBA16F -> TextureFormat2.RGBA16F;
            case GL30.GL_RGBA32F -> TextureFormat2.RGBA32F;
            case GL30.GL_DEPTH24_STENCIL8 -> TextureFormat2.DEPTH24_STENCIL8;
            case GL30.GL_DEPTH_COMPONENT32F -> TextureFormat2.DEPTH32F;
            case GL30.GL_DEPTH32F_STENCIL8 -> TextureFormat2.DEPTH32F_STENCIL8;
            // An unlisted value throws instead of returning null, so an unsupported format fails
            // at the point of conversion.
            default ->
                    throw new IllegalStateException(String.format("Unexpected internal format: %s", GlEnumNames.getEnumName(internalFormat)));
        };
    }

    /**
     * Gives the client-side format half of a texture upload; together with pixelTypeOfFormat it
     * describes the source data. For example, RGB16F becomes GL_RGB with GL_HALF_FLOAT, while
     * internalFormatToGl gives the storage format GL_RGB16F.
     */
    public static int pixelFormatToGl(TextureFormat2 format) {
        return switch (format) {
            case R8_UNORM, R16F, R32F -> GL11.GL_RED;
            case RG8_UNORM, RG16F, RG32F -> GL30.GL_RG;
            case RGB8_UNORM, RGB16F, RGB32F -> GL11.GL_RGB;
            case RGBA8_UNORM, RGBA16F, RGBA32F -> GL11.GL_RGBA;
            case DEPTH, DEPTH16, DEPTH24, DEPTH32, DEPTH32F -> GL11.GL_DEPTH_COMPONENT;
            case RGBA8_FROM_BGRA -> GL12.GL_BGRA;
            case DEPTH24_STENCIL8, DEPTH32F_STENCIL8 -> GL30.GL_DEPTH_STENCIL;
        };
    }

    /**
     * The type must match how the source buffer packs each texel. For DEPTH24_STENCIL8 that is one
     * 32-bit word with depth in the upper 24 bits and stencil in the lower 8. For
     * DEPTH32F_STENCIL8 it is 64 bits: a float depth followed by a word holding the stencil.
     */
    public static int pixelTypeOfFormat(TextureFormat2 format) {
        return switch (format) {
            case R8_UNORM, RG8_UNORM, RGB8_UNORM, RGBA8_UNORM, RGBA8_FROM_BGRA -> GL11.GL_UNSIGNED_BYTE;
            case R16F, RG16F, RGB16F, RGBA16F -> GL30.GL_HALF_FLOAT;
            case R32F, RG32F, RGB32F, RGBA32F -> GL11.GL_FLOAT;
            case DEPTH16 -> GL11.GL_UNSIGNED_SHORT;
            // DEPTH, DEPTH24 and DEPTH32 all read one 32-bit unsigned integer per texel from the
            // source data.
            case DEPTH, DEPTH24, DEPTH32 -> GL11.GL_UNSIGNED_INT;
            case DEPTH32F -> GL11.GL_FLOAT;
            case DEPTH24_STENCIL8 -> GL30.GL_UNSIGNED_INT_24_8;
            case DEPTH32F_STENCIL8 -> GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV;
        };
    }

    /**
     * Returns only the component type and drops count and normalization, so BYTE, BYTE4 and
     * BYTE4_NORM all give GL_BYTE and this result alone cannot tell them apart.
     */
    public static int vertexFormatToGl(VertexElementType type) {
        return switch (type) {
            case BYTE, BYTE_NORM, BYTE2, BYTE2_NORM, BYTE3, BYTE3_NORM, BYTE4, BYTE4_NORM -> GL11.GL_BYTE;
            case UBYTE, UBYTE_NORM, UBYTE2, UBYTE2_NORM, UBYTE3, UBYTE3_NORM, UBYTE4, UBYTE4_NORM ->
                    GL11.GL_UNSIGNED_BYTE;
            case INT, INT2, INT3, INT4 -> GL11.GL_INT;
            case UINT, UINT2, UINT3, UINT4 -> GL11.GL_UNSIGNED_INT;
            case HALF, HALF2, HALF3, HALF4 -> GL30.GL_HALF_FLOAT;
            case FLOAT, FLOAT2, FLOAT3, FLOAT4 -> GL11.GL_FLOAT;
            case SHORT, SHORT_NORM, SHORT2, SHORT2_NORM, SHORT3, SHORT3_NORM, SHORT4, SHORT4_NORM ->
                    GL11.GL_SHORT;
            case USHORT, USHORT_NORM, USHORT2, USHORT2_NORM, USHORT3, USHORT3_NORM, USHORT4, USHORT4_NORM ->
                    GL11.GL_UNSIGNED_SHORT;
            case INT_2_10_10_10_REV, INT_2_10_10_10_REV_NORM -> GL12.GL_UNSIGNED_INT_2_10_10_10_REV;
            // Matrix types report their float component type; in GL a matrix attribute takes one
            // attribute location per column.
            case MAT2, MAT3, MAT4, MAT3X4, MAT4X3 -> GL11.GL_FLOAT;
        };
    }

    /**
     * IDENTITY returns the identity argument unchanged, so the caller passes the GL channel of the
     * slot being set: swizzleToGl(IDENTITY, GL_GREEN) yields GL_GREEN. ZERO and ONE select the
     * constant 0 and 1 sources.
     */
    public static int swizzleToGl(ChannelSource swizzle, int identity) {
        return switch (swizzle) {
            case IDENTITY -> identity;
            case ZERO -> GL11.GL_ZERO;
            case ONE -> GL11.GL_ONE;
            case R -> GL11.GL_RED;
            case G -> GL11.GL_GREEN;
            case B -> GL11.GL_BLUE;
            case A -> GL11.GL_ALPHA;
        };
    }

    /**
     * Only DEBUG_LINES is drawn as GL_LINES; LINES and QUADS are both submitted as GL_TRIANGLES,
     * so their vertex or index data must already describe triangles.
     */
    public static int primitiveTypeToGl(PrimitiveType type) {
        return switch (type) {
            case POINTS -> GL11.GL_POINTS;
            case LINES -> GL11.GL_TRIANGLES;
            case LINE_STRIP -> GL11.GL_LINE_STRIP;
            case DEBUG_LINES -> GL11.GL_LINES;
            case TRIANGLES -> GL11.GL_TRIANGLES;
            case TRIANGLE_STRIP -> GL11.GL_TRIANGLE_STRIP;
            case TRIANGLE_FAN -> GL11.GL_TRIANGLE_FAN;
            case QUADS -> GL11.GL_TRIANGLES;
        };
    }

    /**
     * UINT16 gives 2-byte indices, which can address at most 65536 distinct vertices, and UINT32
     * gives 4-byte indices.
     */
    public static int indexFormatToGl(IndexType format) {
        return switch (format) {
            case UINT16 -> GL11.GL_UNSIGNED_SHORT;
            case UINT32 -> GL11.GL_UNSIGNED_INT;
        };
    }

    /**
     * Translates one flag to its single GL access bit; PERSISTENT and COHERENT come from GL 4.4
     * and the others from GL 3.0.
     */
    public static int mapAccessToGl(BufferMapFlags access) {
        return switch (access) {
            case READ -> GL30.GL_MAP_READ_BIT;
            case FLUSH_EXPLICIT -> GL30.GL_MAP_FLUSH_EXPLICIT_BIT;
            case INVALIDATE_BUFFER -> GL30.GL_MAP_INVALIDATE_BUFFER_BIT;
            case PERSISTENT -> GL44.GL_MAP_PERSISTENT_BIT;
            case UNSYNCHRONIZED -> GL30.GL_MAP_UNSYNCHRONIZED_BIT;
            case COHERENT -> GL44.GL_MAP_COHERENT_BIT;
            case INVALIDATE_RANGE -> GL30.GL_MAP_INVALIDATE_RANGE_BIT;
            case WRITE -> GL30.GL_MAP_WRITE_BIT;
        };
    }

    /**
     * ORs together the bits of all flags, so an empty collection yields 0 and a repeated flag
     * changes nothing; for example, {READ, WRITE} gives GL_MAP_READ_BIT | GL_MAP_WRITE_BIT.
     */
    public static int mapFlagsToGl(Collection<BufferMapFlags> flags) {
        int result = 0;
        for (var flag : flags) {
            result |= mapAccessToGl(flag);
        }
        return result;
    }

    /**
     * The CONSTANT_* factors take their value from the blend constant colour set separately
     * through glBlendColor.
     */
    public static int blendFactorToGl(BlendFactor blendFactor) {
        return switch (blendFactor) {
            case ZERO -> GL_ZERO;
            case ONE -> GL_ONE;
            case SRC_COLOR -> GL_SRC_COLOR;
            case ONE_MINUS_SRC_COLOR -> GL_ONE_MINUS_SRC_COLOR;
            case DST_COLOR -> GL_DST_COLOR;
            case ONE_MINUS_DST_COLOR -> GL_ONE_MINUS_DST_COLOR;
            case SRC_ALPHA -> GL_SRC_ALPHA;
            case ONE_MINUS_SRC_ALPHA -> GL_ONE_MINUS_SRC_ALPHA;
            case DST_ALPHA -> GL_DST_ALPHA;
            case ONE_MINUS_DST_ALPHA -> GL_ONE_MINUS_DST_ALPHA;
            case CONSTANT_COLOR -> GL_CONSTANT_COLOR;
            case ONE_MINUS_CONSTANT_COLOR -> GL_ONE_MINUS_CONSTANT_COLOR;
            case CONSTANT_ALPHA -> GL_CONSTANT_ALPHA;
            case ONE_MINUS_CONSTANT_ALPHA -> GL_ONE_MINUS_CONSTANT_ALPHA;
            case SRC_ALPHA_SATURATE -> GL_SRC_ALPHA_SATURATE;
        };
    }

    /**
     * The _AND_CLAMP ops map to GL_INCR and GL_DECR, which saturate at the ends of the stencil
     * range. The _AND_WRAP ops use the GL 1.4 wrapping variants, so decrementing 0 wraps to the
     * maximum stencil value.
     */
    public static int stencilOpToGl(StencilOp stencilOp) {
        return switch (stencilOp) {
            case KEEP -> GL_KEEP;
            case ZERO -> GL_ZERO;
            case REPLACE -> GL_REPLACE;
            case INCREMENT_AND_CLAMP -> GL_INCR;
            case DECREMENT_AND_CLAMP -> GL_DECR;
            case INVERT -> GL_INVERT;
            case INCREMENT_AND_WRAP -> GL_INCR_WRAP;
            case DECREMENT_AND_WRAP -> GL_DECR_WRAP;
        };
    }

    /**
     * NONE gives 0, which glCullFace does not accept; a caller that gets 0 needs to disable
     * GL_CULL_FACE rather than pass the value on.
     */
    public static int cullModeToGl(CullMode cullMode) {
        return switch (cullMode) {
            case NONE -> GL_ZERO; // This is actually the disable value
            case FRONT -> GL_FRONT;
            case BACK -> GL_BACK;
            case FRONT_AND_BACK -> GL_FRONT_AND_BACK;
        };
    }

    public static int polygonModeToGl(PolygonMode polygonMode) {
        return switch (polygonMode) {
            case LINE -> GL_LINE;
            case FILL -> GL_FILL;
            case POINT -> GL_POINT;
        };
    }

    /**
     * The switch must stay exhaustive, so each OperationType constant needs a case here.
     */
    public static int blendEquationToGl(OperationType equation) {
        return switch (equation) {
            case ADD -> GL14.GL_FUNC_ADD;
        };
    }
}
