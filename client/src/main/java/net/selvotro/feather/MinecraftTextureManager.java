package net.selvotro.feather;

import com.mojang.blaze3d.textures.TextureFormat;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Utilities for importing textures into Minecraft's texture manager and looking up registered ones.
 */
public final class MinecraftTextureManager {

    private static final FeatherAssert logger = Assertions.forName("FMinecraftTextureManager");

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private MinecraftTextureManager() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Creates an import builder for the given texture view.
     *
     * @param name        the texture's name
     * @param textureView the view to import
     * @return a builder for configuring the texture.
     */
    public static TextureImportBuilder createTexture(
        @UnknownNullability String name,
        @UnknownNullability TextureView2 textureView) {
        if (name == null || name.isEmpty()) {
            logger.fail("name cannot be null or empty");
        }
        if (textureView == null) {
            logger.fail("view cannot be null");
        }
        // An unusable view only logs a warning; the builder is still created and returned.
        if (!textureView.isUsable()) {
            logger.warn("cannot import invalid RhiTextureView: {}", textureView.getTexture().getName());
        }
        return new TextureImportBuilder(name, textureView);
    }

    /**
     * Removes a registered texture from Minecraft's TextureManager.
     */
    public static void releaseTexture(class_2960 mcId) {
        // A null id is a no-op.
        if (mcId == null) return;
        // Only ManagedTexture entries are released; any other class_1044 under this id is left
        // registered.
        ManagedTexture mt = findTexture(mcId);
        if (mt != null) {
            // The texture is removed from the manager first. It is closed here only when
            // isOwnsResource() is false.
            mt.unregister();
            if (!mt.isOwnsResource()) {
                mt.close();
            }
        }
    }

    /**
     * @return true if a class_1044 is currently registered under mcId.
     */
    public static boolean hasTexture(class_2960 mcId) {
        if (mcId == null) return false;
        // Counts any class_1044 under the id. findTexture, by contrast, yields null for entries
        // that are not ManagedTexture.
        var texMng = (TextureManagerAccessor) class_310.method_1551().method_1531();
        return texMng.getByPath().get(mcId) != null;
    }

    /**
     * Returns the registered {@link ManagedTexture}, or {@code null} if absent.
     */
    @Nullable
    public static ManagedTexture findTexture(class_2960 mcId) {
        if (mcId == null) return null;
        var texMng = (TextureManagerAccessor) class_310.method_1551().method_1531();
        var t = texMng.getByPath().get(mcId);
        // An entry of another type reads as absent.
        return t instanceof ManagedTexture mt ? mt : null;
    }

    /**
     * Returns the texture registered under the given location, or {@code null} if absent.
     */
    @Nullable
    public static net.minecraft.class_1044 getTexture(class_2960 id) {
        if (id == null) return null;
        var texMng = (TextureManagerAccessor) class_310.method_1551().method_1531();
        return texMng.getByPath().get(id);
    }

    /**
     * Maps a {@link GlInternalFormat} to the nearest Minecraft {@link TextureFormat}.
     */
    public static TextureFormat toTextureFormat(GlInternalFormat fmt) {
        // Only RGBA8, R8 and DEPTH32 map. Every other constant throws IllegalArgumentException,
        // with the reason in the message. The switch expression has no default, so a new
        // GlInternalFormat constant will not compile until it gets a case here.
        return switch (fmt) {
            case RGBA8 -> TextureFormat.RGBA8;
            case R8 -> TextureFormat.RED8;
            case DEPTH32 -> TextureFormat.DEPTH32;
            case DEPTH16, DEPTH24 -> throw new IllegalArgumentException(
                "Cannot import texture with format " + fmt + " to Minecraft: pixel size mismatch (use DEPTH32 instead)");
            case DEPTH32F ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + fmt + " to Minecraft: float depth not supported (use DEPTH32 instead)");
            case DEPTH24_STENCIL8, DEPTH32F_STENCIL8 ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + fmt + " to Minecraft: stencil formats not supported (Minecraft has no depth-stencil TextureFormat)");
            case R16F, RG16F, RGB16F, RGBA16F, R32F, RG32F, RGB32F, RGBA32F ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + fmt + " to Minecraft: float formats not supported (Minecraft only supports RGBA8, RED8, DEPTH32)");
            case RG8, RGB8 ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + fmt + " to Minecraft: no compatible TextureFormat (Minecraft only supports RGBA8, RED8, DEPTH32)");
        };
    }

}
