/*
 * A 2D texture wrapper with fixed width and height, built only through static factories. create
 * allocates storage through the bridge's texture backend, and createWithData also uploads the
 * whole image. createLegacy allocates with direct GL11 calls while saving and restoring the
 * texture binding.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

public final class GlTexture2D extends GlTexture {

    public final int width;
    public final int height;

    private GlTexture2D(SamplerDescriptor spec, int id, int width, int height) {
        super(spec, TextureTarget2.TEXTURE_2D, id);
        this.width = width;
        this.height = height;
    }

    private GlTexture2D(SamplerDescriptor spec, TextureTarget2 target, int id, boolean owned, int width, int height) {
        super(spec, target, id, owned);
        this.width = width;
        this.height = height;
    }

    public static GlTexture2D create(
            RenderStateListener context,
            SamplerDescriptor spec,
            int width,
            int height,
            int internalFormat
    ) {
        final TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
        final int textureId = backend.createTexture(TextureTarget2.TEXTURE_2D.getTarget());
        GlTexture2D texture = new GlTexture2D(spec, textureId, width, height);
        GlInternalFormat format = GlInternalFormat.fromGlEnum(internalFormat);
        // The base format and pixel type come from GlInternalFormat, so the caller passes only the
        // internal format. The texture object, with its spec already applied, exists before
        // storage is allocated.
        backend.storeImage2D(context, texture.getId(), 1, internalFormat, width, height, TextureBackend.getBaseFormat(format), TextureBackend.getPixelType(format));

        return texture;
    }

    @Deprecated
    public static GlTexture2D createLegacy(StateManager context, SamplerDescriptor spec, int width, int height, int internalFormat) {
        int textureId = GL11.glGenTextures();
        // The texture is bound for glTexImage2D. This record pairs with the restore after the
        // wrapper is constructed.
        DefaultStateManager.DEFAULT_INSTANCE.recordTextureBinding(GL11.GL_TEXTURE_2D);
        GlStateUtil.bindTexture(GL11.GL_TEXTURE_2D, textureId);
        // A null buffer allocates level 0 without uploading anything. internalFormat is also
        // passed as the pixel format, with an unsigned-byte type.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, internalFormat, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);

        GlTexture2D texture = new GlTexture2D(spec, TextureTarget2.TEXTURE_2D, textureId, true, width, height);
        DefaultStateManager.DEFAULT_INSTANCE.restoreTextureBinding();
        return texture;
    }

    public static GlTexture2D createWithData(
            RenderStateListener context, int width, int height,
            int internalFormat, int format, int type,
            ByteBuffer buffer, SamplerDescriptor spec
    ) {
        // Storage comes from create; the buffer is then uploaded over the full width and height,
        // with the three arguments before them set to zero. buffer must hold width × height pixels
        // in format and type; a 16×16 RGBA unsigned-byte image needs 1024 bytes.
        GlTexture2D texture = GlTexture2D.create(context, spec, width, height, internalFormat);
        GlCompatBridge.getInstance().getTextureBackend().uploadImage2D(
                context,
                texture.getId(),
                0,
                0,
                0,
                width,
                height,
                format,
                type,
                buffer
        );
        return texture;
    }
}
