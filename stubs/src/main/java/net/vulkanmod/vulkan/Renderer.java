// Stand-in for VulkanMod's net.vulkanmod.vulkan.Renderer: the mod is not loaded here, so there is no renderer
// instance and nothing is recording.
package net.vulkanmod.vulkan;

import org.lwjgl.vulkan.VkCommandBuffer;

import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.framebuffer.RenderPass;
import net.vulkanmod.vulkan.pass.MainPass;
import net.vulkanmod.vulkan.shader.Pipeline;

public class Renderer {
    private static Renderer instance;
    private static int framesNum;

    private Pipeline boundPipeline;
    private long boundPipelineHandle;
    private boolean recordingCmds;
    private Framebuffer boundFramebuffer;
    private RenderPass boundRenderPass;
    private MainPass mainPass;
    private VkCommandBuffer currentCmdBuffer;

    /** Null: no renderer was created. */
    public static Renderer getInstance() {
        return instance;
    }

    public static boolean isRecording() {
        return instance != null && instance.recordingCmds;
    }

    public static VkCommandBuffer getCommandBuffer() {
        return instance == null ? null : instance.currentCmdBuffer;
    }

    public static int getFramesNum() {
        return framesNum;
    }

    public static void resetViewport() {
    }

    public static void resetScissor() {
    }

    public static void setInvertedViewport(int x, int y, int width, int height) {
    }

    public RenderPass getBoundRenderPass() {
        return this.boundRenderPass;
    }

    public void endRenderPass() {
        this.boundRenderPass = null;
        this.boundFramebuffer = null;
    }

    /** Submits the recorded commands; with no device there is nothing to submit. */
    public void flushCmds() {
    }

    public Framebuffer getBoundFramebuffer() {
        return this.boundFramebuffer;
    }

    public MainPass getMainPass() {
        return this.mainPass;
    }
}
