/*
 * Builds a modal color picker: a backdrop panel whose content box holds a ColorPicker seeded with
 * the given color, chroma and opacity flags. The picker's color callback parses each edit into
 * currentColor, and its chroma callback tracks the chroma flag. Favorite toggles update
 * ColorHistory and then refresh the picker's favorite and recent lists. When the panel hides, the
 * outcome is compared once against the normalized starting color, recorded in recent history if
 * the color changed, and passed to onResult.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.Locale;
import java.util.function.Consumer;

import lombok.Data;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * Lightweight standalone color picker window.
 *
 */
@ProfileClass
public class ColorPickerWindow extends ModalPanel {

    public static final String WINDOW_ID = "color-picker-window";

    public static final String BACKDROP_ID = "color-picker-backdrop";

    private static final int BACKDROP_COLOR = Theme.argb(13, 15, 18, 1.0F);

    private static final int INNER_COLOR = Theme.argb(15, 18, 21, 1.0F);

    private final ColorPicker picker;

    private final String initialColor;

    private final boolean initialChroma;

    private final boolean opacity;

    @Nullable
    private final Consumer<ColorPickerWindow.ColorPickerResult> onResult;

    @Nullable
    private String currentColor;

    private boolean chroma;
    /**
     * Set by the first notifyResult, so onResult fires at most once for this window even if onHide
     * runs again.
     */
    private boolean resultNotified;

    public ColorPickerWindow(TextSequence title, String color, boolean chroma, boolean chromaAvailable, boolean opacity, @Nullable Consumer<ColorPickerWindow.ColorPickerResult> onResult) {
        super("Color Picker Window");
        this.initialColor = color;
        this.initialChroma = chroma;
        this.chroma = chroma;
        this.opacity = opacity;
        this.onResult = onResult;

        // When plain rendering is on, the backdrop color, border radius, gradients and inner box
        // are all skipped, and only the style names added below remain for styling.
        var themed = ColorPicker.isPlainRendering();

        this.getStyleSet().addName(BACKDROP_ID);
        if (!themed) {
            this.setValue(BACKGROUND, SolidColor.of(Theme.withAlpha(BACKDROP_COLOR, 0.85F)));
        }

        var block = this.getContent();
        block.getStyleSet().addName(WINDOW_ID);

        block.setWidth(ColorPicker.dp(498));
        block.setPadding(YogaEdge.HORIZONTAL, ColorPicker.dp(2));
        if (!themed) {
            block.setBorderRadius(8 * Theme.currentTheme().uiScale);

            var edge = Theme.argb(23, 27, 32, 1.0F);
            var mid = Theme.argb(14, 16, 19, 1.0F);
            block.setValue(BACKGROUND, Gradient.evenlySpaced(-28, edge, mid, mid, edge));

            var inner = new Box("Color Picker Window Background");
            inner.setPositionType(YogaPositionType.ABSOLUTE);
            // Inset 3 dp on every edge, so the outer edge-to-middle gradient stays visible as a
            // frame around this inner layer.
            inner.setPosition(YogaEdge.ALL, ColorPicker.dp(3));
            inner.setBorderRadius(5 * Theme.currentTheme().uiScale);
            inner.setValue(BACKGROUND, Gradient.evenlySpaced(-28, BACKDROP_COLOR, INNER_COLOR));
            block.addChild(inner);
        }

        this.picker = new ColorPicker();
        this.picker.setPadding(YogaEdge.ALL, ColorPicker.dp(24));
        this.picker.setTitle(title);

        this.picker.setChromaAvailable(chromaAvailable);
        this.picker.setChroma(chroma);
        this.picker.setOpacityEnabled(opacity);

        this.picker.setColor(color);

        this.syncPickerOptions();

        // Edits after construction arrive here; with a chroma start, the seeding below is skipped
        // and currentColor stays null until the user edits.
        this.picker.setOnColorChange(this::applyInput);

        // Seed the current color from the hex the picker resolved
        if (!this.picker.isChroma() && !this.picker.getLastHex().isEmpty()) {
            this.applyInput(this.picker.getLastHex());
        }

        // The chroma flag changes only through this callback after construction; notifyResult
        // compares it with initialChroma.
        this.picker.setOnChromaChange((BooleanConsumer) state -> this.chroma = state);
        // Favorites are kept separately for each opacity mode, and both lists are re-read after
        // every toggle.
        this.picker.setOnFavoriteToggle(hex -> {
            ColorHistory.toggleFavoriteColor(hex, this.opacity);
            this.syncPickerOptions();
        });

        this.getContent().addChild(this.picker);
    }

    public ColorPicker getPicker() {
        return this.picker;
    }

    @Override
    protected void onHide() {
        this.notifyResult();
    }

    private void applyInput(String output) {
        // A null from ColorParser leaves the last valid color in place, so input that doesn't
        // parse is ignored.
        var parsed = ColorParser.parse(output, this.opacity);
        if (parsed != null) {
            this.currentColor = parsed;
        }
    }

    private void notifyResult() {
        if (this.resultNotified) {
            return;
        }
        this.resultNotified = true;

        // A chroma result carries no picked color
        if (this.chroma) {
            this.currentColor = null;
        }

        // Normalize the input color
        var normalized = ColorParser.parse(this.initialColor.toUpperCase(Locale.ROOT), this.opacity);
        var initial = normalized != null ? normalized : this.initialColor;

        ColorPickerResult result = null;
        // A result exists only when the color moved away from the baseline or the chroma flag
        // flipped; otherwise onResult receives null. With chroma on, the reported color is the
        // baseline.
        if ((this.currentColor != null && !this.currentColor.equals(initial)) || this.chroma != this.initialChroma) {
            result = new ColorPickerResult(this.currentColor != null ? this.currentColor : initial, this.chroma);
        }

        // Only a new, non-chroma color enters recent history: for example, turning chroma off
        // without an edit gives a result whose color equals the baseline, and nothing is recorded.
        if (result != null && !result.getColor().equals(initial) && !this.chroma) {
            ColorHistory.addRecentColor(result.getColor(), this.opacity);
        }

        if (this.onResult != null) {
            this.onResult.accept(result);
        }
    }

    private void syncPickerOptions() {
        this.picker.setFavoriteColors(ColorHistory.getFavoriteColors(this.opacity));
        this.picker.setRecentColors(ColorHistory.getRecentColors(this.opacity));
    }

    @Data
    public static final class ColorPickerResult {
        private final String color;
        private final boolean chroma;

        @Override
        public String toString() {
            return "YColorPickerWindow.Result(color=" + this.getColor() + ", chroma=" + this.isChroma() + ")";
        }
    }
}
