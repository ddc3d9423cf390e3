/*
 * Gathers the settings for an AtlasSprite that wraps an existing TextureHandle, then registers it
 * under an identifier. The constructor validates the name and size, and each setter returns the
 * builder so calls can be chained. register() resolves the location, unregisters and closes any
 * texture already managed there, and then builds and registers the new sprite. All of that runs
 * inside ErrorGuard.getWithGlErrorCheck, labelled with the builder's name.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.textures.TextureFormat;

import java.util.Locale;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public class TextureImportBuilder {
    private static final Logger2 LOGGER = FeatherLoggerFactory.assertThat("FTextureImportBuilder");

    private final String name;
    private final TextureHandle manager;
    private final int width;
    private final int height;
    private int depthOrLayers;
    private int mipLevels;
    /**
     * With the default false, the sprite is built without owning the handle's GL texture.
     */
    private boolean ownsGl = false;

    @Nullable
    private class_2960 location;
    private TextureFormat format = TextureFormat.RGBA8;
    /**
     * The default usage is 4; setUsageDefault switches it to 12, and setUsage stores any bitfield
     * without checking it.
     */
    private int usage = 4;

    TextureImportBuilder(String name, TextureHandle manager, int width, int height, int depthOrLayers, int mipLevels) {
        // A null or empty name, or a non-positive width or height, is sent to the logger's throw
        // helpers before any field is set.
        if (name == null || name.isEmpty()) {
            LOGGER.throwIllegalArgument("name cannot be null or empty");
        }

        if (width <= 0 || height <= 0) {
            LOGGER.throwIllegalArgumentFormat("invalid dimensions: {}x{}", width, height);
        }

        this.name = name;
        this.manager = manager;
        this.width = width;
        this.height = height;
        // The constructor stores depthOrLayers and mipLevels without the >= 1 check that their
        // setters apply.
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
    }

    /// Sets whether the registered texture owns its GL resource.
    /// Defaults to `false`
    public TextureImportBuilder setOwnsGl(boolean ownsGl) {
        this.ownsGl = ownsGl;
        return this;
    }

    public TextureImportBuilder setMipLevels(int mipLevels) {
        if (mipLevels < 1) {
            LOGGER.throwIllegalArgumentInt("mipLevels must be >= 1, got: {}", mipLevels);
        }

        this.mipLevels = mipLevels;
        return this;
    }

    /// @param depthOrLayers Depth or layer count, must be >= 1.
    public TextureImportBuilder setDepthOrLayers(int depthOrLayers) {
        if (depthOrLayers < 1) {
            LOGGER.throwIllegalArgumentInt("depthOrLayers must be >= 1, got: {}", depthOrLayers);
        }

        this.depthOrLayers = depthOrLayers;
        return this;
    }

    /// @param location A custom Identifier, must not be null.
    public TextureImportBuilder setLocation(class_2960 location) {
        if (location == null) {
            LOGGER.throwIllegalArgument("location cannot be null");
        }

        this.location = location;
        return this;
    }

    /// @param format The texture format, must not be null.
    TextureImportBuilder setFormat(TextureFormat format) {
        if (format == null) {
            LOGGER.throwIllegalArgument("format cannot be null");
        }

        this.format = format;
        return this;
    }

    /// @param usage A bitfield of the available GL Texture Usages.
    TextureImportBuilder setUsage(int usage) {
        this.usage = usage;
        return this;
    }

    public TextureImportBuilder setUsageDefault() {
        this.usage = 12;
        return this;
    }

    /// Registers the texture at its location, replacing and closing any texture already registered there.
    ///
    /// @return the registered texture
    public AtlasSprite register() {
        // The location is resolved before the guarded block; with no custom location, a name such
        // as "Minimap" becomes "managed/minimap".
        final var location = resolveLocation();
        return ErrorGuard.getWithGlErrorCheck(() -> {
            AtlasSprite existing = TextureRegistry.getManagedTexture(location);
            if (existing != null) {
                // Closing a texture that owns its GL resource deletes that resource, so warn loudly.
                if (existing.isOwned()) {
                    FeatherLogging.devConsole
                            .logFormattedError("FTextureImportBuilder",
                                    "DANGER: Replacing texture at {} which owns its GL resource! " +
                                            "Old GL texture {} will be deleted. This may corrupt other systems. " +
                                            "Call unregister() first to prevent this.",
                                    location,
                                    existing.isValid() ? existing.getTextureId() : "<deallocated>");
                } else if (DebugConfig.isDevelopmentModeEnabled()) {
                    FeatherLogging.devConsole
                            .logFormattedWarn("FTextureImportBuilder",
                                    "Replacing existing texture at {}: old glId={}, new glId={}",
                                    location,
                                    existing.isValid() ? existing.getTextureId() : "<deallocated>",
                                    manager);
                }
                // The old texture is unregistered and then closed before the new sprite is built,
                // so its location is empty when the new sprite registers.
                existing.unregister();
                existing.close();
            }

            AtlasSprite sprite = new AtlasSprite(location, manager, ownsGl, format, width, height, depthOrLayers, mipLevels, usage);
            // If registering the new sprite fails, that sprite is closed and the exception is
            // rethrown; the texture it was replacing has already been closed.
            try {
                sprite.register();
            } catch (Exception e) {
                sprite.close();
                throw e;
            }
            return sprite;
        }, "FManagedTexture registration: " + name);
    }

    public class_2960 registerAndGetLocation() {
        return register().getLocation();
    }

    private class_2960 resolveLocation() {
        // Lowercasing with Locale.ROOT keeps the default identifier the same whatever the system
        // locale is.
        return this.location != null ? this.location : Identifiers.of("managed/" + this.name.toLowerCase(java.util.Locale.ROOT));
    }

    public TextureHandle getManager() {
        return manager;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
