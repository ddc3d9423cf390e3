/*
 * Converts between Feather's RHI objects and Mojang/Minecraft render types in both directions, and
 * translates formats, usage flags, index types and topologies. The to/unwrap methods reach the RHI
 * object through a provider or wrapper interface on the Minecraft instance, either by a cast or by
 * an instanceof test that yields null when the interface is absent. The wrapRhi methods go the
 * other way by choosing a wrapper for each concrete RHI class. For textures and views they also
 * have a headless path, used when VulkanModIntegration reports wish rendering inactive.
 * toRhiBufferView builds on unwrapRhiBuffer, toGpuBufferSlice on wrapRhiBuffer, and the color and
 * depth helpers on unwrapRhiTextureView.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collection;

import net.minecraft.class_1044;
import net.minecraft.class_276;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Bridge between Feather's RHI abstractions and Minecraft/Mojang render types.
 */
public final class RhiBridge {
    /**
     * Used by the conversion methods to report null arguments and unsupported or out-of-range
     * input under the name MinecraftRhiBridge.
     */
    private static final FeatherAssert LOGGER = Assertions.forName("MinecraftRhiBridge");

    @Contract("null->fail")
    public static @Nullable RhiTexture toRhiTexture(@UnknownNullability class_1044 texture) {
        // The contract declares that null fails. Past this check the cast below requires every
        // non-null class_1044 to implement RhiTextureProvider at runtime, otherwise it throws
        // ClassCastException.
        if (texture == null) {
            LOGGER.throwIllegalArgument("texture cannot be null");
        }
        return ((RhiTextureProvider) texture).rhiWrapTexture();
    }

    @Contract("null->fail")
    public static @Nullable TextureView2 toRhiTextureView(@UnknownNullability class_1044 texture) {
        // Same pattern as toRhiTexture, but here the instance must implement RhiViewProvider.
        if (texture == null) {
            LOGGER.throwIllegalArgument("texture cannot be null");
        }
        return ((RhiViewProvider) texture).rhiWrapView();
    }

    @Contract("null->fail")
    public static @Nullable RhiTexture unwrapRhiTexture(@UnknownNullability GpuTexture texture) {
        if (texture == null) {
            LOGGER.throwIllegalArgument("texture cannot be null");
        }
        // Unlike the class_1044 conversions, a GpuTexture that does not implement
        // RhiTextureProvider is not an error here: the method returns null, so callers can tell
        // such textures apart.
        if (texture instanceof RhiTextureProvider foreign) {
            return foreign.rhiWrapTexture();
        }

        return null;
    }

    @Contract("null->fail")
    public static @Nullable GpuBuffer2 toRhiBuffer(RenderSystem.@UnknownNullability class_5590 buffer) {
        if (buffer == null) {
            LOGGER.throwIllegalArgument("buffer cannot be null");
        }
        // The instance must implement RhiWrapper at runtime; the detour through Object only
        // changes the static type seen by the cast.
        return ((RhiWrapper) (Object) buffer).rhiWrap();
    }

    @Contract("null->fail")
    public static @Nullable TextureView2 unwrapRhiTextureView(@UnknownNullability GpuTextureView textureView) {
        if (textureView == null) {
            LOGGER.throwIllegalArgument("texture view cannot be null");
        }

        // A view without RhiViewProvider yields null rather than failing, and toRhiColorView and
        // toRhiDepthView pass that null straight through.
        if (textureView instanceof RhiViewProvider foreign) {
            return foreign.rhiWrapView();
        }

        return null;
    }

    @Contract("null->fail")
    public static @Nullable GpuBuffer2 unwrapRhiBuffer(@UnknownNullability GpuBuffer buffer) {
        if (buffer == null) {
            LOGGER.throwIllegalArgument("buffer cannot be null");
        }

        // There is no instanceof guard, so a GpuBuffer that does not implement RhiWrapper throws
        // ClassCastException instead of returning null. The same holds when this method is reached
        // through toRhiBufferView.
        return ((RhiWrapper) buffer).rhiWrap();
    }

