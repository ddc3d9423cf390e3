/*
 * Color copy is created once on demand and resized to the main target, then drawn back onto the
 * main target with a blit shader that also samples depth. A separate depth-only texture and
 * framebuffer can take the depth attachment of whatever framebuffer is bound when copyDepthBuffer
 * runs. All state is static and shared by the two classes. The first renderCopycat call only
 * initializes, and the blit samples depthTexture only after copyDepthBuffer has created it. With
 * OptiFine present, the copy is refreshed before it is read.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.core.MinecraftAccessor;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_310;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL43;

/**
 * Keeps a copy of the Minecraft main render target's color buffer and a copy of its depth buffer.
 */
public class MainTargetCopycat {

    /**
     * Null until initialize runs; isInitialized and the lazy checks test this field.
     */
    static GlRenderTarget mainColorCopy = null;
    static GlTexture2D depthTexture = null;
    /**
     * -1 means no framebuffer has been generated yet; after that the same name is reused for every
     * resize.
     */
    static int depthFramebuffer = -1;

    static Pipeline blitShader;

    static void initialize() {
        // Repeated calls do nothing, so callers may call it on every path.
        if (mainColorCopy != null) return;

        var mainTarget = getMainRenderTarget();
        // Sized from the main target's field_1482 and field_1481, the same pair that
        // updateTextureId later compares with getWidth and getHeight.
        mainColorCopy = new GlRenderTarget(
                "Minecraft Main/Color copycat",
                mainTarget.field_1482,
                mainTarget.field_1481,
                true
        );
        blitShader = new Pipeline(
                "blit",
                new RenderPipeline3.Builder()
                        .setShader(ShaderProgramKey.create(class_290.field_1585, "core/blit_copycat.glsl"))
                        .enableAlphaBlending()
                        .resetDepthState()
        );
    }

