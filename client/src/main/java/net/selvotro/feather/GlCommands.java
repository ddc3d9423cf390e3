package net.selvotro.feather;

/**
 * Direct GL state commands used around the offscreen effect passes.
 */
public final class GlCommands {

    private GlCommands() {
    }

    /**
     * Puts the state that the stencil-masked blur passes change back to the game's defaults: stencil
     * test off with a full write mask, all colour channels and depth writes on, default blending.
     */
    public static void resetRenderState() {
        GlStateUtil.disableStencilTest();
        GlStateUtil.setStencilMask(0xFF);
        GlStateUtil.setColorMask(true, true, true, true);
        GlStateUtil.setDepthMask(true);
        GlStateUtil.useDefaultBlendFunc();
    }
}
