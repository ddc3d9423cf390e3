/*
 * Wraps a GL framebuffer and mirrors its state on the Java side. Each attach call passes this
 * framebuffer's resource id to a GlDriver call and then records what was bound at that attachment
 * point. detach reads that record to choose the matching unbind call, and applyDrawBuffers replays
 * the stored draw-buffer list. The status checks, getAttachments and toString read this same
 * state.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.opengl.GL30C;

/**
 * OpenGL framebuffer object wrapper that tracks its attachments and draw buffers.
 *
 * <p><b>Note:</b> This is an internal API class for internal usage only. It is unstable, and may
 * change without notice.
 */
@ApiStatus.Internal
@NotNullByDefault
public final class GlFramebuffer extends GlResource {
	private static final int[] EMPTY_BUFFERS = new int[0];

	/**
	 * Keyed by the attachment's GL enum, so a later attach at the same point replaces the earlier
	 * record.
	 */
	private final Int2ObjectMap<FramebufferAttachment> attachments = new Int2ObjectArrayMap<>();
	/**
	 * Holds the last list passed to setDrawBuffers or clearDrawBuffers; setDrawBuffer and
	 * setReadBuffer leave it unchanged.
	 */
	private int[] drawBuffers = EMPTY_BUFFERS;

	public GlFramebuffer(final CreateInfo createInfo) {
		super(createInfo);
	}

	public void attachTexture(final GlDriver dsa, final Attachment2 attachment, final GlRhiTexture texture, final int level) {
		dsa.setBlend(this.getResourceId(), attachment.getGlEnum(), texture.getGlId(), level);
		// A layer of -1 marks a whole-level attachment, unlike the single layer stored by
		// attachTextureLayer.
		this.attachments.put(attachment.getGlEnum(), FramebufferAttachment.ofTexture(texture, level, -1));
	}

	public void attachTextureLayer(
			final GlDriver dsa,
			final Attachment2 attachment,
			final GlRhiTexture texture,
			final int level,
			final int layer
	) {
		dsa.setColorMask(this.getResourceId(), attachment.getGlEnum(), texture.getGlId(), level, layer);
		this.attachments.put(attachment.getGlEnum(), FramebufferAttachment.ofTexture(texture, level, layer));
	}

	public void attachRenderbuffer(final GlDriver dsa, final Attachment2 attachment, final GlRenderbuffer renderbuffer) {
		dsa.setScissor(this.getResourceId(), attachment.getGlEnum(), GL30C.GL_RENDERBUFFER, renderbuffer.getResourceId());
		this.attachments.put(attachment.getGlEnum(), FramebufferAttachment.ofRenderbuffer(renderbuffer));
	}

	public void detach(final GlDriver dsa, final Attachment2 attachment) {
		// Only points recorded by this object are unbound; if nothing was recorded here, no GL
		// call is made.
		final FramebufferAttachment current = this.attachments.remove(attachment.getGlEnum());
		if (current == null) {
			return;
		}

		if (current.type == FramebufferAttachment.AttachmentType.RENDERBUFFER) {
			// Unbinds through the same driver call that attached it, with 0 as the id: setScissor
			// for renderbuffers, setBlend with level 0 for textures.
			dsa.setScissor(this.getResourceId(), attachment.getGlEnum(), GL30C.GL_RENDERBUFFER, 0);
		} else {
			dsa.setBlend(this.getResourceId(), attachment.getGlEnum(), 0, 0);
		}
	}

	public void setDrawBuffer(final GlDriver dsa, final int buf) {
		dsa.setTexParameter(this.getResourceId(), buf);
	}

	public void setReadBuffer(final GlDriver dsa, final int buf) {
		dsa.setPixelStore(this.getResourceId(), buf);
	}

	public void setDrawBuffers(final GlDriver dsa, final int[] bufs) {
		Objects.requireNonNull(bufs, "bufs");
		dsa.readIntegersInto(this.getResourceId(), bufs);
		// Copied so that later writes to the caller's array don't change what applyDrawBuffers
		// replays.
		this.drawBuffers = Arrays.copyOf(bufs, bufs.length);
	}

	public void clearDrawBuffers(final GlDriver dsa) {
		dsa.readIntegersInto(this.getResourceId(), EMPTY_BUFFERS);
		// Reuses the shared static empty array instead of allocating one on each call.
		this.drawBuffers = EMPTY_BUFFERS;
	}

