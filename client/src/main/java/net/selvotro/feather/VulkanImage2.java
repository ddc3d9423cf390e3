package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.vulkan.VkCommandBuffer;

/**
 * RHI texture backed by a VkImage. It tracks the image's current layout and the layout it rests
 * in between uses; once a layout handle is set, the layout is read from and written to the handle
 * instead, so that the owner of the image sees the same value.
 */
@ApiStatus.Internal
@NotNullByDefault
public final class VulkanImage2 extends RhiTexture {

    private final long vkImage;
    private final int aspectMask;
    private int restLayout;
    private int currentLayout;
    @Nullable private LayoutHandle layoutHandle;
    @Nullable private Runnable destroyListener;

    public VulkanImage2(String name, TextureDesc desc, Switchable resourceReference,
                        long vkImage, int aspectMask, int restLayout, int currentLayout) {
        super(name, desc, resourceReference);
        this.vkImage = vkImage;
        this.aspectMask = aspectMask;
        this.restLayout = restLayout;
        this.currentLayout = currentLayout;
    }

    /**
     * Replaces the inherited handle with the default view.
     */
    public void setView(TextureView3 view) {
        this.handle = view;
    }

    public TextureView3 getView() {
        return (TextureView3) this.handle;
    }

    public long getVkImage() {
        if (this.reference.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed texture: " + this);
        }
        return this.vkImage;
    }

    public int getAspectMask() {
        return this.aspectMask;
    }

    public int getRestLayout() {
        return this.restLayout;
    }

    public int getCurrentLayout() {
        return this.layoutHandle != null ? this.layoutHandle.getLayout() : this.currentLayout;
    }

    public void setCurrentLayout(int layout) {
        this.currentLayout = layout;
        if (this.layoutHandle != null) {
            this.layoutHandle.setLayout(layout);
        }
    }

    /**
     * Hands the layout tracking to the image's owner; the image rests in restLayout from now on.
     */
    public void setLayoutHandle(LayoutHandle layoutHandle, int restLayout) {
        this.layoutHandle = layoutHandle;
        this.restLayout = restLayout;
    }

    /**
     * True when the image must be moved by a barrier before it can be sampled.
     */
    public boolean needsBarrier() {
        return this.layoutHandle != null && this.layoutHandle.needsBarrier();
    }

    public void recordBarrier(VkCommandBuffer commandBuffer) {
        if (this.layoutHandle != null) {
            this.layoutHandle.recordBarrier(commandBuffer);
        }
    }

    public void setDestroyListener(@Nullable Runnable destroyListener) {
        this.destroyListener = destroyListener;
    }

    @Override
    protected void onDestroy() {
        if (this.destroyListener != null) {
            this.destroyListener.run();
        }
    }

    /**
     * The layout of an image as its owner tracks it.
     */
    public interface LayoutHandle {
        int getLayout();

        void setLayout(int layout);

        boolean isTransitioning();

        boolean needsBarrier();

        void recordBarrier(VkCommandBuffer commandBuffer);
    }
}
