/*
 * Translates the engine's texture enums into OpenGL constants and related types through seven
 * enum-keyed lookup tables, filled once when the class initializes. After filling them, the static
 * initializer walks every constant of each source enum and reports any key missing from a table
 * through logger.fail, so a new constant without a matching entry is flagged at class load. Each
 * public getter does a single map lookup. When there is no entry, it passes a fallback value to
 * logger.failWithDefault and returns what that call gives back. The tables are not modified after
 * initialization, and every getter is static.
 */
package net.selvotro.feather;

import java.util.EnumMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

@Deprecated
public final class GlEnumMappings {

    /**
     * Declared ahead of the maps and the static block because static initializers run in textual
     * order; the completeness checks at the end of that block call this logger, so it must already
     * be assigned.
     */
    private static final FeatherAssert logger = Assertions.forName("RhiTextureEnumGlImpl");

    private GlEnumMappings() {
    }

    /**
     * These are EnumMaps, so get(null) returns null rather than throwing, which sends a null
     * argument down each getter's fallback path.
     */
    private static final EnumMap<FilterMode2, Integer> filterMappings = new EnumMap<FilterMode2, Integer>(FilterMode2.class);
    private static final EnumMap<WrapMode, Integer> wrapMappings = new EnumMap<WrapMode, Integer>(WrapMode.class);
    /**
     * Internal format, upload format and upload type are three parallel tables over the same
     * TextureFormat2 keys; together they give the internalformat, format and type a texture upload
     * needs, so a change to one entry should be checked against its two partners.
     */
    private static final EnumMap<TextureFormat2, GlInternalFormat> internalFormatMappings = new EnumMap<TextureFormat2, GlInternalFormat>(TextureFormat2.class);
    private static final EnumMap<TextureFormat2, Integer> uploadFormatMappings = new EnumMap<TextureFormat2, Integer>(TextureFormat2.class);
    private static final EnumMap<TextureFormat2, Integer> uploadTypeMappings = new EnumMap<TextureFormat2, Integer>(TextureFormat2.class);
    private static final EnumMap<TextureTarget, Integer> targetMappings = new EnumMap<TextureTarget, Integer>(TextureTarget.class);
    /**
     * Uses the same TextureTarget keys as targetMappings, but maps to TextureTarget2 values
     * instead of raw GL integers.
     */
    private static final EnumMap<TextureTarget, TextureTarget2> bindingTypeMappings = new EnumMap<TextureTarget, TextureTarget2>(TextureTarget.class);