    @Contract("null->null")
    public static @Nullable BufferView toRhiBufferView(@UnknownNullability GpuBufferSlice slice) {
        // Null is mapped to null here rather than failed, as the null->null contract states.
        if (slice == null) {
            return null;
        }

        var buffer = unwrapRhiBuffer(slice.buffer());
        if (buffer == null) {
            return null;
        }

        // The RHI view covers the same byte range as the Mojang slice; for example, offset 256 and
        // length 64 becomes buffer.slice(256, 64).
        return buffer.slice(slice.offset(), slice.length());
    }

    @Contract("null->fail")
    public static GpuTexture wrapRhiTexture(@UnknownNullability RhiTexture texture) {
        // Order matters here. Because instanceof is false for null, a null texture skips the
        // backend checks, is kept out of the headless branch by its explicit non-null test, and
        // only then reaches the null check.
        if (texture instanceof GlRhiTexture glTexture) {
            return new ExternalGlTexture(glTexture);
        }

        if (texture instanceof VulkanImage2 vkTexture) {
            return TextureAliasCache.toGpuTexture(vkTexture);
        }

        // Any other non-null RHI texture becomes a new texture from HeadlessTextures, built from
        // its name and descriptor format, but only while wish rendering is inactive. Otherwise it
        // falls through to the illegal-state report.
        if (texture != null && !VulkanModIntegration.isWishRenderingActive()) {
            return HeadlessTextures.createTexture(
                texture.getName(),
                texture.getDescriptor().getFormat()
            );
        }

        if (texture == null) {
            LOGGER.throwIllegalArgument("texture cannot be null");
        }

        LOGGER.throwIllegalState("Cannot wrap RHI texture {} as a GpuTexture", texture.getClass().getSimpleName());
        return null;
    }

    @Contract("null->fail")
    public static GpuTextureView wrapRhiTextureView(@UnknownNullability TextureView2 texture) {
        // Mirrors wrapRhiTexture: TextureView4 and TextureView3 get backend-specific wrappers, and
        // null falls through both instanceof tests to the headless check and then the argument
        // check.
        if (texture instanceof TextureView4 glTextureView) {
            return new TextureViewWrapper(glTextureView);
        }

        if (texture instanceof TextureView3 vkTextureView) {
            return TextureAliasCache.getView(vkTextureView);
        }

        if (texture != null && !VulkanModIntegration.isWishRenderingActive()) {
            // The headless view is built from the view's name and format info, and only while wish
            // rendering is inactive.
            return HeadlessTextures.createTextureView(
                texture.getName(),
                texture.getFormatInfo()
            );
        }

        if (texture == null) {
            LOGGER.throwIllegalArgument("texture cannot be null");
        }

        LOGGER.throwIllegalState("Cannot wrap RHI texture view {} as a GpuTextureView", texture.getClass().getSimpleName());
        return null;
    }

    @Contract("null->fail")
    public static GpuBuffer wrapRhiBuffer(@UnknownNullability GpuBuffer2 buffer) {
        // GlRhiBuffer is the only buffer class handled and there is no headless branch, so every
        // other non-null buffer reaches the illegal-state report.
        if (buffer instanceof GlRhiBuffer glBuffer) {
            return new WrappedRhiTexture(glBuffer);
        }

        if (buffer == null) {
            LOGGER.throwIllegalArgument("buffer cannot be null");
        }

        LOGGER.throwIllegalState("Cannot wrap RHI buffer {} as a GpuBuffer", buffer.getClass().getSimpleName());
        return null;
    }

    /**
     * Returns the RHI framebuffer wrapping the given Minecraft render target.
     */
    @Contract("null->fail")
    public static @Nullable Framebuffer2 toRhiRenderTarget(@UnknownNullability class_276 target) {
        if (target == null) {
            LOGGER.throwIllegalArgument("target cannot be null");
        }

        // The target must implement WrapperHolder at runtime; its rhiWrap result is returned as
        // is.
        return ((WrapperHolder) target).rhiWrap();
    }

