/*
 * Renders a UI phase into a framebuffer owned by the pass. Before submissions the pass's color and
 * depth textures are attached to a lazily created GlFramebuffer2, and that framebuffer is bound
 * with the previous bindings saved. After submissions those bindings are restored. It passes 1L to
 * the PhaseRenderPass constructor and adds a depth clear in three UI phases.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL30.GL_FRAMEBUFFER;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_276;
import net.minecraft.class_310;

/**
 * A {@link PhaseRenderPass} that attaches its color and depth attachments to a framebuffer bound during submissions.
 * <p>
 * In UI phases the depth of Minecraft's main target is cleared afterwards.
 */
public class UiFramebufferRenderPass extends PhaseRenderPass {

    private GlFramebuffer2 framebuffer = null;

    public UiFramebufferRenderPass(RenderPhase phase) {
        super(
                phase,
                new AttachmentSet.AttachmentSetBuilder()
                        .addLoadAttachment(AttachmentType.COLOR, AttachmentSpec.StoreOp.STORE)
                        .addLoadAttachment(AttachmentType.DEPTH, AttachmentSpec.StoreOp.STORE)
                        .build(),
                1L
        );
    }

    @Override
    protected void beforeSubmissions(PassContext context, List<AttachmentBinding> attachments) {
        copyAttachments(attachments);

        DefaultStateManager.DEFAULT_INSTANCE.saveFramebufferBindings();
        GlStateUtil.bindFramebuffer(GL_FRAMEBUFFER, framebuffer.getHandle());
    }

    @Override
    protected void afterSubmissions(PassContext context, List<AttachmentBinding> attachments) {
        // Restoring comes before the clear, so the pass's own framebuffer is no longer bound when
        // the depth clear is issued.
        DefaultStateManager.DEFAULT_INSTANCE.restoreFramebufferBindings();

        // Only these three UI phases clear the main target's depth, to 1.0.
        if (phase == RenderPhase.GUI_START ||
                phase == RenderPhase.GUI_BEFORE_PRE_BLUR ||
                phase == RenderPhase.GUI_BEFORE_POST_BLUR) {
            // The target comes from class_310.method_1551().method_1522(). A new command encoder
            // from RenderSystem's device then clears its method_30278() texture.
            class_276 mainTarget = class_310.method_1551().method_1522();
            RenderSystem.getDevice().createCommandEncoder().clearDepthTexture(mainTarget.method_30278(), 1d);
        }
    }

    private void copyAttachments(List<AttachmentBinding> attachments) {
        // The framebuffer is built on first use and kept for later passes. Attachments are redone
        // each time, so texture ids that change between passes are applied.
        if (framebuffer == null) {
            framebuffer = new GlFramebuffer2();
        }

        DefaultStateManager defaultState = DefaultStateManager.DEFAULT_INSTANCE;
        RenderStateListener noOp = NestedStateManager.emptyDelegate;

        // With a FramebufferBackend backend the framebuffer is bound while attaching, and the
        // saved bindings are restored before beforeSubmissions saves and binds again for the
        // submissions.
        if (GlCompatBridge.getInstance().getFramebufferBackend() instanceof FramebufferBackend) {
            defaultState.saveFramebufferBindings();
            GlStateUtil.bindFramebuffer(GL_FRAMEBUFFER, framebuffer.getHandle());
        }

        // Only COLOR and DEPTH bindings are attached, to COLOR0 and to the depth point, with a
        // no-op state listener. Any other key is skipped.
        for (AttachmentBinding binding : attachments) {
            if (binding.key == AttachmentType.COLOR) {
                GlCompatBridge.getInstance()
                        .getFramebufferBackend()
                        .attachTexture(noOp, framebuffer.getHandle(), FramebufferAttachment.COLOR0.getGlEnum(),
                                binding.handle.textureId, 0);
            } else if (binding.key == AttachmentType.DEPTH) {
                GlCompatBridge.getInstance()
                        .getFramebufferBackend()
                        .attachTexture(noOp, framebuffer.getHandle(), FramebufferAttachment.DEPTH.getGlEnum(),
                                binding.handle.textureId, 0);
            }
        }

        if (GlCompatBridge.getInstance().getFramebufferBackend() instanceof FramebufferBackend) {
            defaultState.restoreFramebufferBindings();
        }
    }
}
