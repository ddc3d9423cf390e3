/*
 * Owns one GL framebuffer and tracks what is attached at each attachment point, so attachments can
 * be listed, printed and detached by kind. Each attach method calls the framebuffer backend from
 * GlCompatBridge first and only then records the attachment in a map keyed by the attachment's GL
 * enum. A backend failure therefore leaves the map unchanged, and a second attach to the same
 * point replaces the earlier entry.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Objects;

import org.lwjgl.opengl.GL30;

public final class GlFramebuffer2 extends GlResource {

    /**
     * Holds the last attachment made at each point through this class. Attachments made by other
     * code on the same handle do not appear here.
     */
    private final Int2ObjectMap<GlFramebuffer2.Attachment2> attachments = new Int2ObjectOpenHashMap<>();

    public GlFramebuffer2() {
        super(GlCompatBridge.getInstance().getFramebufferBackend().createFramebuffer(), GL30::glDeleteFramebuffers);
    }

    @Override
    public int getHandle() {
        return super.getHandle();
    }

    /**
     * Records layer -1, which toString treats as an attachment with no layer.
     */
    public void attachTexture(RenderStateListener context, FramebufferAttachment attachment, GlTexture texture, int level) {
        Objects.requireNonNull(texture, "texture");
        GlCompatBridge.getInstance().getFramebufferBackend().attachTexture(context, this.getHandle(), attachment.getGlEnum(), texture.getId(), level);
        this.attachments.put(attachment.getGlEnum(), GlFramebuffer2.Attachment2.texture(texture, level, -1));
    }

    public void attachTextureLayer(RenderStateListener context, FramebufferAttachment attachment, GlTexture texture, int level, int layer) {
        Objects.requireNonNull(texture, "texture");
        GlCompatBridge.getInstance().getFramebufferBackend().attachTextureLayer(context, this.getHandle(), attachment.getGlEnum(), texture.getId(), level, layer);
        this.attachments.put(attachment.getGlEnum(), GlFramebuffer2.Attachment2.texture(texture, level, layer));
    }

    /**
     * The renderbuffer target passed is always GL_RENDERBUFFER; only the handle varies.
     */
    public void attachRenderbuffer(RenderStateListener context, FramebufferAttachment attachment, GlRenderbuffer renderbuffer) {
        Objects.requireNonNull(renderbuffer, "renderbuffer");
        GlCompatBridge.getInstance().getFramebufferBackend().attachRenderbuffer(context, this.getHandle(), attachment.getGlEnum(), GL30.GL_RENDERBUFFER, renderbuffer.getHandle());
        this.attachments.put(attachment.getGlEnum(), GlFramebuffer2.Attachment2.renderbuffer(renderbuffer));
    }

    /**
     * An unrecorded point is a no-op with no GL call. The entry is removed before the GL call. A
     * renderbuffer point is cleared by attaching renderbuffer 0, and any other point by attaching
     * texture 0 at level 0.
     */
    public void detach(RenderStateListener context, FramebufferAttachment attachment) {
        GlFramebuffer2.Attachment2 removed = this.attachments.remove(attachment.getGlEnum());
        if (removed == null) return;
        if (removed.type == GlFramebuffer2.Attachment2.AttachmentType.RENDERBUFFER) {
            GlCompatBridge.getInstance().getFramebufferBackend().attachRenderbuffer(context, this.getHandle(), attachment.getGlEnum(), GL30.GL_RENDERBUFFER, 0);
        } else {
            GlCompatBridge.getInstance().getFramebufferBackend().attachTexture(context, this.getHandle(), attachment.getGlEnum(), 0, 0);
        }
    }

    /**
     * Only GL_FRAMEBUFFER_COMPLETE counts. Every other status returns false without saying which
     * status it was.
     */
    public boolean isComplete(RenderStateListener context) {
        return GlCompatBridge.getInstance().getFramebufferBackend().checkStatus(context, this.getHandle(), GL30.GL_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_COMPLETE;
    }

    /**
     * A read-only view of the live map, so it reflects later attach and detach calls. Its mutating
     * methods throw UnsupportedOperationException.
     */
    public Int2ObjectMap<GlFramebuffer2.Attachment2> getAttachments() {
        return Int2ObjectMaps.unmodifiable(this.attachments);
    }

    @Override
    public String toString() {
        // Prints released instead of the id once isValid() reports false.
        return "GlFramebuffer{id=" + (this.isValid() ? String.valueOf(this.getHandle()) : "released") + ", attachments=" + this.attachments.values() + "}";
    }

    /**
     * Immutable record of one attachment. target holds either a texture or a GlRenderbuffer, and
     * type says which.
     */
    public static final class Attachment2 {

        final GlFramebuffer2.Attachment2.AttachmentType type;
        final Object target;
        final int level;
        /**
         * -1 means no specific layer. Renderbuffer entries always use level 0 and layer -1.
         */
        final int layer;

        enum AttachmentType {
            TEXTURE,
            RENDERBUFFER
        }

        private Attachment2(GlFramebuffer2.Attachment2.AttachmentType type, Object target, int level, int layer) {
            this.type = type;
            this.target = target;
            this.level = level;
            this.layer = layer;
        }

        public static GlFramebuffer2.Attachment2 texture(GlIdentifiable texture, int level, int layer) {
            return new GlFramebuffer2.Attachment2(GlFramebuffer2.Attachment2.AttachmentType.TEXTURE, texture, level, layer);
        }

        public static GlFramebuffer2.Attachment2 renderbuffer(GlRenderbuffer renderbuffer) {
            return new GlFramebuffer2.Attachment2(GlFramebuffer2.Attachment2.AttachmentType.RENDERBUFFER, renderbuffer, 0, -1);
        }

        public boolean isTexture() {
            return this.type == GlFramebuffer2.Attachment2.AttachmentType.TEXTURE;
        }

        public boolean isRenderbuffer() {
            return this.type == GlFramebuffer2.Attachment2.AttachmentType.RENDERBUFFER;
        }

        public GlIdentifiable getTexture() {
            return (GlIdentifiable) this.target;
        }

        /**
         * Neither getter checks type, so test isTexture() or isRenderbuffer() first.
         * getRenderbuffer() on a texture attachment throws ClassCastException.
         */
        public GlRenderbuffer getRenderbuffer() {
            return (GlRenderbuffer) this.target;
        }

        @Override
        public String toString() {
            switch (this.type) {
                case TEXTURE:
                    // Example: level 2 and layer 3 print Tex[<texture> L2/layer 3], while layer -1
                    // leaves out the layer part.
                    return "Tex[" + this.target.toString() + " L" + this.level + (this.layer >= 0 ? "/layer " + this.layer : "") + "]";
                case RENDERBUFFER:
                    return "Rbo[" + this.target.toString() + "]";
            }

            // Java requires a return or throw after the switch. Both AttachmentType constants
            // return inside it.
            throw new IllegalArgumentException();
        }
    }
}
