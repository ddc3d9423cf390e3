package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;

import net.minecraft.class_10868;

/**
 * A GL texture wrapping the OpenGL texture of an existing RhiTexture.
 */
public class ExternalGlTexture extends class_10868 {
    private static final NamedPreconditions logger = Assertions.assertThat("FExternalGlTexture");

    private final Texture rhiTexture;
    @Getter
    private final boolean owned;
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public ExternalGlTexture(
        @GpuTexture.class_12115 int usage,
        String label,
        TextureFormat format,
        int width,
        int height,
        int depthOrLayers,
        int mipLevelCount,
        Texture rhiTexture,
        boolean owned
    ) {
        // The GL id is read from rhiTexture inside the super call, so a null or non-GlRhiTexture
        // argument fails before any field is set.
        super(
            usage,
            label,
            format,
            width,
            height,
            depthOrLayers,
            mipLevelCount,
            getGlTextureId(rhiTexture)
        );
        this.rhiTexture = rhiTexture;
        this.owned = owned;
    }

    /**
     * Closes this texture once: marks it as closed, deletes its framebuffers and,
     * if owned, closes the underlying RhiTexture.
     */
    @Override
    public void close() {
        // Both this and ManagedTexture.close may call here. Only the first call frees anything.
        if (!closed.compareAndSet(false, true)) {
            return;
        }

        field_57883 = true;

        // super.close() is never called. Framebuffers are freed here, and rhiTexture is left open
        // when not owned.
        freeFramebuffers();

        if (owned) {
            rhiTexture.close();
        }
    }

    /**
     * Deletes all framebuffers associated with this texture, read through the mixin accessor.
     */
    private void freeFramebuffers() {
        // Relies on the GlTextureAccessor mixin being applied to class_10868. Without it,
        // framebuffers are not freed and only a warning is logged.
        if (!(this instanceof net.selvotro.feather.mixin.core.GlTextureAccessor accessor)) {
            DevLog.DEFAULT.warn("FExternalGlTexture", "Cannot cleanup FBOs - mixin not applied! FBOs may leak for texture: {}",
                field_57882);
            return;
        }

        int firstFboId = accessor.getFirstFboId();
        // Ids of 0 or less are treated as unset and skipped.
        if (firstFboId > 0) {
            GlStateManager._glDeleteFramebuffers(firstFboId);
        }

        Int2IntMap fbCache = accessor.getFboCache();
        if (fbCache != null) {
            for (int fboId : fbCache.values()) {
                if (fboId > 0) {
                    GlStateManager._glDeleteFramebuffers(fboId);
                }
            }
            // Cleared so that a later pass cannot delete the same ids again.
            fbCache.clear();
        }
    }

    /**
     * Extracts the OpenGL texture ID from a RhiTexture.
     *
     * @param texture The RhiTexture (must be a GlRhiTexture)
     * @return The OpenGL texture ID
     */
    private static int getGlTextureId(Texture texture) {
        // Must be static because it runs inside the super(...) argument list, before this object
        // exists.
        logger.checkNotNull(texture, "rhiTexture");
        GlRhiTexture glTexture = logger.checkInstance(texture, GlRhiTexture.class, "rhiTexture");
        if (glTexture == null) {
            throw new IllegalArgumentException("RhiTexture must be of type GlRhiTexture");
        }
        return glTexture.getId();
    }
}