    @Contract("null->fail")
    public static @Nullable TextureView2 toRhiColorView(@UnknownNullability class_276 target) {
        if (target == null) {
            LOGGER.throwIllegalArgument("target cannot be null");
        }

        // method_71639 supplies the GpuTextureView to unwrap, so a view without RhiViewProvider
        // gives null here.
        return unwrapRhiTextureView(target.method_71639());
    }

    @Contract("null->fail")
    public static @Nullable TextureView2 toRhiDepthView(@UnknownNullability class_276 target) {
        if (target == null) {
            LOGGER.throwIllegalArgument("target cannot be null");
        }

        // Same as toRhiColorView, but the view comes from method_71640.
        return unwrapRhiTextureView(target.method_71640());
    }

    @Contract("null->fail")
    public static GpuBufferSlice toGpuBufferSlice(@UnknownNullability BufferView view) {
        if (view == null) {
            LOGGER.throwIllegalArgument("view cannot be null");
        }

        // A disposed view is reported before its offset and size are read.
        if (!view.isAlive()) {
            LOGGER.fail("cannot create slice from disposed buffer view");
        }

        var offset = view.getOffset();
        // Offset and size are range-checked before the (int) casts below. For a long, an offset of
        // 3,000,000,000 would otherwise become -1,294,967,296.
        if (offset > Integer.MAX_VALUE) {
            LOGGER.throwIllegalState("offset {} exceeds int range for GpuBufferSlice", offset);
        }

        var size = view.getSize();
        if (size > Integer.MAX_VALUE) {
            LOGGER.fail("size {} exceeds int range for GpuBufferSlice", size);
        }

        // The backing buffer goes through wrapRhiBuffer, so only views over a GlRhiBuffer can be
        // converted.
        return new GpuBufferSlice(wrapRhiBuffer(view.getBuffer()), (int) offset, (int) size);
    }

    /** Convert RHI buffer usage flags to Mojang buffer usage bits. */
    public static int toBufferUsageFlags(Collection<BufferUsage> flags) {
        var mojangFlags = 0;

        // Each flag ORs its bit into the result. Duplicates are harmless, an empty collection
        // gives 0, and any constant without a case adds nothing; for example, {VERTEX, INDEX,
        // TRANSFER_DST} gives 32 | 64 | 8 = 104.
        for (var flag : flags) {
            mojangFlags |= switch (flag) {
                case TRANSFER_SRC -> 16;
                case TRANSFER_DST -> 8;
                case UNIFORM_TEXEL_BUFFER -> 256;
                case UNIFORM_BUFFER -> 128;
                case INDEX -> 64;
                case VERTEX -> 32;
                default -> 0;
            };
        }

        return mojangFlags;
    }

    public static int toTextureUsageFlags(Collection<TextureUsage> flags) {
        var mojangFlags = 0;

        // Same OR scheme for textures; for example, {SHADER_RESOURCE, RENDER_TARGET} gives 4 | 8 =
        // 12.
        for (var flag : flags) {
            mojangFlags |= switch (flag) {
                case TRANSFER_SRC -> 2;
                case TRANSFER_DST -> 1;
                case SHADER_RESOURCE -> 4;
                case RENDER_TARGET -> 8;
                case CUBE_COMPATIBLE -> 16;
                default -> 0;
            };
        }

        return mojangFlags;
    }

    public static boolean isFormatSupported(
        TextureFormat2 format,
        RenderBackend2 backend
    ) {
        // False only for the pair RGBA8_FROM_BGRA on VULKAN. Every other format passes on VULKAN,
        // and every format passes on any other backend.
        return format != TextureFormat2.RGBA8_FROM_BGRA || backend != RenderBackend2.VULKAN;
    }

