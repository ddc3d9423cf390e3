/*
 * Wraps one GL framebuffer object and keeps a local record of what has been attached to it. Each
 * attach method first forwards to the framebuffer backend from GlCompatBridge, passing this
 * object's id, and then stores an Attachment2 in a map keyed by the attachment point's GL enum.
 * Attaching again at the same point replaces the entry, and detaching removes it. Every backend
 * call first gets the id through requireId, which throws once the resource is released. The
 * RenderStateListener argument is handed to the backend unchanged.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Objects;

@TrackedResource(enabled = true)
public final class GlFramebuffer extends GlResource {
    /**
     * Keyed by FramebufferAttachment.getGlEnum(). It changes only through the attach and detach
     * methods below, so GL-side changes made elsewhere are not reflected here.
     */
    private final Int2ObjectMap<Attachment2> attachments = new Int2ObjectOpenHashMap<>();

    public GlFramebuffer(CreateInfo createInfo) {
        super(createInfo);
    }

    /**
     * Same behaviour as the inherited method; the override only widens access from protected to
     * public.
     */
    @Override
    public int requireId() {
        return super.requireId();
    }

    /**
     * The backend call comes before the map update, so if it throws, the recorded attachments stay
     * as they were. A layer of -1 marks a whole-texture attachment.
     */
    public void attachTexture(RenderStateListener target, FramebufferAttachment attachment, GlRhiTexture texture, int level) {
        Objects.requireNonNull(texture, "texture");

        GlCompatBridge.getInstance().getFramebufferBackend().framebufferTexture(target, this.requireId(), attachment.getGlEnum(), texture.getId(), level);
        this.attachments.put(attachment.getGlEnum(), Attachment2.ofTexture(texture, level, -1));
    }

    /**
     * The layer is stored as given. Any layer of 0 or more appears in toString; for example, level
     * 0 and layer 3 print as "L0/layer 3".
     */
    public void attachTextureLayer(RenderStateListener target, FramebufferAttachment attachment, GlRhiTexture texture, int level, int layer) {
        Objects.requireNonNull(texture, "texture");

        GlCompatBridge.getInstance().getFramebufferBackend().framebufferTextureLayer(target, this.requireId(), attachment.getGlEnum(), texture.getId(), level, layer);
        this.attachments.put(attachment.getGlEnum(), Attachment2.ofTexture(texture, level, layer));
    }

    /**
     * The renderbuffer is recorded with level 0 and layer -1. Attachment2.toString ignores both
     * values for renderbuffers.
     */
    public void attachRenderbuffer(RenderStateListener target, FramebufferAttachment attachment, GlRenderbuffer renderbuffer) {
        Objects.requireNonNull(renderbuffer, "renderbuffer");

        GlCompatBridge.getInstance().getFramebufferBackend().framebufferRenderbuffer(target, this.requireId(), attachment.getGlEnum(), 36161, renderbuffer.requireId());
        this.attachments.put(attachment.getGlEnum(), Attachment2.ofRenderbuffer(renderbuffer));
    }

    public void detachAttachment(RenderStateListener target, FramebufferAttachment attachment) {
        // Nothing is sent to GL for an attachment point this wrapper never recorded.
        Attachment2 removed = this.attachments.remove(attachment.getGlEnum());
        if (removed == null) return;

        // The detach call matches the recorded kind (renderbuffer or texture) and passes object id
        // 0.
        if (removed.type == Attachment2.AttachmentType.RENDERBUFFER) {
            GlCompatBridge.getInstance().getFramebufferBackend().framebufferRenderbuffer(target, this.requireId(), attachment.getGlEnum(), 36161, 0);
        } else {
            GlCompatBridge.getInstance().getFramebufferBackend().framebufferTexture(target, this.requireId(), attachment.getGlEnum(), 0, 0);
        }
    }

    public void setReadBuffer(RenderStateListener target, int mode) {
        GlCompatBridge.getInstance().getFramebufferBackend().readBuffer(target, this.requireId(), mode);
    }

    public void setDrawBuffer(RenderStateListener target, int mode) {
        GlCompatBridge.getInstance().getFramebufferBackend().drawBuffer(target, this.requireId(), mode);
    }

    public void setDrawBuffers(RenderStateListener target, int[] bufs) {
        // A null array is rejected here, before any backend call.
        Objects.requireNonNull(bufs, "bufs");
        GlCompatBridge.getInstance().getFramebufferBackend().drawBuffers(target, this.requireId(), bufs);
    }

    public boolean isComplete(RenderStateListener target) {
        // True only for status 36053. statusName has no case for that value, so it would print as
        // "UNKNOWN (36053)".
        return this.checkStatus(target) == 36053;
    }

    public int checkStatus(RenderStateListener target) {
        return GlCompatBridge.getInstance().getFramebufferBackend().checkStatus(target, this.requireId(), 36160);
    }

    /**
     * A pure lookup that makes no GL call. For example, 36055 gives
     * "INCOMPLETE_MISSING_ATTACHMENT", and any value without a case gives "UNKNOWN (n)".
     */
    public static String statusName(int status) {
        return switch (status) {
            case 33305 -> "UNDEFINED";
            case 36054 -> "INCOMPLETE_ATTACHMENT";
            case 36055 -> "INCOMPLETE_MISSING_ATTACHMENT";
            case 36059 -> "INCOMPLETE_DRAW_BUFFER";
            case 36060 -> "INCOMPLETE_READ_BUFFER";
            case 36061 -> "UNSUPPORTED";
            case 36182 -> "INCOMPLETE_MULTISAMPLE";
            default -> "UNKNOWN (" + status + ")";
        };
    }

    public Int2ObjectMap<Attachment2> getAttachments() {
        // Returns a read-only fastutil view over the live map, so later attach and detach calls
        // show through it.
        return Int2ObjectMaps.unmodifiable(this.attachments);
    }

    @Override
    public String toString() {
        // The id is read only while isValid() is true; otherwise the text "released" appears in
        // its place.
        return "GlFramebuffer{name='" + this.getName() + "', id=" + (this.isValid() ? String.valueOf(this.requireId()) : "released") + ", attachments=" + String.valueOf(this.attachments.values()) + ", valid=" + this.isValid() + "}";
    }

    /**
     * Immutable description of one attachment. target holds a GlRhiTexture when type is TEXTURE
     * and a GlRenderbuffer when type is RENDERBUFFER.
     */
    public static final class Attachment2 {
        final AttachmentType type;
        final Object target;
        final int level;
        final int layer;

        private Attachment2(AttachmentType type, Object target, int level, int layer) {
            this.type = type;
            this.target = target;
            this.level = level;
            this.layer = layer;
        }

        public static Attachment2 ofTexture(GlRhiTexture texture, int level, int layer) {
            return new Attachment2(AttachmentType.TEXTURE, texture, level, layer);
        }

        public static Attachment2 ofRenderbuffer(GlRenderbuffer renderbuffer) {
            return new Attachment2(AttachmentType.RENDERBUFFER, renderbuffer, 0, -1);
        }

        public boolean isTexture() {
            return this.type == AttachmentType.TEXTURE;
        }

        public boolean isRenderbuffer() {
            return this.type == AttachmentType.RENDERBUFFER;
        }

        /**
         * The cast is unchecked against type, so check isTexture() first or a ClassCastException
         * follows.
         */
        public GlRhiTexture getTexture() {
            return (GlRhiTexture)this.target;
        }

        /**
         * Same rule as getTexture: check isRenderbuffer() first.
         */
        public GlRenderbuffer getRenderbuffer() {
            return (GlRenderbuffer)this.target;
        }

        @Override
        public String toString() {
            switch (this.type) {
                case TEXTURE:
                    // The layer suffix is added only when layer is 0 or more, so whole-texture
                    // attachments (-1) print only the level.
                    return "Tex[" + this.target.toString() + " L" + this.level + (this.layer >= 0 ? "/layer " + this.layer : "") + "]";
                case RENDERBUFFER:
                    return "Rbo[" + this.target.toString() + "]";
                default:
                    // Cannot be reached with the two enum constants that exist.
                    throw new IllegalArgumentException();
            }
        }

        enum AttachmentType {
            TEXTURE,
            RENDERBUFFER
        }
    }
}