	public void applyDrawBuffers(final GlDriver dsa) {
		// Sends the stored list again, for example the two entries from the last setDrawBuffers
		// call.
		dsa.readIntegersInto(this.getResourceId(), Objects.requireNonNull(this.drawBuffers, "bufs"));
	}

	public boolean isComplete(final GlDriver dsa) {
		// True only when getStatus returns GL_FRAMEBUFFER_COMPLETE; any other code counts as
		// incomplete.
		return this.getStatus(dsa) == GL30C.GL_FRAMEBUFFER_COMPLETE;
	}

	public int getStatus(final GlDriver dsa) {
		return dsa.getIntParameter(this.getResourceId(), GL30C.GL_DRAW_FRAMEBUFFER);
	}

	public static String statusToString(final int status) {
		return switch (status) {
			case GL30C.GL_FRAMEBUFFER_UNDEFINED -> "UNDEFINED";
			case GL30C.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT -> "INCOMPLETE_ATTACHMENT";
			case GL30C.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT -> "INCOMPLETE_MISSING_ATTACHMENT";
			case GL30C.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER -> "INCOMPLETE_DRAW_BUFFER";
			case GL30C.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER -> "INCOMPLETE_READ_BUFFER";
			case GL30C.GL_FRAMEBUFFER_UNSUPPORTED -> "UNSUPPORTED";
			case GL30C.GL_FRAMEBUFFER_INCOMPLETE_MULTISAMPLE -> "INCOMPLETE_MULTISAMPLE";
			// Codes not listed keep their number, so 5 becomes "UNKNOWN (5)".
			default -> "UNKNOWN (" + status + ')';
		};
	}

	public Int2ObjectMap<FramebufferAttachment> getAttachments() {
		// Returns a read-only copy, so later attach or detach calls don't show up in it.
		return Int2ObjectMaps.unmodifiable(new Int2ObjectArrayMap<>(this.attachments));
	}

	@Override
	public String toString() {
		// The id is printed only while the resource is valid; otherwise it reads "released".
		return "FGlFramebuffer{" + "name='" + this.getName() + '\'' + ", id=" + (this.isValid() ? String.valueOf(this.getResourceId()) : "released") + ", attachments=" + this.attachments.values() + ", valid=" + this.isValid() + '}';
	}

	public static final class FramebufferAttachment {
		final AttachmentType type;
		final Object resource; // Either GlRhiTexture or GlRenderbuffer
		final int level;
		final int layer; // -1 for non-layered

		enum AttachmentType {
			TEXTURE,
			RENDERBUFFER
		}

		private FramebufferAttachment(
				final AttachmentType type,
				final Object resource,
				final int level,
				final int layer
		) {
			this.type = type;
			this.resource = resource;
			this.level = level;
			this.layer = layer;
		}

		public static FramebufferAttachment ofTexture(
				final GlRhiTexture tex,
				final int level,
				final int layer
		) {
			return new FramebufferAttachment(AttachmentType.TEXTURE, tex, level, layer);
		}

		public static FramebufferAttachment ofRenderbuffer(final GlRenderbuffer rb) {
			// A renderbuffer has no mip level or layer, so its level is 0 and its layer is -1.
			return new FramebufferAttachment(AttachmentType.RENDERBUFFER, rb, 0, -1);
		}

		// Type queries
		public boolean isTexture() {
			return this.type == AttachmentType.TEXTURE;
		}

		public boolean isRenderbuffer() {
			return this.type == AttachmentType.RENDERBUFFER;
		}

		public GlRhiTexture getTexture() {
			// Throws ClassCastException for a renderbuffer attachment, so check isTexture first.
			return (GlRhiTexture) this.resource;
		}

		public GlRenderbuffer getRenderbuffer() {
			return (GlRenderbuffer) this.resource;
		}

		@Override
		public String toString() {
			return switch (this.type) {
				// A texture at level 2 and layer 3 prints as "Tex[... L2/layer 3]"; a layer of -1
				// leaves out the layer part.
				case TEXTURE -> "Tex[" + this.resource + " L" + this.level + (this.layer >= 0 ? "/layer " + this.layer : "") + ']';
				case RENDERBUFFER -> "Rbo[" + this.resource + ']';
				default -> throw new IllegalArgumentException();
			};
		}
	}
}
