package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

/**
 * Guice uses ItemRendererImpl when no explicit binding for this interface is configured.
 */
@ImplementedBy(ItemRendererImpl.class)
interface ItemRenderer
{

    void setup(Scalable scalable);

    void finish();

    void renderCount(DrawContext direction, int count);

    void renderFlag(DrawContext direction, boolean flag);

    void renderStack(DrawContext direction, Transform transform, int startOffset);

    void renderStackWithCallback(DrawContext direction, Transform transform, int startOffset, HudEditor.HandleSide side);

    void renderArea(DrawContext direction, double canvasWidth, double canvasHeight, int borderWidth, int borderHeight, HudEditor.HandleSide cornerRadius);

    void renderModel(DrawContext direction, ResizeHandles callback);
}
