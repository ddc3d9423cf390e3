package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.function.Consumer;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * A button that opens the {@link ColorPickerWindow} color picker when activated.
 *
 * <p>This element displays a color swatch and opens a color picker dialog when clicked. The
 * dialog can offer chroma mode and opacity editing.
 *
 * <p>The button displays the selected color as a fill over a swatch backing.
 */
@ProfileClass
public class ColorPickerButton extends PressableWidget {

    public static final String BUTTON_STYLE_CLASS = "color-picker-button";

    private final Box frame;
    private final Box fill;

    private TextSequence title = TextSequence.EMPTY;
    /**
     * Parsed by refreshPreview. An unparsable value renders as argb 0.
     */
    private String color = "#000000";
    private boolean chroma;
    private boolean chromaAvailable;
    private boolean opacity;

    @Nullable private Consumer<ColorPickerWindow.ColorPickerResult> changeListener;

    /** Creates a new color picker button swatch. */
    public ColorPickerButton() {
        super("Color Button");
        this.getStyleSet().addName("color-picker-button");
        this.setFlexGrow(0f);
        this.setWidth(ColorPicker.dp(48.0f));
        this.setHeight(ColorPicker.dp(24.0f));
        // The button, backing and fill all use the same density-scaled 8 radius so that their
        // corners line up.
        this.setBorderRadius(8.0f * Theme.currentTheme().uiScale);

        this.frame = ColorPicker.createSwatchBacking(8.0f * Theme.currentTheme().uiScale);
        this.addChild(frame);

        // Added after the backing, so the fill is the later child. Absolute positioning with every
        // edge at 0 stretches it over the whole button.
        this.fill = new Box("Color Button Fill");
        this.fill.setPositionType(YogaPositionType.ABSOLUTE);
        this.fill.setPosition(YogaEdge.ALL, ColorPicker.dp(0.0f));
        this.fill.setBorderRadius(8.0f * Theme.currentTheme().uiScale);
        this.addChild(fill);

        // Must run last because it uses both fill and frame.
        this.refreshPreview();
    }

    /**
     * Sets the title text displayed in the color picker dialog.
     *
     * @param title the title text
     */
    public void setTitle(TextSequence title) {
        this.title = title;
    }

    /**
     * Returns the currently selected color string.
     *
     * @return the current color string
     */
    public String getColor() {
        return this.color;
    }

    /**
     * Sets the current color.
     *
     * @param color the color string
     */
    public void setColor(String color) {
        // Does not call the change listener. Only a dialog result does.
        this.color = color;
        this.refreshPreview();
    }

    /**
     * Returns whether chroma mode is enabled.
     *
     * @return true if chroma mode is on, false otherwise
     */
    public boolean isChroma() {
        return chroma;
    }

    /**
     * Sets whether chroma mode is enabled.
     *
     * @param chroma true to enable chroma mode
     */
    public void setChroma(boolean chroma) {
        this.chroma = chroma;
        this.refreshPreview();
    }

    /**
     * Sets whether chroma option should be available in the color picker dialog.
     *
     * @param chromaAvailable whether chroma is available
     */
    public void setChromaAvailable(boolean chromaAvailable) {
        // Read only when the dialog opens. Changing it later does not affect an open dialog.
        this.chromaAvailable = chromaAvailable;
    }

    /**
     * Sets whether opacity (alpha) editing is enabled in the color picker dialog.
     *
     * @param opacity true to enable opacity editing
     */
    public void setOpacity(boolean opacity) {
        this.opacity = opacity;
    }

    /**
     * Sets the callback invoked when the dialog returns a new color.
     *
     * @param onChange callback receiving the new {@link ColorPickerWindow.ColorPickerResult}, or null to remove
     */
    public void setOnChange(@Nullable Consumer<ColorPickerWindow.ColorPickerResult> onChange) {
        this.changeListener = onChange;
    }

    @Override
    protected void onActivate() {
        ScreenStack router = this.getRouter();
        // Outside a RouterScene there is nowhere to push the modal, so activation does nothing.
        if (router == null) {
            return;
        }

        // Open the color picker dialog
        ColorPickerWindow dialog =
                new ColorPickerWindow(
                        title, color, chroma, chromaAvailable, opacity, this::onPickerResult);
        router.pushModal(dialog);
    }

    /**
     * Called with the result of the color picker dialog.
     *
     * @param result the picker result, or null if there is none
     */
    private void onPickerResult(@Nullable ColorPickerWindow.ColorPickerResult result) {
        // A null result leaves color and chroma unchanged and does not call the listener.
        if (result == null) {
            return;
        }
        // State is updated before the listener runs, so the listener sees the new getColor() and
        // isChroma().
        this.color = result.getColor();
        this.chroma = result.isChroma();
        this.refreshPreview();

        if (changeListener != null) {
            changeListener.accept(result);
        }
    }

    private void refreshPreview() {
        // In chroma mode the color string is not parsed. The fill gets a full-alpha key and the
        // backing gets the opaque value 0xFF000000.
        if (this.chroma) {
            this.fill.setValue(
                    BACKGROUND, new AlphaKey(255));
            ColorPicker.setBackingTransparency(frame, 0xFF000000);
            return;
        }
        ColorParser.ParsedColor hsva = ColorParser.parseHex(this.color, true);
        // When parsing fails, both the fill and the backing receive 0.
        int argb = hsva == null ? 0 : ColorParser.toRgba(hsva).toArgb();
        this.fill.setValue(
                BACKGROUND, SolidColor.of(argb));
        ColorPicker.setBackingTransparency(frame, argb);
    }

    @Nullable
    private ScreenStack getRouter() {
        RenderScene scene = this.getScene();
        if (scene instanceof RoutedScreen routerScene) {
            return routerScene.getIdentifier();
        }
        return null;
    }
}
