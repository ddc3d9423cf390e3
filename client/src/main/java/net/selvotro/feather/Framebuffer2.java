/*
 * Holds the parts of a render target: a name, an array of color texture views, an optional depth
 * view, and one width and height shared by all of them. The constructor is private, so the only
 * way to get an instance is through the static factories. They check attachments against each
 * other, report problems through assertion.fail, and return null when a check fails or a required
 * input is null. isComplete later checks that every attached view is still usable. The color array
 * is stored as passed in, so the caller, the instance and getColorImageViews all share that array.
 */
package net.selvotro.feather;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

@NotNullByDefault
public final class Framebuffer2 {

	private final static RhiAssert assertion = RhiAssert.forName("RhiFramebuffer");
	public final static int MAX_ATTACHMENTS = 8;

	private final String name;

	/**
	 * May hold null entries, and may be longer than colorBufferCount; the factories checked only
	 * the first colorBufferCount entries.
	 */
	@Nullable
	private final TextureView2[] colorImageViews;

	/**
	 * Number of leading array entries the factories validated; always 1 for the single-attachment
	 * factories.
	 */
	private final int colorBufferCount;

	@Nullable
	private final TextureView2 depthImageView;

	private final int width;
	private final int height;

	/**
	 * Does no checks; each factory validates sizes and formats before calling it.
	 */
	private Framebuffer2(String name, @Nullable final TextureView2[] color, final int colorBufferCount, @Nullable final TextureView2 depth, final int width, final int height) {
		this.name = name;
		this.colorImageViews = color;
		this.colorBufferCount = colorBufferCount;
		this.depthImageView = depth;
		this.width = width;
		this.height = height;
	}

	/**
	 * Walks the whole color array, not just colorBufferCount entries, and skips nulls. The array
	 * is never null here, because every factory either rejects a null array or builds its own. A
	 * missing depth view counts as complete.
	 */
	public boolean isComplete() {
		for (final TextureView2 colorImageView : this.colorImageViews) {
			if (colorImageView == null) {
				continue;
			}

			if (!colorImageView.isUsable()) {
				return false;
			}
		}

		return this.depthImageView == null || this.depthImageView.isUsable();
	}

	@Nullable
	public static Framebuffer2 createWithDepth(
			@UnknownNullability final String name,
			@Nullable final TextureView2 @Nullable [] colorAttachments,
			final int colorAttachmentCount,
			@Nullable final TextureView2 depthAttachment
	) {
		// A null name goes to throwIllegalArgument before anything else, while a null array simply
		// returns null.
		if (name == null) assertion.throwIllegalArgument("name cannot be null");
		if (colorAttachments == null) return null;

		// -1 means no non-null color view has been seen yet; the first one fixes the size.
		// Example: views of 1920x1080, null, 1280x720 fail at index 2.
		int width = -1;
		int height = -1;

		// Reads only indices below colorAttachmentCount, so the count must not exceed the array
		// length.
		for (int i = 0; i < colorAttachmentCount; i++) {
			final TextureView2 colorAttachment = colorAttachments[i];
			if (colorAttachment == null) continue;

			if (width == -1 || height == -1) {
				width = colorAttachment.getWidth();
				height = colorAttachment.getHeight();
			} else {
				if (width != colorAttachment.getWidth() || height != colorAttachment.getHeight()) {
					assertion.fail("Color attachment {} should be {}x{}, but was {}x{}", i, width, height, colorAttachment.getWidth(), colorAttachment.getHeight());
					return null;
				}
			}

			// Unlike createColorOnly, this factory also requires each color view's format to have
			// a color aspect.
			if (!colorAttachment.getFormatInfo().hasColorAspect()) {
				assertion.fail("Color attachment {} should have a color format, was {}", i, colorAttachment.getFormatInfo());
				return null;
			}
		}

		// Reached when the count is 0 or every counted entry is null; a depth view alone cannot
		// supply the size.
		if (width == -1 || height == -1) {
			assertion.fail("Depth-only framebuffers are not supported");
			return null;
		}

		// Depth is optional; when given, it must match the color size and have a depth aspect.
		if (depthAttachment != null) {
			if (width != depthAttachment.getWidth() || height != depthAttachment.getHeight()) {
				assertion.fail("Depth attachment should be {}x{}, but was {}x{}", width, height, depthAttachment.getWidth(), depthAttachment.getHeight());
				return null;
			}

			if (!depthAttachment.getFormatInfo().hasDepthAspect()) {
				assertion.fail("Depth attachment should have a depth format, was {}", depthAttachment.getFormatInfo());
				return null;
			}
		}

		//Everything is good, create the framebuffer
		return new Framebuffer2(name, colorAttachments, colorAttachmentCount, depthAttachment, width, height);
	}

