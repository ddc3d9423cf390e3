package net.selvotro.feather;

public class HudPanelBackground extends RoundedRectangle {
    private static final ValueHolder<CoreModule> settingsHolder =
        ModuleRegistry2.lazy(CoreModule.class);

    public HudPanelBackground() {
        super(UiResources.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50);
    }

    /**
     * The corner radius is reread from CoreModule on every draw, keyed by offsetY truncated to
     * int.
     */
    @Override
    public void draw(CubeRenderer renderer, float mouseX, float mouseY, float partialTicks, float offsetY, float offsetX, float posX) {
        this.setRadius(settingsHolder.getValue().getCornerRadius((int) offsetY));
        super.draw(renderer, mouseX, mouseY, partialTicks, offsetY, offsetX, posX);
    }
}
