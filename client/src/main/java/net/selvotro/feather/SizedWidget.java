/*
 * Draws a nine-slice background texture whose corner size is refreshed on each draw from the value
 * held by sizeSource.
 */
package net.selvotro.feather;

public class SizedWidget extends NineSlice {

    private final static ValueHolder<CoreModule> sizeSource = ModuleRegistry2.lazy(CoreModule.class);
    public SizedWidget() {
        super(Textures.BACKGROUND_TEXTURE,
            110, 104, 54, 54,
            56, 50);
    }

    @Override
    public void draw(BufferSource bufferSource, Transform transform, float posX, float posY, float posZ, float renderWidth, float renderHeight, float alphaCoefficient) {
        // The radius is keyed on the truncated render height (20.9 becomes 20) and is set before
        // the superclass draws.
        this.setCornerSize(sizeSource.getValue().getCornerRadius((int) renderHeight));
        super.draw(bufferSource, transform, posX, posY, posZ, renderWidth, renderHeight, alphaCoefficient);
    }
}
