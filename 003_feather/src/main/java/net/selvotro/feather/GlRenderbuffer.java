/*
 * Wraps one OpenGL renderbuffer and remembers its format, size and sample count so it can be
 * reallocated at a new size. Storage is allocated through the renderbuffer backend taken from
 * GlCompatBridge, while the name is generated and deleted with GL30 calls. A sample count above
 * zero means multisampled storage; zero means plain storage.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL30;

public final class GlRenderbuffer extends GlResource {

    /**
     * Captured once, after the super constructor has generated the name. A later BackendSwitcher
     * swap does not reach existing renderbuffers, and GlCompatBridge must already be initialized.
     */
    private final GlRenderbufferBackend renderbufferBackend = GlCompatBridge.getInstance().getRenderbufferBackend();
    private final TextureInternalFormat format;
    private int width;
    private int height;
    private int samples;

    public GlRenderbuffer(RenderPassContext context, TextureInternalFormat format, int width, int height) {
        super(GL30.glGenRenderbuffers(), GL30::glDeleteRenderbuffers);
        this.format = format;
        this.width = width;
        this.height = height;
        this.samples = 0;
        this.storage(context, format.getGlEnum(), width, height);
    }

    public GlRenderbuffer(RenderPassContext context, int samples, TextureInternalFormat format, int width, int height) {
        super(GL30.glGenRenderbuffers(), GL30::glDeleteRenderbuffers);
        this.format = format;
        this.width = width;
        this.height = height;
        this.samples = samples;
        this.storageMultisample(context, samples, format.getGlEnum(), width, height);
    }

    /**
     * Wraps an existing name without allocating storage. With owned false the deleter does
     * nothing, so releasing this object leaves the GL renderbuffer alive.
     */
    protected GlRenderbuffer(int id, boolean owned, TextureInternalFormat format, int width, int height, int samples) {
        super(id, owned ? GL30::glDeleteRenderbuffers : NO_OP_DELETER);
        this.format = format;
        this.width = width;
        this.height = height;
        this.samples = samples;
    }

    /**
     * Only reallocates. The width, height and samples fields change only through the resize
     * methods.
     */
    public void storage(RenderPassContext context, int format, int width, int height) {
        this.renderbufferBackend.storage(context, this.getHandle(), format, width, height);
    }

    public void storageMultisample(RenderPassContext context, int samples, int format, int width, int height) {
        this.renderbufferBackend.storageMultisample(context, this.getHandle(), samples, format, width, height);
    }

    /**
     * Keeps the current sample count and format, and updates the size fields only after the
     * storage call returns. Example: a 4-sample buffer resized to 1280×720 is reallocated as
     * 4-sample storage.
     */
    public void resize(RenderPassContext context, int width, int height) {
        if (this.samples > 0) {
            this.storageMultisample(context, this.samples, this.format.getGlEnum(), width, height);
        } else {
            this.storage(context, this.format.getGlEnum(), width, height);
        }

        this.width = width;
        this.height = height;
    }

    /**
     * Sets the new sample count before allocating. Passing 0 turns a multisampled buffer into a
     * plain one, and isMultisampled() then reports false.
     */
    public void resizeMultisample(RenderPassContext context, int samples, int width, int height) {
        this.samples = samples;

        if (samples > 0) {
            this.storageMultisample(context, samples, this.format.getGlEnum(), width, height);
        } else {
            this.storage(context, this.format.getGlEnum(), width, height);
        }

        this.width = width;
        this.height = height;
    }

    public TextureInternalFormat getFormat() {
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
        return "GlRenderbuffer{id=" + this.getHandle() + ", format=" + this.format +
                ", size=" + this.width + "×" + this.height +
                (this.isMultisampled() ? " ×" + this.samples + " MSAA" : "") + "}";
    }
}
