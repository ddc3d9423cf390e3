package net.selvotro.feather;

import net.selvotro.feather.mixin.client.VulkanRenderSystemAccessor;
import net.fabricmc.loader.api.FabricLoader;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.Vulkan;
import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.pass.DefaultMainPass;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;

/**
 * The VulkanMod host. VulkanMod owns the device; this reaches it through
 * {@link Renderer}, {@link Vulkan} and {@link Framebuffer}.
 */
public final class VulkanModBridge {
    public static final int MAX_FRAMES_IN_FLIGHT = 6;

    /** The VulkanMod release Wish was tested with. */
    private static final String VULKANMOD_VERSION = "0.6.8+1.21.11";

    private static final Logger LOG =
            LoggerFactory2.createAllLevelLogger("VulkanModHost");

    public static boolean ready;

    private VulkanModBridge() {}

    /**
     * The rendering device: a view wrapping the one VulkanMod made, or null if
     * timeline semaphores are missing or the device could not be wrapped.
     */
    @Nullable
    public static GpuDevice2 createDevice() {
        // Falls back to "unknown" when no mod with that id is loaded, and that value then also
        // triggers the warning below.
        String version = FabricLoader.getInstance()
                .getModContainer("vulkanmod")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");

        /* A different version is a warning, never a refusal. */
        if (!VULKANMOD_VERSION.equals(version)) {
            LOG.warn("VulkanMod {} is not the release Wish was tested with ({}); trying anyway", version,
                    VULKANMOD_VERSION);
        }

        // Checked before touching VulkanMod's device, so a missing feature costs only a log line
        // and a null.
        if (!VulkanFeatureEnabler.isEnabled()) {
            LOG.warn("VulkanMod's device was created without timeline semaphores; Wish's renderer stays off");

            return null;
        }

        // LinkageError is caught too, because a VulkanMod build other than the tested one may lack
        // the classes or members called here. The renderer then stays off instead of the game
        // crashing.
        try {
            VulkanRhiDevice device = VulkanRhiDevice.create(Vulkan.getVkDevice(), Vulkan.getAllocator());
            LOG.info("Wish renders on VulkanMod {} ({} frames in flight)", version, Renderer.getFramesNum());
            return device;
        } catch (LinkageError | RuntimeException exception) {
            LOG.error("Wish's renderer could not start on VulkanMod {}", version, exception);
            return null;
        }
    }

    public static void shutdown() {
        SubmissionQueue.INSTANCE.releaseAll();
    }

    /** Ends VulkanMod's bound render pass, if it is recording one. */
    public static void endPass() {
        Renderer renderer = Renderer.getInstance();
        // Does nothing unless all three conditions hold, so it may be called whether or not a pass
        // is open.
        if (renderer == null || !Renderer.isRecording() || renderer.getBoundRenderPass() == null) return;
        renderer.endRenderPass();
    }

    /**
     * The command buffer for VulkanMod's frame, after rebinding its main target —
     * or null unless VulkanMod is recording its default main pass and that pass's
     * framebuffer holds the given colour and depth images in the given formats.
     */
    @Nullable
    public static VkCommandBuffer prepareCommandBuffer(long color, int colorFormat, long depth, int depthFormat) {
        Renderer renderer = Renderer.getInstance();
        if (renderer == null || !Renderer.isRecording() || !(renderer.getMainPass() instanceof DefaultMainPass pass)) {
            return null;
        }

        Framebuffer framebuffer = pass.getMainFramebuffer();
        VulkanImage colorAttachment = framebuffer == null ? null : framebuffer.getColorAttachment();

        if (colorAttachment == null || colorAttachment.getId() != color
                || framebuffer.getFormat() != colorFormat) {
            return null;
        }

        /* Without a depth attachment only a depth handle of 0 matches. */
        VulkanImage depthAttachment = framebuffer.getDepthAttachment();
        boolean matches = depthAttachment == null
                ? depth == 0
                : depthAttachment.getId() == depth && framebuffer.getDepthFormat() == depthFormat;

        if (!matches) {
            return null;
        }

        // The rebind happens only after every check passes, so a null result leaves VulkanMod's
        // state untouched. Once the rebind is done, the returned buffer records into the main
        // target.
        pass.rebindMainTarget();

        return Renderer.getCommandBuffer();
    }

    /** Resets VulkanMod's dynamic viewport and scissor while it is recording. */
    public static void resetViewportAndScissor() {
        if (!Renderer.isRecording()) {
            return;
        }

        Renderer.resetViewport();
        Renderer.resetScissor();
    }

