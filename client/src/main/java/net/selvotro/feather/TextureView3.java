/*
 * Vulkan texture view that adds a raw image-view handle to TextureView2. getTexture narrows the
 * stored texture to VulkanImage2. getImageViewHandle refuses access once the backing resource
 * reports inactive.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;

@ApiStatus.Internal
@NotNullByDefault
public final class TextureView3 extends TextureView2 {
    private final long imageViewHandle;

    public TextureView3(TextureViewDesc desc, VulkanImage2 texture, Switchable reference, long imageViewHandle) {
        super(desc, texture, reference);

        this.imageViewHandle = imageViewHandle;
    }

    public VulkanImage2 getVulkanImage() {
        return (VulkanImage2) super.getTexture();
    }

    public long getImageViewHandle() {
        // Throws here rather than hand out a handle whose view has been destroyed.
        if (this.resource.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed texture view: " + this);
        }

        return this.imageViewHandle;
    }

    @Override
    public RhiTexture getTexture() {
        return this.getVulkanImage();
    }
}