	/**
	 * Runs the same size checks as createWithDepth, but checks no format and attaches no depth
	 * view.
	 */
	@Nullable
	public static Framebuffer2 createColorOnly(
			@UnknownNullability final String name,
			@Nullable final TextureView2 @Nullable [] colorAttachments,
			final int colorAttachmentCount
	) {
		if (name == null) {
			assertion.throwIllegalArgument("name cannot be null");
		}

		if (colorAttachments == null) {
			return null;
		}

		int width = -1;
		int height = -1;

		for (int i = 0; i < colorAttachmentCount; i++) {
			final TextureView2 colorAttachment = colorAttachments[i];

			if (colorAttachment == null) {
				continue;
			}

			if (width == -1 || height == -1) {
				width = colorAttachment.getWidth();
				height = colorAttachment.getHeight();
			} else{
				if(width != colorAttachment.getWidth() || height != colorAttachment.getHeight()) {
					assertion.fail("Color attachment {} should be {}x{}, but was {}x{}", i, width, height, colorAttachment.getWidth(), colorAttachment.getHeight());
					return null;
				}
			}
		}

		// Means zero non-null entries among the first colorAttachmentCount.
		if(width == -1 || height == -1) {
			assertion.fail("No color attachments specified");
			return null;
		}

		return new Framebuffer2(name, colorAttachments, colorAttachmentCount, null, width, height);
	}

	/**
	 * Both views are required: a null color or null depth returns null rather than a color-only
	 * framebuffer. Only sizes are compared; neither format is checked.
	 */
	@Nullable
	public static Framebuffer2 createSingleWithDepth(
			@UnknownNullability final String name,
			@Nullable final TextureView2 colorAttachment,
			@Nullable final TextureView2 depthAttachment
	) {
		if (name == null) {
			assertion.throwIllegalArgument("name cannot be null");
		}

		if (colorAttachment == null || depthAttachment == null) {
			return null;
		}

		int width = colorAttachment.getWidth();
		int height = colorAttachment.getHeight();

		if(width != depthAttachment.getWidth() || height != depthAttachment.getHeight()) {
			assertion.fail("Depth attachment should be {}x{}, but was {}x{}", width, height, depthAttachment.getWidth(), depthAttachment.getHeight());
			return null;
		}

		TextureView2[] colorAttachments = new TextureView2[] {colorAttachment};

		return new Framebuffer2(name, colorAttachments, 1, depthAttachment, width, height);
	}

	@Nullable
	public static Framebuffer2 createFromViews(@Nullable TextureView2 colorTexture, @Nullable TextureView2 depthTexture) {
		if (colorTexture == null) {
			return null;
		}

		return Framebuffer2.createSingleWithDepth(colorTexture.getTexture().getName(), colorTexture, depthTexture);
	}

	@Contract("null, _ -> fail; _, null -> null; _, !null -> !null")
	@Nullable
	public static Framebuffer2 createSingleColor(@UnknownNullability final String name, @Nullable final TextureView2 colorAttachment) {
		if (name == null) {
			assertion.throwIllegalArgument("name cannot be null");
		}

		if (colorAttachment == null) {
			return null;
		}

		// The size comes from the underlying texture rather than from the view, and no format is
		// checked.
		final RhiTexture color = colorAttachment.getTexture();
		return new Framebuffer2(name, new TextureView2[]{colorAttachment}, 1, null, color.getWidth(), color.getHeight());
	}

	@Contract("null -> null; !null -> !null")
	@Nullable
	public static Framebuffer2 createFromColorView(@Nullable final TextureView2 colorView) {
		if (colorView == null) {
			return null;
		}

		// Uses the backing texture's name, so a non-null view always gets a non-null name to pass
		// on.
		return Framebuffer2.createSingleColor(colorView.getTexture().getName(), colorView);
	}

	public String getName() {
		return name;
	}

	@Nullable
	public TextureView2[] getColorImageViews() {
		return colorImageViews;
	}

	public int getColorBufferCount() {
		return this.colorBufferCount;
	}

	@Nullable
	public TextureView2 getDepthImageView() {
		return depthImageView;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
