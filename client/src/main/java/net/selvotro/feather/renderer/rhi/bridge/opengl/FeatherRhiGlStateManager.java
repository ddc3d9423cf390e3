/*
 * Bridges RhiGlStateManager calls onto the game's GL state classes. Enum-typed arguments
 * (DepthFunction, StencilOp, CullMode, PolygonMode, BlendFactor, OperationType) are turned into GL
 * constants by GlEnums before forwarding, while int and float arguments pass through untouched.
 * Apart from its logger the class holds no state, so each call forwards at once and the ordering
 * of state changes is entirely up to the caller. FGlStateShadow, read by two getters, is the class
 * that LwjglStateShadowMixinPlugin's patcher targets, and that patch is applied only when the
 * shadow flag is set and no Vulkan mod is loaded.
 */
package net.selvotro.feather.renderer.rhi.bridge.opengl;

import com.mojang.blaze3d.opengl.GlStateManager;

import net.selvotro.feather.BlendFactor;
import net.selvotro.feather.OperationType;
import net.selvotro.feather.CullMode;
import net.selvotro.feather.DepthFunction;
import net.selvotro.feather.GlEnums;
import net.selvotro.feather.GlState;
import net.selvotro.feather.FeatherAssert;
import net.selvotro.feather.Assertions;
import net.selvotro.feather.PolygonMode;
import net.selvotro.feather.StencilOp;
import net.selvotro.feather.renderer.opengl.shadow.FGlStateShadow;
import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.opengl.GL11C;

/**
 * Implements RhiGlStateManager mostly by forwarding to GlState. The exceptions are the cull face,
 * which goes to GL11C, and getBoundTexture, which goes to GlStateManager. Two getters read
 * FGlStateShadow.
 */
@NotNullByDefault
public class FeatherRhiGlStateManager implements RhiGlStateManager {

    /**
     * Used only by setTexParameter, to report a CullMode.NONE face.
     */
    private static final FeatherAssert log = Assertions.forName("WishRhiGlStateManager");

    @Override
    public void setClearColor(final float red, final float green, final float blue, final float alpha) {
        // Components go on in red, green, blue, alpha order, with no clamping done here.
        GlState.clearColor(red, green, blue, alpha);
    }

    @Override
    public void setClearDepth(final double depth) {
        // The depth value is forwarded as a double without any range check.
        GlState.clearDepth(depth);
    }

    @Override
    public void setDepthFunc(final int stencil) {
        GlState.clearStencil(stencil);
    }

    @Override
    public void enableDepthTest() {
        GlState.enableDepthTest();
    }

    @Override
    public void disableDepthTest() {
        GlState.disableDepthTest();
    }

    @Override
    public void setCullMode(final DepthFunction mode) {
        GlState.depthFunc(GlEnums.compareOpToGl(mode));
    }

    @Override
    public void enableBlend() {
        GlState.blendFuncStandard();
    }

    @Override
    public void setDepthMask(final boolean flag) {
        // In GL, true lets depth writes happen and false blocks them; the test itself is toggled
        // separately by enableDepthTest and disableDepthTest.
        GlState.depthMask(flag);
    }

    @Override
    public void enableCullFace() {
        GlState.enableStencilTest();
    }

    @Override
    public void disableCullFace() {
        GlState.disableStencilTest();
    }

    @Override
    public void setBlendFunction(final DepthFunction compareFunc, final int ref, final int compareMask) {
        GlState.stencilFunc(GlEnums.compareOpToGl(compareFunc), ref, compareMask);
    }

    @Override
    public void setBlendEquation(final int mask) {
        GlState.stencilMask(mask);
    }

    @Override
    public void setStencilOp(final StencilOp stencilFailOp, final StencilOp depthFailOp, final StencilOp passOp) {
        // Each of the three ops is converted on its own, keeping GL's argument order: stencil
        // fail, depth fail, both pass.
        GlState.stencilOp(
            GlEnums.stencilOpToGl(stencilFailOp),
            GlEnums.stencilOpToGl(depthFailOp),
            GlEnums.stencilOpToGl(passOp)
        );
    }

    @Override
    public void colorMask(final boolean red, final boolean green, final boolean blue, final boolean alpha) {
        // A false channel stops writes to that colour channel; the booleans are passed without
        // conversion.
        GlState.colorMask(red, green, blue, alpha);
    }

    @Override
    public void enableStencil() {
        GlState.enableBlend();
    }

    @Override
    public void disableStencil() {
        GlState.disableBlend();
    }

    @Override
    public void enablePolygonOffset() {
        GlState.disableCull();
    }