    /** Convert a Mojang format to RHI. */
    public static TextureFormat2 toRhiFormat(TextureFormat format) {
        // Inverse of toTextureFormat over the three shared formats, so RGBA8, RED8 and DEPTH32
        // survive a round trip; anything else throws.
        return switch (format) {
            case RGBA8 -> TextureFormat2.RGBA8_UNORM;
            case RED8 -> TextureFormat2.R8_UNORM;
            case DEPTH32 -> TextureFormat2.DEPTH32;
            default -> throw new UnsupportedOperationException("Texture format not supported: " + format);
        };
    }

    /** Convert an RHI format to Mojang. */
    public static TextureFormat toTextureFormat(TextureFormat2 format) {
        return switch (format) {
            case R8_UNORM -> TextureFormat.RED8;
            case RGBA8_UNORM -> TextureFormat.RGBA8;
            case DEPTH32 -> TextureFormat.DEPTH32;
            default -> throw new UnsupportedOperationException("Texture format not supported: " + format);
        };
    }

    /** Convert Mojang buffer usage flags to RHI memory type. */
    public static MemoryType toMemoryType(int usage) {
        // Only bits 0 and 1 are inspected, and read takes precedence over write. Usage 1 or 3
        // gives CPU_VISIBLE_READ_WRITE, 2 gives CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY, and 0 or a
        // value such as 16 gives GPU_ONLY.
        var mapRead = (usage & (1 << 0)) != 0;
        var mapWrite = (usage & (1 << 1)) != 0;

        if (!mapRead && !mapWrite) {
            return MemoryType.GPU_ONLY;
        }

        return mapRead ? MemoryType.CPU_VISIBLE_READ_WRITE : MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY;
    }

    /** Convert a Mojang index type to RHI. */
    public static IndexType toIndexType(VertexFormat.class_5595 indexType) {
        // Only field_27372 and field_27373 are mapped; any other constant throws.
        return switch (indexType) {
            case field_27372 -> IndexType.UINT16;
            case field_27373 -> IndexType.UINT32;
            default -> throw new UnsupportedOperationException("Index type not supported: " + indexType);
        };
    }

    /** Convert a Mojang primitive topology to RHI. */
    public static PrimitiveType toPrimitiveType(VertexFormat.class_5596 primitiveTopology) {
        // Covers the same eight pairs as toVertexTopology, so converting either way and back
        // returns the starting value for those eight.
        return switch (primitiveTopology) {
            case field_27377 -> PrimitiveType.LINES;
            case field_29344 -> PrimitiveType.DEBUG_LINES;
            case field_29345 -> PrimitiveType.LINE_STRIP;
            case field_63316 -> PrimitiveType.POINTS;
            case field_27379 -> PrimitiveType.TRIANGLES;
            case field_27380 -> PrimitiveType.TRIANGLE_STRIP;
            case field_27381 -> PrimitiveType.TRIANGLE_FAN;
            case field_27382 -> PrimitiveType.QUADS;
            default -> throw new UnsupportedOperationException("Primitive topology not supported: " + primitiveTopology);
        };
    }

    /** Convert an RHI primitive type to Mojang. */
    public static VertexFormat.class_5596 toVertexTopology(PrimitiveType primitiveType) {
        return switch (primitiveType) {
            case POINTS -> VertexFormat.class_5596.field_63316;
            case LINES -> VertexFormat.class_5596.field_27377;
            case DEBUG_LINES -> VertexFormat.class_5596.field_29344;
            case LINE_STRIP -> VertexFormat.class_5596.field_29345;
            case TRIANGLES -> VertexFormat.class_5596.field_27379;
            case TRIANGLE_STRIP -> VertexFormat.class_5596.field_27380;
            case TRIANGLE_FAN -> VertexFormat.class_5596.field_27381;
            case QUADS -> VertexFormat.class_5596.field_27382;
            default -> throw new UnsupportedOperationException("Primitive type not supported: " + primitiveType);
        };
    }
}
