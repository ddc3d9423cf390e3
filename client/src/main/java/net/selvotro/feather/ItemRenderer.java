/*
 * Package-private interface of drawing calls that each take a GuiContext, with setup taking a
 * Scalable and finish taking nothing; Guice picks the implementation through the annotation below.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

/**
 * Guice uses ModLayoutOverlayRenderer when no explicit binding for this interface is configured.
 */
@ImplementedBy(ModLayoutOverlayRenderer.class)
interface ItemRenderer
{

    void setup(Scalable scalable);

    void finish();

    void renderCount(GuiContext direction, int count);

    void renderFlag(GuiContext direction, boolean flag);

    void renderStack(GuiContext direction, Transform transform, int startOffset);

    void renderStackWithCallback(GuiContext direction, Transform transform, int startOffset, HudEditor.HandleSide side);

    /**
     * Takes the canvas size as doubles but the border size as ints, with a HandleSide as the last
     * argument.
     */
    void renderArea(GuiContext direction, double canvasWidth, double canvasHeight, int borderWidth, int borderHeight, HudEditor.HandleSide cornerRadius);

    void renderModel(GuiContext direction, ResizeHandles callback);
}
