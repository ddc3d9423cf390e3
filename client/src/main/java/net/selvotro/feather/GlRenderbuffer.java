/*
 * Wraps a GL renderbuffer and keeps its format, size and sample count in fields. The two resize
 * methods reallocate storage using the stored format, choose multisample storage when the sample
 * count is above 0, and then update the size fields. The allocateStorage methods forward raw
 * values and leave the fields untouched.
 */
package net.selvotro.feather;

public final class GlRenderbuffer extends GlResource {
    /**
     * This initializer runs after super() returns but before the constructor body, so
     * GlCompatBridge must already be set up when a renderbuffer is built.
     */
    private final RenderbufferStorageBackend backend = GlCompatBridge.getInstance().getRenderbufferBackend();
    private final TextureFormat2 format;
    private int width;
    private int height;
    private int samples;

    public GlRenderbuffer(CreateInfo createInfo, TextureFormat2 format, int width, int height, int samples) {
        super(createInfo);
        this.format = format;
        this.width = width;
        this.height = height;
        this.samples = samples;
    }

    public void allocateStorage(RenderStateListener target, int internalFormat, int width, int height) {
        // Leaves width, height and samples unchanged, so the getters can disagree with GL after a
        // direct call.
        this.backend.setStorage(target, this.getResourceId(), internalFormat, width, height);
    }

    public void allocateStorageMultisample(RenderStateListener target, int samples, int internalFormat, int width, int height) {
        this.backend.setStorageMultisample(target, this.getResourceId(), samples, internalFormat, width, height);
    }

    public void resize(RenderStateListener target, int width, int height) {
        // Only counts above 0 choose multisample storage. For example, a buffer built with samples
        // 4 is reallocated as 4x multisample at the new size.
        if (this.samples > 0) {
            this.allocateStorageMultisample(target, this.samples, GlEnums.internalFormatToGl(this.format), width, height);
        } else {
            this.allocateStorage(target, GlEnums.internalFormatToGl(this.format), width, height);
        }

        // Updated after the backend call, so a throw keeps the old size.
        this.width = width;
        this.height = height;
    }

    public void resizeWithSamples(RenderStateListener target, int samples, int width, int height) {
        // Stored before allocating. For example, calling resizeWithSamples with 0, 800 and 600 on
        // a 4x buffer allocates plain storage, and isMultisampled() then returns false.
        this.samples = samples;
        if (samples > 0) {
            this.allocateStorageMultisample(target, samples, GlEnums.internalFormatToGl(this.format), width, height);
        } else {
            this.allocateStorage(target, GlEnums.internalFormatToGl(this.format), width, height);
        }

        this.width = width;
        this.height = height;
    }

    public TextureFormat2 getFormat() {
        return this.format;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getSamples() {
        return this.samples;
    }

    public boolean isMultisampled() {
        return this.samples > 0;
    }

    @Override
    public String toString() {
        // For example, prints "size=1920×1080, 4x MSAA"; the MSAA part is left out when samples is
        // 0.
        return "GlRenderbuffer{name='" + this.getName() + "', id=" + (this.isValid() ? String.valueOf(this.getResourceId()) : "released") + ", format=" + String.valueOf(this.format) + ", size=" + this.width + "×" + this.height + String.valueOf(this.isMultisampled() ? ", " + this.samples + "x MSAA" : "") + ", valid=" + this.isValid() + "}";
    }
}
