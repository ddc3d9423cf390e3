/*
 * Before delegating to the superclass, sets the widget's target to the slot that the shared
 * service returns for the index passed as q, cast to int.
 */
package net.selvotro.feather;

public class ItemContainer extends WidgetBase {

    private static final ElementSupplier<ColorCodes> inventoryService = ElementRegistry.lazyOf(ColorCodes.class);

    public ItemContainer() {
        super(UiTextures.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50);
    }

    @Override
    public void renderSlot(RenderBufferSource renderBufferSource, float i, float j, float k, float l, float q, float r) {
        setTarget(inventoryService.get().getSlot((int) q));
        super.renderSlot(renderBufferSource, i, j, k, l, q, r);
    }
}
