package net.selvotro.feather;

import com.mojang.blaze3d.textures.TextureFormat;

import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Utility for managing RhiTexture integration with Minecraft's TextureManager.
 *
 * <p>MinecraftTextureManager provides the bridge between Feather's Texture API
 * and Minecraft's TextureManager system.
 */
public final class MinecraftTextureManager {

    private static final NamedPreconditions logger = Assertions.assertThat("FMinecraftTextureManager");

    private MinecraftTextureManager() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Initiates import of a RhiTexture into Minecraft's TextureManager.
     * Returns a TextureImportBuilder for fluent configuration.
     *
     * @param location name of the texture
     * @param texture RhiTexture to import (must not be null)
     * @return TextureImportBuilder for fluent configuration
     * @throws IllegalArgumentException if texture is invalid or its format is not supported by Minecraft
     */
    public static TextureImportBuilder importTexture(String location, Texture texture) {
        // All checks run before the descriptor is read or a builder is created.
        if (texture == null) {
            logger.throwIllegalArgument("texture cannot be null");
        }

        if (!texture.isValid()) {
            logger.throwIllegalArgument("cannot import invalid RhiTexture: {}", texture.getName());
        }

        // Must be a GlRhiTexture because ExternalGlTexture later reads the GL id from one.
        if (!(texture instanceof GlRhiTexture)) {
            logger.throwIllegalArgument("texture must be GlRhiTexture, got: {}", texture.getClass().getName());
        }

        RhiTextureDesc desc = texture.getDesc();
        // Layer count is the array size for arrays, the depth for 3D textures, and otherwise 1.
        // For example, a 2D array of 6 layers gives 6 and a plain 2D texture gives 1.
        int depth = desc.isArray() ? desc.getArraySize() : desc.is3D() ? desc.getDepth() : 1;

        TextureImportBuilder builder = new TextureImportBuilder(
            location,
            texture,
            desc.getWidth(),
            desc.getHeight(),
            depth,
            desc.getNumMips()
        );
        // Map the RhiTexture format to a Minecraft-compatible format
        builder.setFormat(toTextureFormat(desc.getFormat()));
        return builder;
    }

    /**
     * Only unregisters. The ManagedTexture is not closed, and a texture at location that is not a
     * ManagedTexture is left in place.
     */
    public static void release(class_2960 location) {
        if (location == null) {
            return;
        }
        ManagedTexture managed = getManagedTexture(location);
        if (managed != null) {
            managed.unregister();
        }
    }

    /**
     * Check if a texture is already imported into Minecraft
     *
     * @param location Texture location to check
     * @return true if texture is registered in Minecraft TextureManager
     */
    public static boolean hasTexture(class_2960 location) {
        if (location == null) {
            return false;
        }
        // Unlike ManagedTexture.isRegistered, there is no null check on the client or its
        // method_1531(). Call this only once both exist. The cast assumes the
        // TextureManagerAccessor mixin is applied.
        class_1060 textureManager = class_310.method_1551().method_1531();
        net.selvotro.feather.mixin.core.TextureManagerAccessor accessor =
            (net.selvotro.feather.mixin.core.TextureManagerAccessor) textureManager;
        // True for any texture at location, including vanilla ones not imported through this
        // class.
        return accessor.getByPath().get(location) != null;
    }

    /**
     * Retrieve the ManagedTexture for a location if it was imported by this system
     *
     * @param location Texture location
     * @return ManagedTexture or null if not found or not a ManagedTexture
     */
    public static @Nullable ManagedTexture getManagedTexture(class_2960 location) {
        if (location == null) {
            return null;
        }
        class_1060 textureManager = class_310.method_1551().method_1531();
        net.selvotro.feather.mixin.core.TextureManagerAccessor accessor =
            (net.selvotro.feather.mixin.core.TextureManagerAccessor) textureManager;
        class_1044 texture = accessor.getByPath().get(location);

        // A vanilla or other non-ManagedTexture entry at location gives null, the same as an
        // absent one.
        if (texture instanceof ManagedTexture) {
            return (ManagedTexture) texture;
        }

        return null;
    }

    /**
     * Retrieve any AbstractTexture for a location (ManagedTexture or vanilla texture)
     *
     * @param location Texture location
     * @return AbstractTexture or null if not found
     */
    public static @Nullable class_1044 getTexture(class_2960 location) {
        if (location == null) {
            return null;
        }
        class_1060 textureManager = class_310.method_1551().method_1531();
        net.selvotro.feather.mixin.core.TextureManagerAccessor accessor =
            (net.selvotro.feather.mixin.core.TextureManagerAccessor) textureManager;
        return accessor.getByPath().get(location);
    }

    /**
     * Convert InternalFormat to Minecraft TextureFormat.
     *
     * @throws IllegalArgumentException if format is not supported by Minecraft
     */
    private static TextureFormat toTextureFormat(InternalFormat internalFormat) {
        // Only RGBA8, R8 and DEPTH32 map to a format. Every other listed format throws
        // IllegalArgumentException with the reason.
        return switch (internalFormat) {
            case RGBA8 -> TextureFormat.RGBA8;
            case R8 -> TextureFormat.RED8;
            case DEPTH32 -> TextureFormat.DEPTH32;
            // Unsupported formats
            case RGB8, RG8 ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + internalFormat +
                    " to Minecraft: no compatible TextureFormat (Minecraft only supports RGBA8, RED8, DEPTH32)"
                );
            case DEPTH16, DEPTH24 ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + internalFormat +
                    " to Minecraft: pixel size mismatch (use DEPTH32 instead)"
                );
            case DEPTH32F ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + internalFormat +
                    " to Minecraft: float depth not supported (use DEPTH32 instead)"
                );
            case DEPTH24_STENCIL8, DEPTH32F_STENCIL8 ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + internalFormat +
                    " to Minecraft: stencil formats not supported (Minecraft has no depth-stencil TextureFormat)"
                );
            case R16F, RG16F, RGB16F, RGBA16F, R32F, RG32F, RGB32F, RGBA32F ->
                throw new IllegalArgumentException(
                    "Cannot import texture with format " + internalFormat +
                    " to Minecraft: float formats not supported (Minecraft only supports RGBA8, RED8, DEPTH32)"
                );
            // Constants not listed above throw MatchException, not IllegalArgumentException.
            default -> throw new MatchException(null, null);
        };
    }
}
