package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2960;

import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * Scene node that mirrors a text overlay ({@link OverlayElement2}) for the retained HUD scene: the
 * background and text style taken from the overlay's settings, its text, size and text position,
 * and an optional icon. Draws what the overlay draws on its direct path; any change marks it dirty.
 */
public class LabelElement extends SceneNode {

    private boolean background;
    @Nullable
    private BoxStyle backgroundStyle;
    @Nullable
    private TextStyle2 textStyle;
    private boolean textShadow;
    /** Colour that replaces the style's text brush; null keeps the style's own brush. */
    @Nullable
    private Integer color;

    private String content = "";
    private int width;
    private int height;
    private float textX;
    private float textY;

    @Nullable
    private class_2960 icon;
    private float iconX1;
    private float iconY1;
    private float iconX2;
    private float iconY2;

    public LabelElement(String name) {
        super(name);
        setValue(Z_INDEX, 0);
        setPositionType(YogaPositionType.ABSOLUTE);
    }

    /**
     * Takes a snapshot of the overlay's background and text style; later edits of the settings are
     * seen only after the next call.
     */
    public void applyStyle(HudBackgroundConfig config) {
        this.background = config.displayMode == DisplayMode.BACKGROUND;
        this.backgroundStyle = IconFactory.styledIcon(config);
        this.textStyle = Brushes.fromConfig(config);
        this.textShadow = config.textShadow;
        // A colour set for the earlier style does not outlive it; the overlay sets it again.
        this.color = null;
        markDirtyIfNeeded();
    }

    public void setContent(String content, int width, int height, float textX, float textY) {
        if (Objects.equals(this.content, content) && this.width == width && this.height == height
                && this.textX == textX && this.textY == textY) {
            return;
        }
        this.content = content;
        this.width = width;
        this.height = height;
        this.textX = textX;
        this.textY = textY;
        markDirtyIfNeeded();
    }

    public void setColor(int color) {
        if (this.color != null && this.color == color) {
            return;
        }
        this.color = color;
        markDirtyIfNeeded();
    }

    /**
     * Sets the icon drawn over the given corners; a null icon removes it.
     */
    public void setIcon(@Nullable class_2960 icon, float x1, float y1, float x2, float y2) {
        if (Objects.equals(this.icon, icon) && this.iconX1 == x1 && this.iconY1 == y1
                && this.iconX2 == x2 && this.iconY2 == y2) {
            return;
        }
        this.icon = icon;
        this.iconX1 = x1;
        this.iconY1 = y1;
        this.iconX2 = x2;
        this.iconY2 = y2;
        markDirtyIfNeeded();
    }

    @Override
    public void render(GuiContext ctx, Opacity state) {
        // Empty text draws nothing, not even the background, as on the overlay's direct path.
        if (this.content.isEmpty() || this.textStyle == null) {
            return;
        }
        if (this.background && this.backgroundStyle != null) {
            ctx.getSceneCollector().submit(new BackgroundRenderCommand(
                    RenderState.DEPTH_OPAQUE_BLEND, ctx.createTransform(),
                    0.0F, 0.0F, 0.0F, this.width, this.height, this.backgroundStyle));
        }
        if (this.icon != null) {
            BoxStyle iconStyle = BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(TextureView.fromTextureTinted(this.icon, -1)).build();
            ctx.getSceneCollector().submit(new BackgroundRenderCommand(
                    RenderState.OPAQUE_BLEND, ctx.createTransform(),
                    this.iconX1, this.iconY1, 0.0F, this.iconX2, this.iconY2, iconStyle));
        }
        TextStyle2 style = this.color == null ? this.textStyle
                : TextStyle2.Builder.obtain().textBrush(new SolidColor(this.color)).shadow(this.textShadow).build();
        ctx.getSceneCollector().submit(new TextElement2(
                RenderStateKey.NORMAL, ctx.createTransform(), this.textX, this.textY,
                TextSequence.of(this.content), style));
    }
}