    /**
     * Drops VulkanMod's bound pipeline and, while recording, sets a defined
     * depth-bias and line-width state.
     */
    public static void resetRenderState() {
        // Renderer must implement PipelineForgettable, or the cast below throws
        // ClassCastException. The bound pipeline is dropped even when no frame is recording.
        Renderer renderer = Renderer.getInstance();
        if (renderer == null) {
            return;
        }

        ((PipelineForgettable) renderer).dawn$forgetBoundPipeline();

        /* Nothing may be recorded into a command buffer outside a frame. */
        if (Renderer.isRecording()) {
            VkCommandBuffer commandBuffer = Renderer.getCommandBuffer();

            // Reapplies the bias the mixin tracks, with a clamp of 0. When the bias is disabled,
            // all three values are zeroed so that no earlier bias carries over.
            if (VulkanRenderSystemAccessor.dawn$depthBiasEnabled()) {
                VK10.vkCmdSetDepthBias(commandBuffer, VulkanRenderSystemAccessor.dawn$depthBiasConstant(), 0.0F,
                        VulkanRenderSystemAccessor.dawn$depthBiasSlope());
            } else {
                VK10.vkCmdSetDepthBias(commandBuffer, 0.0F, 0.0F, 0.0F);
            }

            VK10.vkCmdSetLineWidth(commandBuffer, 1.0F);
        }
    }

    /** Maps a Vulkan format to a Wish format; any other format is unsupported. */
    public static TextureFormat2 toImageFormat(int vkFormat) {
        // Only these seven formats are accepted and any other throws. The BGRA format gets its own
        // target rather than RGBA8_UNORM, so the channel order stays distinguishable.
        return switch (vkFormat) {
            /* VK_FORMAT_R8_UNORM */
            case 9 -> TextureFormat2.R8_UNORM;
            /* VK_FORMAT_R8G8B8A8_UNORM */
            case 37 -> TextureFormat2.RGBA8_UNORM;
            /* VK_FORMAT_B8G8R8A8_UNORM */
            case 44 -> TextureFormat2.RGBA8_FROM_BGRA;
            /* VK_FORMAT_D16_UNORM */
            case 124 -> TextureFormat2.DEPTH16;
            /* VK_FORMAT_D32_SFLOAT */
            case 126 -> TextureFormat2.DEPTH32F;
            /* VK_FORMAT_D24_UNORM_S8_UINT */
            case 129 -> TextureFormat2.DEPTH24_STENCIL8;
            /* VK_FORMAT_D32_SFLOAT_S8_UINT */
            case 130 -> TextureFormat2.DEPTH32F_STENCIL8;
            default -> throw new UnsupportedOperationException("VulkanMod image format " + vkFormat);
        };
    }

    /**
     * Hands the texture a layout handle for the image and the layout it rests in:
     * depth attachment for depth images, otherwise colour attachment or shader
     * read-only.
     */
    public static void transitionToRestLayout(VulkanImage2 texture, VulkanImage image, boolean render) {
        // Depth is tested first, so the render flag has no effect on depth images.
        boolean depth = VulkanImage.isDepthFormat(image.format);

        int restLayout = depth
                ? VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL
                : render
                        ? VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL
                        : VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL;

        // The handle wraps the image itself, so layouts set through it land in VulkanMod's own
        // tracking.
        texture.setLayoutHandle(new ImageLayoutHandle(image), restLayout);
    }

    /** Reads and writes the layout VulkanMod tracks for a {@link VulkanImage}. */
    static final class ImageLayoutHandle implements VulkanImage2.LayoutHandle {
        private final VulkanImage image;

        ImageLayoutHandle(VulkanImage image) {
            this.image = image;
        }

        @Override
        public int getLayout() {
            return this.image.getCurrentLayout();
        }

        @Override
        public void setLayout(int layout) {
            this.image.setCurrentLayout(layout);
        }

        @Override
        public boolean isTransitioning() {
            return this.image.usage == 0;
        }

        @Override
        public boolean needsBarrier() {
            return this.image.getCurrentLayout() != VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL;
        }

        @Override
        public void recordBarrier(VkCommandBuffer commandBuffer) {
            // The stack frame is popped as soon as the barrier is recorded, so nothing allocated
            // from it may outlive this call.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                this.image.readOnlyLayout(stack, commandBuffer);
            }
        }
    }

    /** Implemented by {@code Renderer}. */
    public interface PipelineForgettable {
        void dawn$forgetBoundPipeline();
    }

    public interface Borrowable {
        void dawn$markBorrowed();

        boolean dawn$isBorrowed();
    }

    public interface Pinnable {
        void dawn$pin();

        void dawn$closePinned();
    }
}