    static void resizeDepthTarget(int width, int height) {
        if (depthTexture != null) {
            // An unchanged size keeps the texture; a new size closes the old texture before
            // creating its replacement.
            if (depthTexture.width == width && depthTexture.height == height) return;
            depthTexture.close();
        }

        depthTexture = GlTexture2D.createLegacy(
                DefaultStateManager.DEFAULT_INSTANCE,
                SamplerDescriptor.NEAREST_CLAMP_TO_EDGE,
                width,
                height,
                GL11.GL_DEPTH_COMPONENT
        );

        if (depthFramebuffer == -1) {
            depthFramebuffer = GL30.glGenFramebuffers();
        }

        // Binding changes are bracketed by a save and a restore, so the caller's framebuffer
        // bindings remain as they were.
        DefaultStateManager.DEFAULT_INSTANCE.saveFramebufferBindings();
        GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, depthFramebuffer);
        GL32.glFramebufferTexture(
                GL30.GL_FRAMEBUFFER,
                GL30.GL_DEPTH_ATTACHMENT,
                GlTexture.TextureIds.idOf(depthTexture),
                0
        );
        // The framebuffer has no color attachment, so its draw and read buffers are set to none; a
        // depth-only framebuffer needs this to be complete.
        GL11.glDrawBuffer(GL11.GL_NONE);
        GL11.glReadBuffer(GL11.GL_NONE);
        DefaultStateManager.DEFAULT_INSTANCE.restoreFramebufferBindings();
    }

    public static boolean isInitialized() {
        return mainColorCopy != null;
    }

    public static int getColorTextureId() {
        return mainColorCopy.getFramebufferId();
    }

    /**
     * Returns the copy of the main framebuffer texture.
     */
    public static int getTextureId() {
        // Refreshes the copy before reading it, then resizes it to the main target and returns its
        // id.
        if (OptifineCompat.isOptifinePresent()) {
            GlRenderTarget.FramebufferRefresher.refresh(mainColorCopy);
        }
        return updateTextureId(getMainRenderTarget());
    }

    public static int updateTextureId(class_276 mainTarget) {
        if (mainColorCopy == null) initialize();

        // A size mismatch resizes the copy; an equal size only triggers the OptiFine refresh.
        if (mainTarget.field_1482 != mainColorCopy.getWidth() || mainTarget.field_1481 != mainColorCopy.getHeight()) {
            mainColorCopy.resize(mainTarget.field_1482, mainTarget.field_1481);
        } else if (OptifineCompat.isOptifinePresent()) {
            GlRenderTarget.FramebufferRefresher.refresh(mainColorCopy);
        }

        return mainColorCopy.getFramebufferId();
    }

    static class_276 getMainRenderTarget() {
        return ((MinecraftAccessor) class_310.method_1551()).getTrueMainRenderTarget();
    }

    public static class WorldPassCopycat {

        public static void renderDefault() {
            renderCopycat(false);
        }

        public static void renderCopycat(boolean forceDepth) {
            // The call that creates the copy returns without drawing, because the copy does not
            // hold any frame content yet.
            if (mainColorCopy == null) {
                initialize();
                return;
            }

            if (OptifineCompat.isOptifinePresent()) {
                GlRenderTarget.FramebufferRefresher.refresh(mainColorCopy);
            }

            // The COMPOSITE_END phase runs before the blit, so work from that phase is in place
            // when the copy is composited.
            GuiceServices.getInstance(RenderGraphExecutor.class).executePhase(RenderPhase.COMPOSITE_END);

            Profiler.pushGroup("Feather: World Pass Copycat");

            blitShader.getState().setMainSampler(mainColorCopy.getColorTextureId());
            blitShader.getState().setSampler("copycat_depth", mainColorCopy.getDepthTextureId());

            // Before copyDepthBuffer has created depthTexture, the shader's iris_depth sampler
            // falls back to the main target's own depth texture.
            if (depthTexture == null) {
                blitShader.getState().setSampler("iris_depth", MinecraftFramebuffer.getDepthTextureOf(getMainRenderTarget()));
            } else {
                blitShader.getState().setSampler("iris_depth", GlTexture.TextureIds.idOf(depthTexture));
            }

            // The flag override stays on only during the blit and clear, and is turned off again
            // below.
            RenderPassState.PassFlags.setFlagOverride(true);
            // Draws the copy onto the main target through blitShader, which uses alpha blending.
            EffectPipeline.blitWithShader(mainColorCopy, new MinecraftFramebuffer(getMainRenderTarget()), blitShader, false);
            // Clear the copycat buffer, including its alpha component.
            ClearState clearState = new ClearState().setColor(0.0F, 0.0F, 0.0F, 0.0F).setStencil(0);
            // Clearing to transparent black after the blit leaves the copy empty for the next
            // frame's content.
            RenderPassState.startPass(mainColorCopy, clearState);
            RenderPassState.clearPass();

            if (OptifineCompat.isOptifinePresent()) {
                GlRenderTarget.FramebufferRefresher.refresh(mainColorCopy);
            }

            RenderPassState.PassFlags.setFlagOverride(false);

            Profiler.popGroup("Feather: World Pass Copycat");
        }

        public static void copyDepthBuffer() {
            class_276 mainTarget = getMainRenderTarget();
            MainTargetCopycat.resizeDepthTarget(mainTarget.field_1482, mainTarget.field_1481);
            // The depth source is the framebuffer bound at call time, which may not be the main
            // target; its id is later used as the blit's read framebuffer.
            int oldFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);

            int depthType = ARBFramebufferObject.glGetFramebufferAttachmentParameteri(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
            boolean isTexture = depthType == GL11.GL_TEXTURE;
            boolean renderbuffer = depthType == GL30.GL_RENDERBUFFER;

            // Without a depth attachment there is nothing to copy, so the method logs an error and
            // returns, leaving depthTexture resized but unfilled.
            if (depthType == GL11.GL_NONE) {
                FeatherLog.FeatherLogger.errorFormatted("WorldPassCopycat", "Couldn't get depth buffer for OptiFine!");
                return;
            }

            int depthAttachment = ARBFramebufferObject.glGetFramebufferAttachmentParameteri(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
            int depthTex = GlTexture.TextureIds.idOf(MainTargetCopycat.depthTexture);
            // A texture attachment is copied directly with glCopyImageSubData under the ARB DSA
            // backend and blitted otherwise; a renderbuffer attachment is always blitted. The size
            // comes from depthTexture, which resizeDepthTarget has just matched to the main
            // target.
            if (isTexture) {
                // The depth attachment is a texture
                if (GlCompatBridge.getInstance().getTextureBackend() instanceof ArbDsaTextureBackend) {
                    GL43.glCopyImageSubData(
                            depthAttachment, GL11.GL_TEXTURE_2D, 0, 0, 0, 0,
                            depthTex,        GL11.GL_TEXTURE_2D, 0, 0, 0, 0,
                            MainTargetCopycat.depthTexture.width, MainTargetCopycat.depthTexture.height, 1
                    );
                } else {
                    blitDepthTexture(oldFbo, depthTex, MainTargetCopycat.depthTexture.width, MainTargetCopycat.depthTexture.height);
                }
            }

            if (renderbuffer) {
                blitDepthTexture(oldFbo, depthTex, MainTargetCopycat.depthTexture.width, MainTargetCopycat.depthTexture.height);
            }
        }

        /**
         * Reads depth from oldFbo into the texture attached to depthFramebuffer. GL_NEAREST is
         * used because OpenGL accepts only nearest filtering for depth blits. The saved bindings
         * are restored afterwards.
         */
        private static void blitDepthTexture(int oldFbo, int depthTexture, int width, int height) {
            DefaultStateManager.DEFAULT_INSTANCE.saveFramebufferBindings();
            GlStateUtil.bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, oldFbo);
            GlStateUtil.bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, MainTargetCopycat.depthFramebuffer);
            ARBFramebufferObject.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
            GL11.glDrawBuffer(GL11.GL_NONE);
            GL11.glReadBuffer(GL11.GL_NONE);
            ARBFramebufferObject.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            DefaultStateManager.DEFAULT_INSTANCE.restoreFramebufferBindings();
        }
    }
}