    static {
        filterMappings.put(FilterMode2.NEAREST, GL11.GL_NEAREST);
        filterMappings.put(FilterMode2.LINEAR, GL11.GL_LINEAR);

        wrapMappings.put(WrapMode.REPEAT, GL11.GL_REPEAT);
        wrapMappings.put(WrapMode.CLAMP_TO_EDGE, GL12.GL_CLAMP_TO_EDGE);
        wrapMappings.put(WrapMode.CLAMP_TO_BORDER, GL13.GL_CLAMP_TO_BORDER);
        wrapMappings.put(WrapMode.MIRRORED_REPEAT, GL14.GL_MIRRORED_REPEAT);

        internalFormatMappings.put(TextureFormat2.R8_UNORM, GlInternalFormat.R8);
        internalFormatMappings.put(TextureFormat2.RG8_UNORM, GlInternalFormat.RG8);
        internalFormatMappings.put(TextureFormat2.RGB8_UNORM, GlInternalFormat.RGB8);
        internalFormatMappings.put(TextureFormat2.RGBA8_UNORM, GlInternalFormat.RGBA8);
        // BGRA-ordered source data is stored as an ordinary RGBA8 texture; only the upload format
        // differs (GL_BGRA below), so GL reorders the channels during the upload.
        internalFormatMappings.put(TextureFormat2.RGBA8_FROM_BGRA, GlInternalFormat.RGBA8);
        internalFormatMappings.put(TextureFormat2.R16F, GlInternalFormat.R16F);
        internalFormatMappings.put(TextureFormat2.RG16F, GlInternalFormat.RG16F);
        internalFormatMappings.put(TextureFormat2.RGB16F, GlInternalFormat.RGB16F);
        internalFormatMappings.put(TextureFormat2.RGBA16F, GlInternalFormat.RGBA16F);
        internalFormatMappings.put(TextureFormat2.R32F, GlInternalFormat.R32F);
        internalFormatMappings.put(TextureFormat2.RG32F, GlInternalFormat.RG32F);
        internalFormatMappings.put(TextureFormat2.RGB32F, GlInternalFormat.RGB32F);
        internalFormatMappings.put(TextureFormat2.RGBA32F, GlInternalFormat.RGBA32F);
        internalFormatMappings.put(TextureFormat2.DEPTH16, GlInternalFormat.DEPTH16);
        internalFormatMappings.put(TextureFormat2.DEPTH24, GlInternalFormat.DEPTH24);
        internalFormatMappings.put(TextureFormat2.DEPTH32, GlInternalFormat.DEPTH32);
        internalFormatMappings.put(TextureFormat2.DEPTH32F, GlInternalFormat.DEPTH32F);
        internalFormatMappings.put(TextureFormat2.DEPTH24_STENCIL8, GlInternalFormat.DEPTH24_STENCIL8);
        internalFormatMappings.put(TextureFormat2.DEPTH32F_STENCIL8, GlInternalFormat.DEPTH32F_STENCIL8);

        // Layout of the client-side pixel data handed to GL: the channel count for colour formats,
        // or depth and depth-stencil for the depth formats.
        uploadFormatMappings.put(TextureFormat2.R8_UNORM, GL11.GL_RED);
        uploadFormatMappings.put(TextureFormat2.RG8_UNORM, GL30.GL_RG);
        uploadFormatMappings.put(TextureFormat2.RGB8_UNORM, GL11.GL_RGB);
        uploadFormatMappings.put(TextureFormat2.RGBA8_UNORM, GL11.GL_RGBA);
        uploadFormatMappings.put(TextureFormat2.RGBA8_FROM_BGRA, GL12.GL_BGRA);
        uploadFormatMappings.put(TextureFormat2.R16F, GL11.GL_RED);
        uploadFormatMappings.put(TextureFormat2.RG16F, GL30.GL_RG);
        uploadFormatMappings.put(TextureFormat2.RGB16F, GL11.GL_RGB);
        uploadFormatMappings.put(TextureFormat2.RGBA16F, GL11.GL_RGBA);
        uploadFormatMappings.put(TextureFormat2.R32F, GL11.GL_RED);
        uploadFormatMappings.put(TextureFormat2.RG32F, GL30.GL_RG);
        uploadFormatMappings.put(TextureFormat2.RGB32F, GL11.GL_RGB);
        uploadFormatMappings.put(TextureFormat2.RGBA32F, GL11.GL_RGBA);
        uploadFormatMappings.put(TextureFormat2.DEPTH16, GL11.GL_DEPTH_COMPONENT);
        uploadFormatMappings.put(TextureFormat2.DEPTH24, GL11.GL_DEPTH_COMPONENT);
        uploadFormatMappings.put(TextureFormat2.DEPTH32, GL11.GL_DEPTH_COMPONENT);
        uploadFormatMappings.put(TextureFormat2.DEPTH32F, GL11.GL_DEPTH_COMPONENT);
        // Packed depth-stencil formats upload as GL_DEPTH_STENCIL and need the packed types set
        // further down, not the per-component types used for colour.
        uploadFormatMappings.put(TextureFormat2.DEPTH24_STENCIL8, GL30.GL_DEPTH_STENCIL);
        uploadFormatMappings.put(TextureFormat2.DEPTH32F_STENCIL8, GL30.GL_DEPTH_STENCIL);

        uploadTypeMappings.put(TextureFormat2.R8_UNORM, GL11.GL_UNSIGNED_BYTE);
        uploadTypeMappings.put(TextureFormat2.RG8_UNORM, GL11.GL_UNSIGNED_BYTE);
        uploadTypeMappings.put(TextureFormat2.RGB8_UNORM, GL11.GL_UNSIGNED_BYTE);
        uploadTypeMappings.put(TextureFormat2.RGBA8_UNORM, GL11.GL_UNSIGNED_BYTE);
        uploadTypeMappings.put(TextureFormat2.RGBA8_FROM_BGRA, GL11.GL_UNSIGNED_BYTE);
        uploadTypeMappings.put(TextureFormat2.R16F, GL30.GL_HALF_FLOAT);
        uploadTypeMappings.put(TextureFormat2.RG16F, GL30.GL_HALF_FLOAT);
        uploadTypeMappings.put(TextureFormat2.RGB16F, GL30.GL_HALF_FLOAT);
        uploadTypeMappings.put(TextureFormat2.RGBA16F, GL30.GL_HALF_FLOAT);
        uploadTypeMappings.put(TextureFormat2.R32F, GL11.GL_FLOAT);
        uploadTypeMappings.put(TextureFormat2.RG32F, GL11.GL_FLOAT);
        uploadTypeMappings.put(TextureFormat2.RGB32F, GL11.GL_FLOAT);
        uploadTypeMappings.put(TextureFormat2.RGBA32F, GL11.GL_FLOAT);
        // Depth types follow bit width: 16-bit depth uploads as unsigned short, 24- and 32-bit
        // integer depth as unsigned int, and 32-bit float depth as float.
        uploadTypeMappings.put(TextureFormat2.DEPTH16, GL11.GL_UNSIGNED_SHORT);
        uploadTypeMappings.put(TextureFormat2.DEPTH24, GL11.GL_UNSIGNED_INT);
        uploadTypeMappings.put(TextureFormat2.DEPTH32, GL11.GL_UNSIGNED_INT);
        uploadTypeMappings.put(TextureFormat2.DEPTH32F, GL11.GL_FLOAT);
        // GL_UNSIGNED_INT_24_8 packs 24 depth bits and 8 stencil bits into one 32-bit word; the
        // float variant uses 64 bits per texel, a 32-bit float depth followed by a word holding
        // the 8 stencil bits.
        uploadTypeMappings.put(TextureFormat2.DEPTH24_STENCIL8, GL30.GL_UNSIGNED_INT_24_8);
        uploadTypeMappings.put(TextureFormat2.DEPTH32F_STENCIL8, GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV);

        targetMappings.put(TextureTarget.TEXTURE_2D, GL11.GL_TEXTURE_2D);
        targetMappings.put(TextureTarget.TEXTURE_3D, GL12.GL_TEXTURE_3D);
        targetMappings.put(TextureTarget.TEXTURE_RECTANGLE, GL31.GL_TEXTURE_RECTANGLE);

        bindingTypeMappings.put(TextureTarget.TEXTURE_2D, TextureTarget2.TEXTURE_2D);
        bindingTypeMappings.put(TextureTarget.TEXTURE_3D, TextureTarget2.TEXTURE_3D);
        bindingTypeMappings.put(TextureTarget.TEXTURE_RECTANGLE, TextureTarget2.TEXTURE_RECTANGLE);

        // The completeness checks must run after every put above, or they would report entries
        // that simply are not inserted yet. Each missing key is reported separately, so one new
        // TextureFormat2 constant with no entries yields three reports.
        for (FilterMode2 filter : FilterMode2.values()) {
            if (!filterMappings.containsKey(filter)) {
                logger.fail("GL filter has no entry for {}", filter);
            }
        }
        for (WrapMode mode : WrapMode.values()) {
            if (!wrapMappings.containsKey(mode)) {
                logger.fail("GL wrap mode has no entry for {}", mode);
            }
        }
        for (TextureFormat2 format : TextureFormat2.values()) {
            if (!internalFormatMappings.containsKey(format)) {
                logger.fail("GL internal format has no entry for {}", format);
            }
            if (!uploadFormatMappings.containsKey(format)) {
                logger.fail("GL upload format has no entry for {}", format);
            }
            if (!uploadTypeMappings.containsKey(format)) {
                logger.fail("GL upload type has no entry for {}", format);
            }
        }
        // Both target tables are checked for each constant, so a new TextureTarget needs an entry
        // in targetMappings and in bindingTypeMappings.
        for (TextureTarget dimension : TextureTarget.values()) {
            if (!targetMappings.containsKey(dimension)) {
                logger.fail("GL target has no entry for {}", dimension);
            }
            if (!bindingTypeMappings.containsKey(dimension)) {
                logger.fail("FGlTextureBindingType has no entry for {}", dimension);
            }
        }
    }

