package net.selvotro.feather;

public class SizedWidget extends RoundedRectangle {
    private static final Provider2<ModuleConfig> settingsHolder =
        ComponentRegistry2.lazyProvider(ModuleConfig.class);

    public SizedWidget() {
        super(UiResources.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50);
    }

    /**
     * The corner radius is reread from ModuleConfig on every draw, keyed by offsetY truncated to
     * int.
     */
    @Override
    public void draw(CubeRenderer renderer, float mouseX, float mouseY, float partialTicks, float offsetY, float offsetX, float posX) {
        this.setRadius(settingsHolder.provide().getCornerRadius((int) offsetY));
        super.draw(renderer, mouseX, mouseY, partialTicks, offsetY, offsetX, posX);
    }
}
