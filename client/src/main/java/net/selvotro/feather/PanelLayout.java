package net.selvotro.feather;

/**
 * Span and stroke width computed from a {@link CrosshairModule} and its settings.
 */
public class PanelLayout {

    public int color;
    public float left;
    public float right;
    public float scale;
    public float halfWidth;

    public void layout(CrosshairModule module, CrosshairModule.CrosshairSettings crosshairSettings,
            int color) {
        this.color = color;
        this.left = (float) module.getDynamicGap();
        this.scale = crosshairSettings.thickness;
        // right is the size scale minus 6, offset by the gap. For example, gap 2 and size scale 10
        // give left 2, right 6 and halfWidth 2.
        this.right = (float) (module.getSizeScale() - 6.0 + this.left);
        this.halfWidth = (this.right - this.left) / 2;
    }
}
