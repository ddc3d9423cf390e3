/*
 * A class_1044 texture that creates an RGBA8 GPU texture and view when constructed and registers
 * itself in the client texture manager under its location. upload binds the GL texture, resets
 * pixel-store state, and calls glTexImage2D with a byte buffer, int buffer or raw pointer carried
 * by a TextureUpload. The size and format in TextureSpec are used by both allocation and every
 * upload. unregister clears the manager entry only while it still points at this instance, and the
 * closed flag makes close safe to call more than once.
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
import java.util.OptionalDouble;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.minecraft.class_1044;
import net.minecraft.class_10868;
import net.minecraft.class_12134;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.commons.lang3.NotImplementedException;
import org.lwjgl.opengl.GL11;

@Deprecated
public class FeatherTexture extends class_1044 {
    private final class_2960 location;
    private boolean closed = false;
    private final int glTarget = GL11.GL_TEXTURE_2D;
    private final TextureSpec spec;

    protected FeatherTexture(class_2960 location, TextureSpec spec) {
        this.location = location;
        this.spec = spec;

        // Allocation comes first, so the object handed to the texture manager already has its
        // texture and view.
        allocate(spec);

        register();
    }

    @Override
    public void close() {
        if (closed) return;
        // The flag is set before super.close, so a second call returns at once instead of closing
        // again.
        closed = true;

        super.close();
    } 

    private void allocate(TextureSpec spec) {
        int dimension = 1;
        int mipmapLevels = 1;

        // The texture is created with one layer, one mip level and usage 4, sized from the spec
        // and named after the location.
        this.field_56974 = RenderSystem.getDevice().createTexture(location.toString(),  4, toInternalFormat(spec), this.spec.width, this.spec.height, dimension, mipmapLevels);
        // Both filters start as nearest; setFilter or setFilterModes can change them later.
        setFilterModes(GL11.GL_NEAREST, GL11.GL_NEAREST);
        this.field_60597 = RenderSystem.getDevice().createTextureView(this.field_56974);
    }

    public boolean isOpen() {
        return !closed;
    }

    @Override
    public GpuTextureView method_71659() {
        return field_60597;
    }

    /**
     * Row length and skip offsets are reset to 0 so settings left by earlier GL work do not shift
     * this upload. Pack alignment follows the internal format (GL_RGBA8 gives 1) and unpack
     * alignment follows the upload format (GL_RGBA gives 4).
     */
    private void resetPixelStore(int internalFormat, int format) {
        // Reset PixelStore
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS,  0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS,  0);
        // Row alignment
        setPixelAlignment(GL11.GL_PACK_ALIGNMENT, internalFormat);
        setPixelAlignment(GL11.GL_UNPACK_ALIGNMENT, format);
    }

    public int uploadAsync(TextureUpload upload, String name) {
        // The upload runs right away inside the guard, and the guard's result code is returned,
        // labelled with the given name.
        return ErrorGuard.runWithGlErrorCheck(() -> {
            upload(upload);
        }, name);
    }

    public void upload(TextureUpload upload) {
        // The finally block makes onDisableDepthTest run even when the body throws, for example
        // when setPixelAlignment rejects an upload format.
        NestedStateManager.instance.onEnableDepthTest();
        try {

        // glTexImage2D acts on the texture currently bound to GL_TEXTURE_2D, so the binding must
        // come before the pixel-store setup and the upload.
        GlStateManager._bindTexture(getGlId());


        resetPixelStore(/*internal_format=*/this.spec.format.glValue, /*format=*/upload.format);

        switch (upload.kind) {
            case PTR -> {
                // Each branch redefines mip level 0 at the full spec size. The source must
                // therefore hold width × height × bytesPerPixel bytes; for example, 64×64 GL_RGBA
                // with GL_UNSIGNED_BYTE needs 16384 bytes.
                GL11.glTexImage2D(glTarget, /*level=*/0, this.spec.format.glValue, this.spec.width, this.spec.height, /*border=*/0, upload.format,/*type=*/upload.type, /*data*/upload.pointer); 
            }
            case BYTE_BUFFER -> {
                // Rewinding makes GL read from position 0 even if the buffer was read before.
                upload.byteBuffer.rewind();
                GL11.glTexImage2D(glTarget, /*level=*/0, this.spec.format.glValue, this.spec.width, this.spec.height, /*border=*/0, upload.format, /*type=*/upload.type, upload.byteBuffer);
            }
            case INT_BUFFER -> {
                upload.intBuffer.rewind();
                GL11.glTexImage2D(glTarget, /*level=*/0, this.spec.format.glValue, this.spec.width, this.spec.height, /*border=*/0, upload.format, /*type=*/upload.type, upload.intBuffer);
            }
        }

        // The GL object gets a label made from the location after each upload.
        Profiler.labelObject(
                GlObjectType.TEXTURE, getGlId(),
                "FTexture: " + this.location.toString());


        } finally {
            NestedStateManager.instance.onDisableDepthTest();
        }
    }

    // ============
    // Registration
    // ============


    protected static boolean isRegisteredLocation(class_2960 location) {
        // A location counts as registered only when the accessor's path map holds a non-null value
        // for it.
        return ((TextureManagerAccessor) class_310.method_1551().method_1531())
                .getByPath()
                .get(location) != null;
    }

    protected boolean isRegistered() {
        return isRegisteredLocation(location);
    }

    protected void register() {
        class_310.method_1551().method_1531().method_4616(location, this);
    }

    protected void unregister() {
        final var texManager = ((TextureManagerAccessor) class_310.method_1551().method_1531());
        class_1044 tex = texManager
                .getByPath()
                .get(location);
        // The identity check leaves alone a different texture registered later at the same
        // location. The key is kept with a null value, which isRegisteredLocation reads as
        // unregistered.
        if (tex == this) {
            texManager.getByPath().put(location, null);
        }
    }

    // ========
    // GL
    // ========

    public int getGlId() {
        // The assert only runs when assertions are enabled; otherwise a null field_56974 goes
        // straight to the cast and call.
        assert field_56974 != null;
        return ((class_10868) field_56974).method_68427();
    }


    // ========
    // Utils
    // ========

    private TextureFormat toInternalFormat(TextureSpec spec) {
        switch (spec.format) {
            case RGBA8: {
                return TextureFormat.RGBA8;
            }
            default: {
                throw new NotImplementedException();
            }
        }
    }

    // Sets pixel alignment parameters according to specified upload format.
    private static void setPixelAlignment(int paramName, int format) {
        // Alignment is 4 for GL_RGBA and 32993, and 1 for GL_RGB, GL_RGBA8 and the single-channel
        // formats. Any other format throws before any upload happens.
        if (format == GL11.GL_RGBA) {
            GL11.glPixelStorei(paramName, 4);
        } else if (format == 32993) { // BGRA
            GL11.glPixelStorei(paramName, 4);
        } else if (format == GL11.GL_RGB) {
            GL11.glPixelStorei(paramName, 1);
        } else if (format == GL11.GL_RGBA8) {
            GL11.glPixelStorei(paramName, 1);
        } else if (
                format == GL11.GL_RED ||
                        format == GL11.GL_GREEN ||
                        format == GL11.GL_BLUE ||
                        format == GL11.GL_ALPHA) {
            GL11.glPixelStorei(paramName, 1);
        } else {
            throw new RuntimeException("[Feather::FeatherTexture] Other formats are currently not supported.");
        }
    }

    public void setFilter(int filter) {
        setFilterModes(filter, filter);
    }

    public void setFilterModes(int filterMin, int filterMax) {
        // The first two values of the current sampler are kept, and only the min and mag filters
        // are replaced; any value other than GL_NEAREST maps to LINEAR.
        this.field_63613 = new class_12134(
                this.field_63613.method_75286(),
                this.field_63613.method_75287(),
                filterMin == GL11.GL_NEAREST ? FilterMode.NEAREST : FilterMode.LINEAR,
                filterMax == GL11.GL_NEAREST ? FilterMode.NEAREST : FilterMode.LINEAR,
                1, OptionalDouble.empty());
    }

    public class_2960 getLocation() {
        return location;
    }

    public static int bytesPerPixel(int pixelFormat, int pixelType) {
        // Bytes per component come from the type and the channel count from the format; the result
        // is their product. For example, GL_RGBA with GL_UNSIGNED_BYTE gives 4, and GL_RGB with
        // GL_FLOAT gives 12.
        int byteSize = 0;
        switch (pixelType) {
            case GL11.GL_UNSIGNED_BYTE, GL11.GL_BYTE -> {
                byteSize = 1;
            }
            case GL11.GL_BITMAP -> {
                byteSize = 1;
            }
            case GL11.GL_UNSIGNED_SHORT, GL11.GL_SHORT -> {
                byteSize = 2;
            }
            case GL11.GL_UNSIGNED_INT, GL11.GL_INT, GL11.GL_FLOAT -> {
                byteSize = 4;
            }
            default -> {
            }
        }
        // An unlisted type or format leaves its factor at 0, so the result is 0 rather than an
        // exception.
        int channelCount = 0;
        switch (pixelFormat) {
            case GL11.GL_COLOR_INDEX, GL11.GL_STENCIL_INDEX, GL11.GL_DEPTH_COMPONENT, GL11.GL_RED, GL11.GL_GREEN, GL11.GL_BLUE, GL11.GL_ALPHA, GL11.GL_LUMINANCE -> {
                channelCount = 1;
            }
            case GL11.GL_LUMINANCE_ALPHA -> {
                channelCount = 2;
            }
            case GL11.GL_RGB, 32992 -> { // 32992 = BGR
                channelCount = 3;
            }
            case GL11.GL_RGBA, 32993 -> { // 32993 = BGRA
                channelCount = 4;
            }
            default -> {
            }
        }
        return channelCount * byteSize;
    }

    // ========
    // Texture upload
    // ========

    public static class TextureUpload {
        /**
         * Each constructor fills exactly one source field and sets kind to match; upload reads
         * only the field that kind names.
         */
        final UploadKind kind;
        final int format;
        final int type;

        protected ByteBuffer byteBuffer;
        protected IntBuffer intBuffer;
        protected long pointer;

        public TextureUpload(ByteBuffer buffer, int format, int type) {
            this.byteBuffer = buffer;
            this.kind = UploadKind.BYTE_BUFFER;
            this.format = format;
            this.type = type;
        }

        public TextureUpload(IntBuffer buffer, int format, int type) {
            this.intBuffer = buffer;
            this.kind = UploadKind.INT_BUFFER;
            this.format = format;
            this.type = type;
        }

        public TextureUpload(long pointer, int format, int type) {
            this.pointer = pointer;
            this.kind = UploadKind.PTR;
            this.format = format;
            this.type = type;
        }

        enum UploadKind {
            PTR, BYTE_BUFFER, INT_BUFFER
        }
    }


    /**
     * Size and pixel format of a texture.
     */
    public static class TextureSpec {

        /**
         * Allocation and every upload read the same width, height and format, so uploads always
         * define the full texture size.
         */
        public final int width;

        public final int height;

        public final PixelFormat format;

        public TextureSpec(int width, int height, PixelFormat format) {
            this.width = width;
            this.height = height;
            this.format = format;
        }
    }

    public enum PixelFormat {
        /**
         * RGBA8 is the only constant, which is also the only case toInternalFormat handles.
         */
        RGBA8(GL11.GL_RGBA8);

        final int glValue;

        PixelFormat(int glValue) {
            this.glValue = glValue;
        }

        public int getGlValue() {
            return glValue;
        }
    }

    protected static class_2960 locationOf(String path) {
        // Paths are lowercased with Locale.ROOT before the identifier is built, so mixed-case
        // input always maps to the same location.
        return Identifiers.fromPath(path.toLowerCase(Locale.ROOT));
    }
}