    /**
     * Returns the GL filter constant, e.g. LINEAR gives GL_LINEAR; an unmapped or null filter goes
     * to failWithDefault with GL_NEAREST as the fallback.
     */
    public static int glFilter(FilterMode2 filter) {
        Integer result = filterMappings.get(filter);
        if (result == null) {
            return logger.failWithDefault("no GL filter for {}", filter, GL11.GL_NEAREST);
        }
        // Auto-unboxing happens only after the null check, so it cannot throw here.
        return result;
    }

    public static int glWrapMode(WrapMode mode) {
        Integer result = wrapMappings.get(mode);
        if (result == null) {
            return logger.failWithDefault("no GL wrap mode for {}", mode, GL12.GL_CLAMP_TO_EDGE);
        }
        return result;
    }

    /**
     * The RGBA8 fallback lines up with the fallbacks of glUploadFormat (GL_RGBA) and glUploadType
     * (GL_UNSIGNED_BYTE), so an unknown format falls back to a consistent 8-bit RGBA triple.
     */
    public static GlInternalFormat glInternalFormat(TextureFormat2 format) {
        GlInternalFormat result = internalFormatMappings.get(format);
        if (result == null) {
            return logger.failWithDefault("no FGlInternalFormat for {}", format, GlInternalFormat.RGBA8);
        }
        return result;
    }

    public static int glUploadFormat(TextureFormat2 format) {
        Integer result = uploadFormatMappings.get(format);
        if (result == null) {
            return logger.failWithDefault("no GL upload format for {}", format, GL11.GL_RGBA);
        }
        return result;
    }

    public static int glUploadType(TextureFormat2 format) {
        Integer result = uploadTypeMappings.get(format);
        if (result == null) {
            return logger.failWithDefault("no GL upload type for {}", format, GL11.GL_UNSIGNED_BYTE);
        }
        return result;
    }

    public static int glTarget(TextureTarget dimension) {
        Integer result = targetMappings.get(dimension);
        if (result == null) {
            return logger.failWithDefault("no GL target for {}", dimension, GL11.GL_TEXTURE_2D);
        }
        return result;
    }

    /**
     * The TextureTarget2.TEXTURE_2D fallback matches the GL_TEXTURE_2D fallback in glTarget, so an
     * unknown target resolves to 2D in both tables.
     */
    public static TextureTarget2 bindingType(TextureTarget dimension) {
        TextureTarget2 result = bindingTypeMappings.get(dimension);
        if (result == null) {
            return logger.failWithDefault("no FGlTextureBindingType for {}", dimension, TextureTarget2.TEXTURE_2D);
        }
        return result;
    }
}
