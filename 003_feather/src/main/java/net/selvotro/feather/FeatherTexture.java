/*
 * Wraps a GPU texture that is created at construction, registered in the game's texture manager
 * under its location, and filled from CPU pixel data through raw GL calls. The constructor creates
 * the device texture and a view of it, passes 9728 for both filters, then registers the object.
 * upload binds the texture by getGlId, sets pixel-store parameters from the descriptor and data
 * formats, replaces level 0 at the descriptor's size, and restores the recorded texture state.
 * TextureDescriptor fixes size and internal format, PixelData carries one source plus GL format
 * and type, and registration is read and cleared through the manager's path map.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Locale;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.minecraft.class_1044;
import net.minecraft.class_10868;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.commons.lang3.NotImplementedException;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class FeatherTexture extends class_1044 {

    private final class_2960 location;
    /**
     * Guards close so super.close runs at most once; isOpen reports its inverse.
     */
    private boolean closed = false;
    /**
     * Target passed to every glTexImage2D call in upload.
     */
    private final int glTarget = 3553;
    private final TextureDescriptor descriptor;

    protected FeatherTexture(class_2960 location, TextureDescriptor descriptor) {
        this.location = location;
        this.descriptor = descriptor;
        // The texture and view exist before register publishes this object, so anything reached
        // through the manager already has field_56974 and field_60597 set.
        this.createGpuTexture(descriptor);
        this.register();
    }

    @Override
    public void close() {
        // A second close returns here, so super.close is not repeated.
        if (this.closed) return;
        this.closed = true;
        super.close();
    }

    private void createGpuTexture(TextureDescriptor descriptor) {
        // Sizes the device texture from the descriptor and names it with the location string; an
        // unsupported descriptor format throws from toTextureFormat before anything is created.
        this.field_56974 = RenderSystem.getDevice().createTexture(this.location::toString, 4, this.toTextureFormat(descriptor), descriptor.width, descriptor.height, 1, 1);
        this.setFilters(9728, 9728);
        // The view is built from field_56974 after the filters are set, and method_71659 returns
        // it.
        this.field_60597 = RenderSystem.getDevice().createTextureView(this.field_56974);
    }

    public boolean isOpen() {
        return !this.closed;
    }

    @Override
    public GpuTextureView method_71659() {
        return this.field_60597;
    }

    /**
     * Zeroes three pixel-store parameters and sets two more through setPixelStoreAlignment, one
     * from the texture's internal format and one from the data's format. For an RGBA8 descriptor
     * with GL_RGBA data the first gets 1 and the second 4. A format that setPixelStoreAlignment
     * rejects throws before glTexImage2D runs.
     */
    private void setUnpackState(int internalFormat, int format) {
        GL11.glPixelStorei(3314, 0);
        GL11.glPixelStorei(3316, 0);
        GL11.glPixelStorei(3315, 0);
        setPixelStoreAlignment(3333, internalFormat);
        setPixelStoreAlignment(3317, format);
    }

    /**
     * Runs upload through RenderMatrices.runWithErrorCheck, passing context along, and returns
     * that call's int result.
     */
    public int uploadSync(PixelData pixelData, String context) {
        return RenderMatrices.runWithErrorCheck(
                () -> this.upload(pixelData), context
        );
    }

    public void upload(PixelData pixelData) {
        // Pairs with restoreTextureUnit below, which runs even if a call in between throws.
        DefaultStateManager.DEFAULT_INSTANCE.recordTexture2D();
        try {
        // Binding must come first because glTexImage2D writes to whichever texture is bound; the
        // finally block restores the recorded state afterwards.
        GlStateManager._bindTexture(getGlId());

        this.setUnpackState(
                this.descriptor.format.glValue,
                pixelData.format
        );

        // Each branch uploads the full image at level 0 with the descriptor's width and height, so
        // the source must hold at least width × height × getBytesPerPixel(format, pixelType)
        // bytes; a 64×64 GL_RGBA unsigned-byte image needs 16384.
        switch (pixelData.type) {
            case PTR -> GL11.glTexImage2D(
                    this.glTarget,
                    0,
                    this.descriptor.format.glValue,
                    this.descriptor.width,
                    this.descriptor.height,
                    0,
                    pixelData.format,
                    pixelData.pixelType,
                    pixelData.pointer
            );
            case BYTE_BUFFER -> {
                // rewind moves the position to 0 without changing the limit, so a buffer read or
                // written from an offset still uploads from its start.
                pixelData.byteBuffer.rewind();

                GL11.glTexImage2D(
                        this.glTarget,
                        0,
                        this.descriptor.format.glValue,
                        this.descriptor.width,
                        this.descriptor.height,
                        0,
                        pixelData.format,
                        pixelData.pixelType,
                        pixelData.byteBuffer
                );
            }
            case INT_BUFFER -> {
                pixelData.intBuffer.rewind();

                GL11.glTexImage2D(
                        this.glTarget,
                        0,
                        this.descriptor.format.glValue,
                        this.descriptor.width,
                        this.descriptor.height,
                        0,
                        pixelData.format,
                        pixelData.pixelType,
                        pixelData.intBuffer
                );
            }
        }

        // Labels the GL object with the location string after the upload.
        DebugMarkers.setObjectLabel(GL11.GL_TEXTURE, getGlId(), "FTexture: " + this.location.toString());
        } finally {
            DefaultStateManager.DEFAULT_INSTANCE.restoreTextureUnit();
        }
    }


    protected static boolean isRegistered(class_2960 location) {
        // Reads the manager's path map directly; an entry that unregister set to null counts as
        // not registered.
        return ((TextureManagerAccessor) class_310.method_1551().method_1531()).getByPath().get(location) != null;
    }

    protected boolean isSelfRegistered() {
        return isRegistered(location);
    }

    protected void register() {
        class_310.method_1551().method_1531().method_4616(this.location, this);
    }

    protected void unregister() {
        TextureManagerAccessor textureManager = ((TextureManagerAccessor) class_310.method_1551().method_1531());

        // Only clears the entry while it still points to this object, so a different texture
        // registered later at the same location is left in place. The key is kept with a null
        // value rather than removed.
        if (textureManager.getByPath().get(this.location) == this) {
            textureManager.getByPath().put(this.location, null);
        }
    }

    public int getGlId() {
        // The assert only runs with assertions enabled; otherwise a null field_56974 fails with
        // NullPointerException at method_68427.
        assert this.field_56974 != null;
        return ((class_10868) this.field_56974).method_68427();
    }

    private TextureFormat toTextureFormat(TextureDescriptor descriptor) {
        // PixelFormat declares only RGBA8, so no current constant reaches the default branch.
        switch (descriptor.format) {
            case RGBA8 -> {
                return TextureFormat.RGBA8;
            }
            default -> throw new NotImplementedException();
        }
    }

    /**
     * Writes 4 for GL_RGBA and GL_BGRA, and 1 for GL_RGB, GL_RGBA8 and the four single-channel
     * formats; any other value throws a RuntimeException.
     */
    private static void setPixelStoreAlignment(int pname, int format) {
        if (format == GL11.GL_RGBA) {
            GL11.glPixelStorei(pname, 4);
        } else if (format == GL12.GL_BGRA) {
            GL11.glPixelStorei(pname, 4);
        } else if (format == GL11.GL_RGB) {
            GL11.glPixelStorei(pname, 1);
        } else if (format == GL11.GL_RGBA8) {
            GL11.glPixelStorei(pname, 1);
        } else if (format == GL11.GL_RED || format == GL11.GL_BLUE || format == GL11.GL_GREEN || format == GL11.GL_ALPHA) {
            GL11.glPixelStorei(pname, 1);
        } else {
            throw new RuntimeException("[Feather::FeatherTexture] Other formats are currently not supported.");
        }
    }

    public void setFilter(int filter) {
        this.setFilters(filter, filter);
    }

    public void setFilters(int minFilter, int magFilter) {
        // Only GL_NEAREST selects NEAREST; any other value, mipmap modes included, falls to
        // LINEAR.
        this.field_56974.setTextureFilter(
                minFilter == GL11.GL_NEAREST ? FilterMode.NEAREST : FilterMode.LINEAR,
                magFilter == GL11.GL_NEAREST ? FilterMode.NEAREST : FilterMode.LINEAR,
                false);
    }

    public class_2960 getLocation() {
        return location;
    }

    /**
     * Holds the size and internal format used both to create the device texture and for every
     * upload; the values are not checked.
     */
    public static class TextureDescriptor {

        public final int width;
        public final int height;
        public final PixelFormat format;

        public TextureDescriptor(int width, int height, PixelFormat format) {
            this.width = width;
            this.height = height;
            this.format = format;
        }
    }

    public enum PixelFormat {
        RGBA8(GL11.GL_RGBA8);

        final int glValue;

        PixelFormat(int glValue) {
            this.glValue = glValue;
        }

        public int getGlValue() {
            return this.glValue;
        }
    }

    /**
     * Each constructor fills exactly one source and sets type to match, leaving the other two null
     * or 0; upload reads only the source that type selects. format must be one that
     * setPixelStoreAlignment accepts, and format and pixelType go to glTexImage2D unchanged.
     */
    public static class PixelData {
        final BufferType type;
        final int format;
        final int pixelType;
        protected ByteBuffer byteBuffer;
        protected IntBuffer intBuffer;
        protected long pointer;
        public PixelData(ByteBuffer byteBuffer, int format, int pixelType) {
            this.byteBuffer = byteBuffer;
            this.type = BufferType.BYTE_BUFFER;
            this.format = format;
            this.pixelType = pixelType;
        }

        public PixelData(IntBuffer intBuffer, int format, int pixelType) {
            this.intBuffer = intBuffer;
            this.type = BufferType.INT_BUFFER;
            this.format = format;
            this.pixelType = pixelType;
        }

        public PixelData(long ptr, int format, int pixelType) {
            this.pointer = ptr;
            this.type = BufferType.PTR;
            this.format = format;
            this.pixelType = pixelType;
        }

        enum BufferType {
            PTR,
            BYTE_BUFFER,
            INT_BUFFER
        }
    }

    /**
     * Multiplies the component count by the per-component size; an unlisted format or type makes
     * its factor 0, so the result is 0. GL_RGBA with GL_UNSIGNED_BYTE gives 4 × 1 = 4, GL_RGB with
     * GL_FLOAT gives 3 × 4 = 12, and packed types such as GL_UNSIGNED_INT_8_8_8_8 give 0.
     */
    public static int getBytesPerPixel(int format, int type) {
        int components = switch (format) {
            case GL12.GL_BGR, GL11.GL_RGB -> 3;
            case GL11.GL_RGBA, GL12.GL_BGRA -> 4;
            case GL11.GL_LUMINANCE_ALPHA -> 2;
            case GL11.GL_COLOR_INDEX, GL11.GL_STENCIL_INDEX, GL11.GL_DEPTH_COMPONENT, GL11.GL_RED, GL11.GL_GREEN,
                 GL11.GL_BLUE, GL11.GL_ALPHA, GL11.GL_LUMINANCE -> 1;
            default -> 0;
        };

        int bytes = switch (type) {
            case GL11.GL_BYTE, GL11.GL_UNSIGNED_BYTE, GL11.GL_BITMAP -> 1;
            case GL11.GL_SHORT, GL11.GL_UNSIGNED_SHORT -> 2;
            case GL11.GL_INT, GL11.GL_UNSIGNED_INT, GL11.GL_FLOAT -> 4;
            default -> 0;
        };

        return components * bytes;
    }

    protected static class_2960 toLocation(String name) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so the same name
        // always maps to the same location.
        return Identifiers.feather(name.toLowerCase(Locale.ROOT));
    }
}
