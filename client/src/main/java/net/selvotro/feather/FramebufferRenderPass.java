/*
 * Runs a render phase into a framebuffer owned by the pass, built from the color and depth
 * textures bound to the pass. Before submissions the textures are attached to a lazily created
 * GlFramebuffer2, the current framebuffer bindings are saved and that framebuffer is bound. After
 * submissions the saved bindings are restored, so the two hooks must run as a pair.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL30.GL_FRAMEBUFFER;

import java.util.List;

public class FramebufferRenderPass extends PhaseRenderPass {
    GlFramebuffer2 framebuffer = null;

    public FramebufferRenderPass(RenderPhase phase) {
        super(
                phase,
                new AttachmentSet.AttachmentSetBuilder()
                        .addLoadAttachment(AttachmentType.COLOR, AttachmentSpec.StoreOp.STORE)
                        .addLoadAttachment(AttachmentType.DEPTH, AttachmentSpec.StoreOp.STORE)
                        .build(),
                0L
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
        DefaultStateManager.DEFAULT_INSTANCE.restoreFramebufferBindings();
    }

    private void copyAttachments(List<AttachmentBinding> attachments) {
        if (framebuffer == null) {
            // The framebuffer is created once and reused. Attachments are redone on every pass, so
            // texture ids that change between passes are picked up.
            framebuffer = new GlFramebuffer2();
        }

        DefaultStateManager defaultState = DefaultStateManager.DEFAULT_INSTANCE;
        RenderStateListener noOp = NestedStateManager.emptyDelegate;

        // Only with a FramebufferBackend backend is the framebuffer bound around the attach calls,
        // with the earlier bindings restored at the end. Otherwise the attach calls run here with
        // no binding change.
        if (GlCompatBridge.getInstance().getFramebufferBackend() instanceof FramebufferBackend) {
            defaultState.saveFramebufferBindings();
            GlStateUtil.bindFramebuffer(GL_FRAMEBUFFER, framebuffer.getHandle());
        }

        // Only COLOR and DEPTH keys are used, attached to COLOR0 and to the depth point. Any other
        // key is ignored.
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