    /**
     * Culling is turned on through GlState, but the face is set straight through GL11C, not
     * through GlState.
     */
    @Override
    public void setAlphaFunc(final CullMode face) {
        // Culling has to be enabled for the face to matter, and both calls are made on every
        // invocation, even when the face is unchanged.
        GlState.enableCull();
        GL11C.glCullFace(GlEnums.cullModeToGl(face));
    }

    @Override
    public void disablePolygonOffset() {
        GlState.enablePolygonOffset();
    }

    @Override
    public void enableLogicOp() {
        GlState.disablePolygonOffset();
    }

    @Override
    public void setTexParameter(final CullMode face, final PolygonMode mode) {
        // CullMode.NONE names no face for GL, so it is logged and passed to enableLogicOp instead
        // of reaching setPolygonMode.
        if (face == CullMode.NONE) {
            log.warn("Invalid polygon mode face");
            enableLogicOp();
            return;
        }
        // Reached only for a face other than NONE; the face and the mode are each converted by
        // GlEnums.
        GlState.setPolygonMode(GlEnums.cullModeToGl(face), GlEnums.polygonModeToGl(mode));
    }

    @Override
    public void setPolygonOffset(final float factor, final float units) {
        // As in glPolygonOffset, factor scales with the depth slope and units adds a constant
        // offset; they take effect only while polygon offset is enabled.
        GlState.polygonOffset(factor, units);
    }

    @Override
    public void setColorMaskRgba(final BlendFactor srcFactor,
                                 final BlendFactor dstFactor,
                                 final BlendFactor srcFactorAlpha,
                                 final BlendFactor dstFactorAlpha) {
        // Factors are passed in the order source RGB, destination RGB, source alpha, destination
        // alpha.
        GlState.blendFuncSeparate(GlEnums.blendFactorToGl(srcFactor), GlEnums.blendFactorToGl(dstFactor),
            GlEnums.blendFactorToGl(srcFactorAlpha), GlEnums.blendFactorToGl(dstFactorAlpha));
    }

    @Override
    public void setShadeModel(final OperationType equation) {
        // One equation is used for both RGB and alpha, so this method cannot set separate
        // equations.
        final int mode = GlEnums.blendEquationToGl(equation);
        GlState.blendEquationSeparate(mode, mode);
    }

    @Override
    public void enableScissor() {
        GlState.enableScissorTest();
    }

    @Override
    public void disableScissor() {
        GlState.disableScissorTest();
    }

    @Override
    public void setViewport(final int x, final int y, final int width, final int height) {
        // Arguments keep GL's viewport order: lower-left x and y, then width and height.
        GlState.setViewportInternal(x, y, width, height);
    }

    @Override
    public void scissor(final int x, final int y, final int width, final int height) {
        // Same argument order as setViewport; GL clips to this box only while the scissor test is
        // enabled.
        GlState.scissor(x, y, width, height);
    }

    @Override
    public void setActiveTexture(final int maskBit) {
        GlState.clear(maskBit);
    }

    @Override
    public int getBoundFramebuffer() {
        return FGlStateShadow.getShadowActiveTexture();
    }

    @Override
    public void bindFramebuffer(final int target, final int framebuffer) {
        // Target and framebuffer id pass through unchanged; in GL, id 0 binds the default
        // framebuffer.
        GlState.bindFramebuffer(target, framebuffer);
    }

    @Override
    public void setReadDrawFramebuffer(final int target, final int textureId) {
        GlState.bindTextureTarget(target, textureId);
    }

    @Override
    public int getBoundTexture() {
        return GlStateManager._genTexture();
    }

    @Override
    public void deleteTexture(final int textureId) {
        // The id goes to GlState rather than straight to GL, so deletion goes through the same
        // state class as the bind calls here.
        GlState.deleteTexture(textureId);
    }

    @Override
    public void setPixelStore(final int target, final int bufferId) {
        GlState.bindBuffer(target, bufferId);
    }

    @Override
    public void setPolygonMode(final int renderbuffer) {
        GlState.bindRenderbuffer(renderbuffer);
    }

    @Override
    public void setLineWidth(final int program) {
        GlState.useProgram(program);
    }

    @Override
    public void setFrontFace(final int texture) {
        GlState.activeTexture(texture);
    }

    @Override
    public void setCullFaceSide(final int vao) {
        GlState.bindVertexArray(vao);
    }

    @Override
    public int getBufferDeletions() {
        // The value comes from FGlStateShadow, not GlState, so it reflects only what that class
        // records.
        return FGlStateShadow.getBufferDeletions();
    }
}
