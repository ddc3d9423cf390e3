/*
 * Builds a color-picker panel out of flex boxes and keeps one parsed hue, saturation, value and
 * alpha model as the single source of the current color. Input from the saturation/value area, the
 * hue slider, the alpha slider, the hex field and the swatches all ends in applyColor or an update
 * method, which replace the model and call syncViews. syncViews then redraws the dependent
 * controls, writes the hex field without re-triggering it, and passes a hex string to the
 * color-change callback only when that string differs from the last one sent and chroma is off.
 * Chroma mode dims and hides the editing parts and holds back that callback. The nested widgets
 * keep a back reference to the picker and call its package-private methods.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaGutter;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * A color picker with a saturation/value area, hue and alpha sliders, a hex field
 * and rows of favorite and recent swatches.
 */
@ProfileClass
public class ColorPicker extends Box {

    public static final String COLOR_PICKER_ID = "color-picker";
    private static final String slImagePath = "resource:/assets/dawn/textures/gui/web/img/color-picker-sl.png";
    private static final String hueImagePath = "resource:/assets/dawn/textures/gui/web/img/color-picker-hue-vertical.png";
    static final int LIGHT_BACKING = 0xFFE6E6E6;
    static final int DARK_BACKING = 0xFF8C8C8C;
    /**
     * Matches '#' followed by 3, 6 or 8 hex digits in either case; the RGB pattern below drops the
     * 8-digit form, and onHexTyped picks between them by opacityEnabled, so "#3366CC80" passes
     * only while opacity is enabled.
     */
    private static final Pattern ARGB_HEX_PATTERN = Pattern.compile("^#([a-f0-9]{3}|[a-f0-9]{6}|[a-f0-9]{8})$", Pattern.CASE_INSENSITIVE);
    private static final Pattern RGB_HEX_PATTERN = Pattern.compile("^#([a-f0-9]{3}|[a-f0-9]{6})$", Pattern.CASE_INSENSITIVE);
    private static final String DEFAULT_HEX = "#000000";
    private static final float SL_HEIGHT = 110f;
    private static final float LEFT_WIDTH = 210f;

    public static final String TITLE_ID = "color-picker-title";
    public static final String TEXT_ID = "color-picker-text";
    public static final String HEX_ID = "color-picker-hex";
    public static final String SWATCH_ID = "color-picker-swatch";

    /**
     * These three colors are read from the theme once, when the picker is built, so a later theme
     * switch does not reach them.
     */
    private final int lightBackingColor = Theme.currentTheme().text;
    private final int textColor = Theme.currentTheme().text;
    private final int thumbColor = Theme.currentTheme().accent;

    private TextSequence title = TextSequence.EMPTY;
    /**
     * The color that reset() returns to; only setColor assigns it, so drags and typing change the
     * model but never this value.
     */
    private String color = DEFAULT_HEX;
    private boolean chromaAvailable;
    /**
     * chromaRequested is what setChroma last asked for, while chromaActive below is the mode
     * actually shown; reset() brings the shown mode back to the requested one when the two differ.
     */
    private boolean chromaRequested;
    private boolean opacityEnabled;
    private boolean locked;
    private List<String> favoriteColors = Collections.emptyList();
    private List<String> recentColors = Collections.emptyList();
    @Nullable
    private ColorParser.ParsedColor model;
    boolean chromaActive;
    /**
     * Starts empty, so the first syncViews with chroma off always sends its hex to the
     * color-change callback.
     */
    private String lastHex = "";

    @Nullable
    private Consumer<String> onColorChange;
    @Nullable
    private BooleanConsumer onChromaChange;
    @Nullable
    private Consumer<String> onFavoriteToggle;
    @Nullable
    private Runnable onControlClick;

    private final TextElement titleLabel;
    private final TextElement chromaLabel;
    private final ToggleWidget chromaToggle;
    private final Button resetButton;

    private final Box leftColumn;
    private final Box slArea;
    private final SlArea slInput;
    final Box slThumb;
    private final HueSlider hueSlider;
    private final Box selectedColor;
    private final Box selectedValue;
    private final Box selectedBacking;
    private final PressableWidget favoriteButton;
    private final TextElement favoriteIcon;
    private final SliderWidget alphaSlider;
    private final Box alphaGradient;
    private final Box alphaRow;
    private final Box manualRow;
    private final HexInput hexInput;
    private final TextElement hexLabel;
    private final SwatchRow favoriteRow;
    private final SwatchRow recentRow;

    /**
     * Children are built and attached top to bottom, and refreshControls and applyColor run only
     * at the end, because both touch nearly every field assigned here.
     */
    public ColorPicker() {
        super("Color Picker");
        getStyleSet().addName(COLOR_PICKER_ID);

        setFlexDirection(YogaFlexDirection.COLUMN);
        setGap(YogaGutter.ROW, dp(12));

        Box titleRow = createRow("Color Picker Title");
        titleRow.setJustifyContent(YogaJustify.SPACE_BETWEEN);
        titleLabel = createText(16, 22, 900, lightBackingColor);
        titleLabel.getStyleSet().addName(TITLE_ID);
        titleLabel.setValue(TextElement.MAX_LINES, 1);
        titleLabel.setValue(TextElement.TEXT_OVERFLOW, TextOverflow.ELLIPSIS);
        titleLabel.setFlexShrink(1f);
        titleRow.addChild(titleLabel);
        
        Box controls = createRow("Color Picker Header Controls");
        controls.setJustifyContent(YogaJustify.FLEX_END);
        chromaLabel = createText(12, 16, 800, textColor);
        chromaLabel.setContent(FlowTranslator.translateComponent("colorPicker.chromaTitle"));
        chromaLabel.setMargin(YogaEdge.RIGHT, dp(8));
        controls.addChild(chromaLabel);
        chromaToggle = new ToggleWidget();
        chromaToggle.setMargin(YogaEdge.RIGHT, dp(12));
        chromaToggle.setOnChange(this::onChromaToggled);
        controls.addChild(chromaToggle);
        resetButton = new Button(FlowTranslator.translateComponent("colorPicker.resetButtonText"), Button.ButtonVariant.SECONDARY);
        resetButton.setSize(Button.ButtonSize.SMALL);
        TextElement resetIcon = createIcon((char) 0xF2EA);
        resetIcon.setValue(TextElement.COLOR, SolidColor.of(Theme.currentTheme().text));
        resetButton.setIcon(resetIcon);
        resetButton.setAction(this::reset);
        controls.addChild(resetButton);
        titleRow.addChild(controls);
        addChild(titleRow);

        Box body = createRow("Color Picker Body");
        body.setAlignItems(YogaAlign.FLEX_START);
        leftColumn = new Box("Color Picker Left");
        leftColumn.setFlexGrow(1f);
        leftColumn.setFlexShrink(1f);
        leftColumn.setHeight(dp(LEFT_WIDTH));
        slArea = new Box("Color Picker SL");
        slArea.getStyleSet().addName(ColorPicker.COLOR_PICKER_ID + "-sl");
        slArea.setPositionType(YogaPositionType.ABSOLUTE);
        slArea.setPosition(YogaEdge.LEFT, dp(0));
        slArea.setPosition(YogaEdge.TOP, dp(0));
        slArea.setPosition(YogaEdge.BOTTOM, dp(0));
        // The right inset of 18 + 32 + 10 = 60 keeps the area clear of the hue slider, which spans
        // 14 to 46 from the right edge, and leaves a 14-unit gap between them.
        slArea.setPosition(YogaEdge.RIGHT, dp(18 + 32 + 10));
        slArea.setBorderRadius(10 * Theme.currentTheme().uiScale);
        ImageElement slOverlay = new ImageElement(slImagePath);
        slOverlay.setPositionType(YogaPositionType.ABSOLUTE);
        slOverlay.setPosition(YogaEdge.ALL, dp(0));
        slOverlay.setBorderRadius(10 * Theme.currentTheme().uiScale);
        slArea.addChild(slOverlay);
        slInput = new SlArea(this);
        slInput.setPositionType(YogaPositionType.ABSOLUTE);
        slInput.setPosition(YogaEdge.ALL, dp(0));
        slArea.addChild(slInput);
        slThumb = new Box("Color Picker SL Thumb");
        slThumb.getStyleSet().addName(ColorPicker.COLOR_PICKER_ID + "-sl-thumb");
        slThumb.setPositionType(YogaPositionType.ABSOLUTE);
        slThumb.setWidth(dp(20));
        slThumb.setHeight(dp(20));
        // Negative margins of half the 20-unit size put the thumb's center, not its corner, on the
        // percentage position that syncViews and SlArea write.
        slThumb.setMargin(YogaEdge.LEFT, dp(-10));
        slThumb.setMargin(YogaEdge.TOP, dp(-10));
        slThumb.setBorderRadius(10 * Theme.currentTheme().uiScale);
        slThumb.setValue(OUTLINE_COLOR, SolidColor.of(thumbColor));
        slThumb.setValue(OUTLINE_WIDTH, 3f);
        slInput.addChild(slThumb);
        leftColumn.addChild(slArea);
        hueSlider = new HueSlider(this);
        hueSlider.setPositionType(YogaPositionType.ABSOLUTE);
        hueSlider.setPosition(YogaEdge.TOP, dp(0));
        hueSlider.setPosition(YogaEdge.RIGHT, dp(14));
        hueSlider.setWidth(dp(18 + 14));
        hueSlider.setHeight(dp(LEFT_WIDTH));
        leftColumn.addChild(hueSlider);
        body.addChild(leftColumn);

        Box right = new Box("Color Picker Right");
        right.setWidth(dp(110));
        right.setFlexShrink(0f);
        right.setFlexDirection(YogaFlexDirection.COLUMN);
        TextElement selectedLabel = createText(16, 22, 800, textColor);
        selectedLabel.setContent(FlowTranslator.translateComponent("colorPicker.selectedColorLabel"));
        selectedLabel.setMargin(YogaEdge.BOTTOM, dp(8));
        right.addChild(selectedLabel);
        Box selected = createRow("Color Picker Selected");
        selected.setJustifyContent(YogaJustify.SPACE_BETWEEN);
        selected.setMargin(YogaEdge.BOTTOM, dp(10));
        selectedColor = new Box("Color Picker Selected Color");
        selectedColor.setFlexGrow(1f);
        selectedColor.setHeight(dp(32));
        selectedColor.setBorderRadius(8 * Theme.currentTheme().uiScale);

        // The checker backing sits under selectedValue, so a semi-transparent selected color shows
        // both backing shades through it; setBackingTransparency hides the backing when the color
        // is opaque.
        selectedBacking = createSwatchBacking(8 * Theme.currentTheme().uiScale);
        selectedColor.addChild(selectedBacking);

        selectedValue = new Box("Color Picker Selected Value");
        selectedValue.setPositionType(YogaPositionType.ABSOLUTE);
        selectedValue.setPosition(YogaEdge.ALL, dp(0));
        selectedValue.setBorderRadius(8 * Theme.currentTheme().uiScale);
        selectedValue.getStyleSet().addName(SWATCH_ID);

        selectedColor.addChild(selectedValue);
        selected.addChild(selectedColor);
        favoriteButton = new PressableWidget("Color Picker Favorite");
        favoriteButton.getStyleSet().addName(ColorPicker.COLOR_PICKER_ID + "-favorite");
        favoriteButton.setWidth(dp(24));
        favoriteButton.setHeight(dp(24));
        favoriteButton.setFlexShrink(0f);
        favoriteButton.setMargin(YogaEdge.LEFT, dp(4));
        favoriteButton.setAlignItems(YogaAlign.CENTER);
        favoriteButton.setJustifyContent(YogaJustify.CENTER);
        favoriteButton.setBorderRadius(12 * Theme.currentTheme().uiScale);
        favoriteIcon = createIcon((char) 0xF004);
        favoriteIcon.setValue(TextElement.FONT_SIZE, 14f);
        favoriteButton.addChild(favoriteIcon);
        favoriteButton.setAction(this::onFavoriteClicked);
        selected.addChild(favoriteButton);
        right.addChild(selected);
        
        alphaRow = new Box("Color Picker Alpha");
        alphaRow.setHeight(dp(12));
        alphaRow.setMargin(YogaEdge.BOTTOM, dp(10));
        alphaRow.setBorderRadius(8 * Theme.currentTheme().uiScale);

        alphaRow.addChild(createSwatchBacking(8 * Theme.currentTheme().uiScale));
        alphaGradient = new Box("Color Picker Alpha Gradient");
        alphaGradient.setPositionType(YogaPositionType.ABSOLUTE);
        alphaGradient.setPosition(YogaEdge.ALL, dp(0));
        alphaGradient.setBorderRadius(8 * Theme.currentTheme().uiScale);
        alphaRow.addChild(alphaGradient);
        
        // The slider runs from 0 to 1 in steps of 0.01 and starts at 1, matching the alpha range
        // that onAlphaChanged accepts.
        alphaSlider = new SliderWidget(0f, 1f, 0.01f, 1.0f);
        alphaSlider.getStyleSet().addName(COLOR_PICKER_ID + "-alpha-" + "slider");
        alphaSlider.setPositionType(YogaPositionType.ABSOLUTE);
        alphaSlider.setPosition(YogaEdge.ALL, dp(0));
        alphaSlider.setWidth(LayoutValue.ofPercent(100));
        alphaSlider.setHeight(LayoutValue.ofPercent(100));
        alphaSlider.setOnChange(this::onAlphaChanged);
        // Each change moves the model through onAlphaChanged, while only the commit at the end of
        // an interaction counts as a control click.
        alphaSlider.setOnCommit(alpha -> fireControlClick());
        alphaRow.addChild(alphaSlider);
        
        right.addChild(alphaRow);
        manualRow = new Box("Color Picker Manual");
        manualRow.setFlexDirection(YogaFlexDirection.COLUMN);
        manualRow.setAlignItems(YogaAlign.CENTER);

        hexInput = new HexInput(this);
        hexInput.setWidth(LayoutValue.ofPercent(100));
        hexInput.setHeight(dp(21));
        hexInput.setMargin(YogaEdge.BOTTOM, dp(4));
        hexInput.setPadding(YogaEdge.TOP, dp(1));
        hexInput.getStyleSet().addName(HEX_ID);
        // When theme overrides exist, the rounded corners, background and text color are not set
        // here, which leaves those looks to the overrides.
        if (!isPlainRendering()) {
            hexInput.setBorderRadius(4 * Theme.currentTheme().uiScale);
            hexInput.setValue(BACKGROUND, SolidColor.of(Theme.currentTheme().withTextAlpha(0.05f)));
        }
        hexInput.setValue(OUTLINE_WIDTH, 1f);
        hexInput.setValue(FONT_SIZE, 12f);
        hexInput.setValue(TextElement.LINE_HEIGHT, dp(16));
        hexInput.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.PRIMARY);
        hexInput.setValue(TextElement.FONT_WEIGHT, 800);
        if (!isPlainRendering()) {
            hexInput.setValue(TextElement.COLOR, SolidColor.of(textColor));
        }
        hexInput.setValue(TextElement.TEXT_ALIGN, TextAlignment.CENTER);
        manualRow.addChild(hexInput);
        hexLabel = createText(14, 20, 600, textColor);
        hexLabel.setValue(TextElement.TEXT_ALIGN, TextAlignment.CENTER);
        manualRow.addChild(hexLabel);
        right.addChild(manualRow);
        body.addChild(right);
        addChild(body);

        favoriteRow = new SwatchRow(this, FlowTranslator.translateComponent("colorPicker.favoriteColorsTitle"));
        addChild(favoriteRow);
        recentRow = new SwatchRow(this, FlowTranslator.translateComponent("colorPicker.recentColorsTitle"));
        addChild(recentRow);

        // refreshControls sets visibility and chroma state first; applyColor then parses the
        // default hex so the model, the thumbs and the hex field start filled.
        refreshControls();
        applyColor(color, false);
    }

    /** Sets the uppercased picker title. */
    public void setTitle(TextSequence title) {
        this.title = title;
        // The stored title keeps its original case; only the shown label is uppercased, with the
        // root locale so the result does not depend on the user's locale.
        titleLabel.setContent(TextSequence.of(title.toString().toUpperCase(java.util.Locale.ROOT)));
    }

    /** Sets the active color for the picker. */
    public void setColor(String color) {
        // An empty string is ignored outright. Any other value becomes the reset target even if it
        // later fails to parse, in which case applyColor leaves the model as it was.
        if (color.isEmpty()) {
            return;
        }
        this.color = color;
        applyColor(color, false);
    }

    /** Shows or hides the chroma header controls. */
    public void setChromaAvailable(boolean chromaAvailable) {
        this.chromaAvailable = chromaAvailable;
        refreshControls();
    }

    /** Sets chroma mode without firing the chroma callback. */
    public void setChroma(boolean chroma) {
        // This path does not go through onChromaToggled, so onChromaChange and the control-click
        // callback are not called from here.
        this.chromaRequested = chroma;
        chromaToggle.setChecked(chroma);
        applyChromaMode(chroma);
    }

    /** Switches HEX/HEXA handling. */
    public void setOpacityEnabled(boolean opacity) {
        this.opacityEnabled = opacity;
        refreshControls();
        // The color is re-applied so that the hex field and emitted value switch between the
        // 6-digit and 8-digit forms.
        applyColor(color, false);
    }

    /** Disables color editing controls. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        refreshControls();
    }

    /** Sets the favorite swatches. */
    public void setFavoriteColors(List<String> favoriteColors) {
        this.favoriteColors = favoriteColors;
        favoriteRow.setColors(favoriteColors);
        refreshFavoriteState();
    }

    /** Sets the recent color swatches. */
    public void setRecentColors(List<String> recentColors) {
        this.recentColors = recentColors;
        recentRow.setColors(recentColors);
    }

    /** Sets the HEX value callback. */
    public void setOnColorChange(@Nullable Consumer<String> onColorChange) {
        this.onColorChange = onColorChange;
    }

    /** Sets the chroma mode callback. */
    public void setOnChromaChange(@Nullable BooleanConsumer onChromaChange) {
        this.onChromaChange = onChromaChange;
    }

    /** Sets the callback used to toggle a favorite color. */
    public void setOnFavoriteToggle(@Nullable Consumer<String> onFavoriteToggle) {
        this.onFavoriteToggle = onFavoriteToggle;
    }

    /** Sets the callback fired after control interactions. */
    public void setOnControlClick(@Nullable Runnable onControlClick) {
        this.onControlClick = onControlClick;
    }

    /** Returns whether the picker is currently in chroma mode. */
    public boolean isChroma() {
        return chromaActive;
    }

    /** Returns the most recently emitted color hex. */
    public String getLastHex() {
        return lastHex;
    }

    /** Returns the favorite colors shown by this picker. */
    public List<String> getFavoriteColors() {
        return favoriteColors;
    }

    /** Returns the recent colors shown by this picker. */
    public List<String> getRecentColors() {
        return recentColors;
    }

    /**
     * Recomputes visibility and enablement from chromaAvailable, locked and opacityEnabled; any
     * setter that changes one of those flags calls it.
     */
    private void refreshControls() {
        chromaLabel.setShown(chromaAvailable);
        chromaToggle.setShown(chromaAvailable);
        chromaToggle.setEnabled(!locked);
        resetButton.setEnabled(!locked);
        alphaRow.setShown(opacityEnabled);
        manualRow.setShown(!locked);
        hexLabel.setContent(TextSequence.of(opacityEnabled ? "HEXA" : "HEX"));

        // Re-applied because the left column's opacity and the favorite button's visibility also
        // depend on locked, which may just have changed.
        applyChromaMode(chromaActive);
    }
    
    void applyColor(String value, boolean forceAlpha) {
        // The parser receives the previous model, the force-alpha flag, the opacity mode and the
        // default hex; a null result means the value was rejected, and then nothing is touched.
        ColorParser.ParsedColor updated = ColorParser.parseColor(value, forceAlpha, opacityEnabled, DEFAULT_HEX, model);
        if (updated == null) {
            return;
        }
        model = updated;
        // A parsed value can change everything, so the saturation/value thumb, the hue slider and
        // the form fields are all repositioned.
        syncViews(true, true, true);
    }

    /**
     * Called by SlArea after it has placed the thumb itself, so syncViews is told not to move the
     * thumb or the hue slider and only the forms are refreshed.
     */
    void updateSaturationValue(double s, double v) {
        if (model == null) {
            return;
        }
        model = model.withSaturationValue(s, v);
        syncViews(false, false, true);
    }

    void updateHue(double hue) {
        if (model == null) {
            return;
        }
        model = model.withHue(hue);
        syncViews(false, false, true);
    }

    private void onAlphaChanged(float alpha) {
        // Values outside 0..1, and an alpha equal to the model's current one, are dropped, so
        // writing the model's alpha back into the slider from syncViews does nothing more.
        if (model == null || alpha < 0 || alpha > 1 || alpha == model.getAlpha()) {
            return;
        }
        model = model.withAlpha(alpha);
        syncViews(false, false, true);
    }

    /**
     * The three flags choose which input controls are rewritten. The hue-derived area background,
     * the alpha gradient, the selected swatch, the emitted value and the favorite state are
     * refreshed on every call.
     */
    private void syncViews(boolean updateSl, boolean updateHue, boolean updateForms) {
        ColorParser.ParsedColor current = model;
        if (current == null) {
            return;
        }

        // Converted once and used both for the hex field and for the selected-swatch fill.
        ColorParser.Rgba rgba = ColorParser.toRgba(current);
        if (updateForms) {
            updateHexField(ColorParser.toHex(rgba, opacityEnabled));
            alphaSlider.setValue((float) current.getAlpha());
        }

        if (updateSl) {
            slThumb.setPosition(YogaEdge.LEFT, LayoutValue.ofPercent((float) current.getSaturation()));
            // The top offset is 100 minus value, so value 100 sits at the top edge; a value of 75
            // puts the thumb 25% down.
            slThumb.setPosition(YogaEdge.TOP, LayoutValue.ofPercent((float) (100 - current.getValue())));
        }

        if (updateHue) {
            hueSlider.setHue((float) current.getHue());
        }

        // The area's background is the model's hue at full saturation, full value and full
        // opacity; the overlay image drawn above it supplies the saturation/value shading.
        slArea.setValue(BACKGROUND, SolidColor.of(ColorParser.toRgba(
                new ColorParser.ParsedColor(current.getHue(), 100, 100, 1)).toArgb()));
        int opaque = ColorParser.toRgba(current.withAlpha(1)).toArgb();
        // Masking with 0xFFFFFF clears the alpha byte, so for an opaque 0xFF3366CC the gradient
        // runs at angle 90 from 0x003366CC to 0xFF3366CC.
        alphaGradient.setValue(BACKGROUND, Gradient.evenlySpaced(90, opaque & 0xFFFFFF, opaque));
        // In chroma mode the selected swatch keeps the fill set by applyChromaMode and is not
        // overwritten with the model color.
        if (!chromaActive) {
            selectedValue.setValue(BACKGROUND, SolidColor.of(rgba.toArgb()));
            setBackingTransparency(selectedBacking, rgba.toArgb());
        }
        String output = ColorParser.toHex(current, opacityEnabled);
        // lastHex is updated only when something is actually sent, so a hex produced during chroma
        // mode is sent later, once chroma is off and the model changes again.
        if (!output.equals(lastHex) && !chromaActive) {
            lastHex = output;
            if (onColorChange != null) {
                onColorChange.accept(output);
            }
        }
        refreshFavoriteState();
    }

    private void updateHexField(String hex) {
        String raw = hexInput.getText();
        // The field text is brought to an uppercase, '#'-prefixed form so that typed input like
        // "3366cc" compares equal to a generated "#3366CC".
        String currentHex = (raw.startsWith("#") ? raw : "#" + raw).toUpperCase(java.util.Locale.ROOT);
        String current8 = ColorParser.normalizeHex(currentHex);
        // Counts as unchanged when the strings are equal or when both normalize to the same value,
        // which keeps the user's own spelling of an equal color in the field.
        boolean same = hex.equals(currentHex)
                || (current8 != null && current8.equals(ColorParser.normalizeHex(hex)));
        if (same) {
            return;
        }
        // When the field shows 6 digits and the new hex is those digits plus an alpha pair, the
        // field is left alone; for example "#3366CC" is kept when the new hex is "#3366CC80".
        if (hex.length() == 9 && currentHex.length() == 7 && hex.startsWith(currentHex)) {
            return;
        }
        // A fully opaque 8-digit hex is shown without its alpha pair, so "#3366CCFF" appears as
        // "#3366CC".
        String shown = hex.length() == 9 && hex.endsWith("FF") ? hex.substring(0, 7) : hex;
        // Written silently so that HexInput.setContent does not call onHexTyped and parse the
        // generated text again.
        hexInput.setTextSilently(shown.toUpperCase(java.util.Locale.ROOT));
    }

    /** Resets the active color to the initial color. */
    public void reset() {
        if (locked) {
            return;
        }
        // Re-applies the stored color with the force-alpha flag, then restores the requested
        // chroma mode through onChromaToggled so the chroma callback fires too.
        applyColor(color, true);
        fireControlClick();
        if (chromaAvailable && chromaRequested != chromaActive) {
            chromaToggle.setChecked(chromaRequested);
            onChromaToggled(chromaRequested);
        }
    }

    private void onChromaToggled(boolean chroma) {
        // Returning when the state is unchanged keeps onChromaChange and the control-click
        // callback from firing twice for one mode.
        if (chroma == chromaActive) {
            return;
        }
        applyChromaMode(chroma);
        if (onChromaChange != null) {
            onChromaChange.accept(chroma);
        }
        fireControlClick();
    }
    
    private void applyChromaMode(boolean chroma) {
        chromaActive = chroma;
        // The left column is dimmed to half opacity when chroma is on or the picker is locked, and
        // at full opacity only when both are off.
        leftColumn.setValue(OPACITY, !chroma && !locked ? 1f : .5f);
        slThumb.setShown(!chroma);
        alphaRow.setValue(OPACITY, chroma ? .5f : 1f);
        manualRow.setValue(OPACITY, chroma ? .5f : 1f);
        favoriteButton.setShown(!chroma && !locked);
        // With no model yet, argb 0 is used for the swatch and the backing.
        int argb = model == null ? 0 : ColorParser.toRgba(model).toArgb();
        selectedValue.setValue(BACKGROUND, chroma ? new AlphaKey(255) : SolidColor.of(argb));
        // In chroma mode opaque black is passed, which hides the checker backing under the
        // alpha-key fill.
        setBackingTransparency(selectedBacking, chroma ? 0xFF000000 : argb);
    }

    private void onFavoriteClicked() {
        if (locked) {
            return;
        }
        fireControlClick();
        // The favorite is taken from the hex field's text rather than the model, normalized, and
        // sent only if it also parses as a hex with alpha.
        String canonical = ColorParser.normalizeHex(hexInput.getText());
        if (onFavoriteToggle != null && canonical != null && ColorParser.parseHex(canonical, true) != null) {
            onFavoriteToggle.accept(canonical);
        }
    }

    void selectFavorite(String color) {
        if (locked) {
            return;
        }
        fireControlClick();
        applyColor(color, true);
    }

    /**
     * Called from HexInput.setContent for every edit the user makes; text written by
     * setTextSilently never reaches it.
     */
    void onHexTyped(String text) {
        if (text.isEmpty()) {
            return;
        }
        // A missing '#' is added, so "abc" becomes "#abc" and matches either pattern.
        String value = text.charAt(0) == '#' ? text : "#" + text;
        Pattern valid = opacityEnabled ? ARGB_HEX_PATTERN : RGB_HEX_PATTERN;
        boolean ok = valid.matcher(value).matches();
        // The outline switches to the theme's error color while the text does not match; an
        // invalid entry stops here without changing the model.
        hexInput.setValue(OUTLINE_COLOR, SolidColor.of(ok ? 0 : Theme.currentTheme().error));
        if (!ok) {
            return;
        }
        applyColor(value, false);
    }
    
    private void refreshFavoriteState() {
        // Favorite status comes from the hex field text in canonical 8-digit form and is compared
        // with the list entries as they are, so favorites are only found if stored in that same
        // canonical form.
        String hex8 = ColorParser.canonicalHex8(hexInput.getText());
        boolean favorite = hex8 != null && favoriteColors.contains(hex8);
        favoriteIcon.setValue(TextElement.COLOR, SolidColor.of(favorite ? Theme.currentTheme().warning : textColor));
    }

    void fireControlClick() {
        if (onControlClick != null) {
            onControlClick.run();
        }
    }

    /**
     * Design units become layout points directly, with no scale factor applied here.
     */
    static LayoutValue dp(float designPx) {
        return LayoutValue.ofPoints(designPx);
    }

    private static Box createRow(String name) {
        Box row = new Box(name);
        row.setFlexDirection(YogaFlexDirection.ROW);
        row.setAlignItems(YogaAlign.CENTER);
        return row;
    }

    static TextElement createText(float size, float lineHeight, int weight, int color) {
        TextElement text = new TextElement(TextSequence.EMPTY);
        text.getStyleSet().addName(TEXT_ID);
        text.setValue(TextElement.FONT_SIZE, size);
        text.setValue(TextElement.LINE_HEIGHT, dp(lineHeight));
        if (!isPlainRendering()) {
            text.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.SECONDARY);
            text.setValue(TextElement.FONT_WEIGHT, weight);
            text.setValue(TextElement.COLOR, SolidColor.of(color));
        }
        text.setFlexGrow(0f);
        return text;
    }

    static boolean isPlainRendering() {
        // Any theme override switches the builders in this class to plain rendering, where they
        // skip their own fonts, weights and colors.
        return !UiLoader.getThemeOverrides().isEmpty();
    }

    static TextElement createIcon(char glyph) {
        TextElement icon = new TextElement(TextSequence.of(String.valueOf(glyph)));
        icon.getStyleSet().addName("fa-icon");
        icon.setValue(TextElement.COLOR, SolidColor.of(Theme.currentTheme().text));
        icon.setFlexGrow(0f);
        return icon;
    }

    /**
     * Both halves have flex-basis 0 and grow 1, so they split the width equally; only the outer
     * corners get the radius, which makes the pair read as one rounded shape.
     */
    static Box createSwatchBacking(float radius) {
        Box backing = new Box("Swatch Backing");
        backing.setPositionType(YogaPositionType.ABSOLUTE);
        backing.setPosition(YogaEdge.ALL, dp(0));
        backing.setFlexDirection(YogaFlexDirection.ROW);

        Box light = new Box("Swatch Backing Light");
        light.setFlexGrow(1f);
        light.setFlexBasis(dp(0));
        light.setValue(BACKGROUND, SolidColor.of(LIGHT_BACKING));
        light.setValue(BORDER_TOP_LEFT_RADIUS, radius);
        light.setValue(BORDER_BOTTOM_LEFT_RADIUS, radius);
        backing.addChild(light);

        Box dark = new Box("Swatch Backing Dark");
        dark.setFlexGrow(1f);
        dark.setFlexBasis(dp(0));
        dark.setValue(BACKGROUND, SolidColor.of(DARK_BACKING));
        dark.setValue(BORDER_TOP_RIGHT_RADIUS, radius);
        dark.setValue(BORDER_BOTTOM_RIGHT_RADIUS, radius);
        backing.addChild(dark);
        return backing;
    }

    static void setBackingTransparency(Box backing, int argb) {
        // The backing shows unless the alpha byte is 0xFF; 0x80FF0000 has alpha 0x80 and shows it,
        // while 0xFF000000 hides it.
        backing.setShown(argb >>> 24 != 0xFF);
    }

    static final class SlArea extends PressableWidget {
        private final ColorPicker picker;

        SlArea(ColorPicker picker) {
            super("Color Picker SL Input");
            this.picker = picker;
            setInteractive(false);
        }

        @Override
        protected void onDrag(float localX, float localY) {
            if (picker.chromaActive) {
                return;
            }
            // The pointer is clamped to the area, so dragging outside pins the thumb to the
            // nearest edge instead of producing saturation or value outside 0..100.
            float x = Math.max(0, Math.min(localX, getLayoutWidth()));
            float y = Math.max(0, Math.min(localY, getLayoutHeight()));
            moveThumb(x, y);
        }

        @Override
        protected void onRelease(float localX, float localY, boolean inside) {
            if (picker.chromaActive) {
                return;
            }
            if (inside) {
                // On release inside the area, the point is shifted 2.5 units left and 0.5 up
                // before clamping, then applied like a drag.
                float x = Math.max(0, Math.min(localX - 0.5f - 2f, getLayoutWidth()));
                float y = Math.max(0, Math.min(localY - 0.5f, getLayoutHeight()));
                moveThumb(x, y);
            }
            // The control click fires on every release outside chroma mode, including releases
            // that end outside the area.
            picker.fireControlClick();
        }

        @Override
        protected void onActivate() {
        }

        /**
         * A zero-sized layout is skipped to avoid dividing by zero. Otherwise, with width 200 and
         * x = 50 the thumb goes to 25% and saturation 25, and with height 100 and y = 20 it goes
         * to 20% down and value 80.
         */
        private void moveThumb(float x, float y) {
            float width = getLayoutWidth();
            float height = getLayoutHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            picker.slThumb.setPosition(YogaEdge.LEFT, LayoutValue.ofPercent(100 * x / width));
            picker.slThumb.setPosition(YogaEdge.TOP, LayoutValue.ofPercent(100 * y / height));
            double s = ColorParser.roundPercent(x / width * 100);
            double v = ColorParser.roundPercent((1 - y / height) * 100);
            picker.updateSaturationValue(s, v);
        }
    }

    static final class HueSlider extends PressableWidget {
        private static final float THUMB_SIZE = 12;

        private final ColorPicker picker;
        private final Box thumb;
        private float hue;

        HueSlider(ColorPicker picker) {
            super("Color Picker Hue");
            this.picker = picker;
            getStyleSet().addName(COLOR_PICKER_ID + "-hue");
            setBorderRadius(8 * Theme.currentTheme().uiScale);

            ImageElement track = new ImageElement(hueImagePath);
            track.setPositionType(YogaPositionType.ABSOLUTE);
            track.setPosition(YogaEdge.ALL, ColorPicker.dp(0));
            track.setBorderRadius(8 * Theme.currentTheme().uiScale);
            addChild(track);

            thumb = new Box("Color Picker Hue Thumb");
            thumb.setPositionType(YogaPositionType.ABSOLUTE);
            thumb.setPosition(YogaEdge.LEFT, ColorPicker.dp(0));
            thumb.setPosition(YogaEdge.RIGHT, ColorPicker.dp(0));
            thumb.setHeight(ColorPicker.dp(THUMB_SIZE));
            thumb.setBorderRadius(8 * Theme.currentTheme().uiScale);
            thumb.setValue(OUTLINE_COLOR, SolidColor.of(Theme.currentTheme().accent));
            thumb.setValue(OUTLINE_WIDTH, 2f);
            addChild(thumb);
            setHue(0);
        }

        void setHue(float hue) {
            // The hue is rounded and clamped to 0..360 and mapped inversely to the top offset over
            // a 198-unit travel (210 minus the thumb), so hue 0 sits at 198, hue 180 at 99 and hue
            // 360 at 0.
            this.hue = Math.max(0, Math.min(360, Math.round(hue)));
            float fraction = 1 - this.hue / 360f;
            thumb.setPosition(YogaEdge.TOP, LayoutValue.ofPoints(fraction * (210 - THUMB_SIZE)));
        }

        @Override
        protected void onPress(float localX, float localY) {
            moveToY(localY);
        }

        @Override
        protected void onDrag(float localX, float localY) {
            moveToY(localY);
        }

        @Override
        protected void onRelease(float localX, float localY, boolean inside) {
            picker.fireControlClick();
        }

        @Override
        protected void onActivate() {
        }

        @Override
        protected boolean onKeyDown(int keycode) {
            // arrow key codes
            switch (keycode) {
                case 37:
                case 40:
                    setHueValue(hue - 1);
                    return true;
                case 38:
                case 39:
                    setHueValue(hue + 1);
                    return true;
                default:
                    return false;
            }
        }

        private void moveToY(float localY) {
            float travel = getLayoutHeight() - THUMB_SIZE;
            if (travel <= 0) {
                return;
            }
            // The pointer is measured from the bottom and centered on the thumb: with height 210
            // and localY 105, fromBottom is 210 − 105 − 6 = 99, and over a travel of 198 this
            // gives hue 180.
            float fromBottom = getLayoutHeight() - localY - THUMB_SIZE * .5f;
            setHueValue(fromBottom / travel * 360);
        }

        private void setHueValue(float value) {
            // Snapping to whole degrees and returning on an unchanged value stops repeated drag
            // events at the same spot from resending the hue to the picker.
            float snapped = Math.max(0, Math.min(360, Math.round(value)));
            if (snapped == hue) {
                return;
            }
            // The slider places its own thumb first, because updateHue calls syncViews with the
            // hue flag off and will not move it.
            setHue(snapped);
            picker.updateHue(snapped);
        }
    }

    static final class HexInput extends TextInput {
        private final ColorPicker picker;
        /**
         * While set, setContent skips the picker callback; setTextSilently owns the flag for the
         * span of one write.
         */
        private boolean suppressCallback;

        HexInput(ColorPicker picker) {
            super(true);
            this.picker = picker;
            setContent(TextSequence.EMPTY);
        }

        String getText() {
            return getContent().map(TextSequence::toString).orElse("");
        }

        void setTextSilently(String text) {
            suppressCallback = true;
            // The flag is cleared in finally, so an exception from setContent cannot leave later
            // user edits suppressed.
            try {
                setContent(TextSequence.of(text));
            } finally {
                suppressCallback = false;
            }
        }

        @Override
        public void setContent(TextSequence content) {
            super.setContent(content);
            // The null check covers any setContent call made before picker is assigned, such as
            // from the superclass constructor.
            if (!suppressCallback && picker != null) {
                picker.onHexTyped(content.toString());
            }
        }

    }

    static final class SwatchRow extends Box {
        private final ColorPicker picker;
        private final Box swatchContainer;

        SwatchRow(ColorPicker picker, TextSequence label) {
            super("Color Picker Swatch Row");
            this.picker = picker;
            setFlexDirection(YogaFlexDirection.ROW);
            setAlignItems(YogaAlign.CENTER);
            setJustifyContent(YogaJustify.SPACE_BETWEEN);

            TextElement labelText = createText(14, 20, 800, Theme.currentTheme().text);
            labelText.setContent(label);
            labelText.setMargin(YogaEdge.RIGHT, dp(8));
            addChild(labelText);

            swatchContainer = new Box("Color Picker Swatches");
            swatchContainer.setFlexDirection(YogaFlexDirection.ROW);
            addChild(swatchContainer);

            setColors(Collections.emptyList());
        }

        void setColors(List<String> colors) {
            // The rebuild runs through the structure scheduler rather than inline, and the lambda
            // keeps the list reference it was given.
            getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(() -> rebuildSwatches(colors));
        }

        private void rebuildSwatches(List<String> colors) {
            swatchContainer.clearChildren();
            // An empty list shows a single outlined placeholder instead of no swatches at all.
            if (colors.isEmpty()) {
                Box empty = createEmptySwatch();
                empty.setValue(OUTLINE_COLOR, SolidColor.of(Theme.currentTheme().withTextAlpha(0.2f)));
                empty.setValue(OUTLINE_WIDTH, 1f);
                swatchContainer.addChild(empty);
                return;
            }

            for (int i = 0; i < colors.size(); i++) {
                String color = colors.get(i);
                // A color that fails to parse falls back to argb 0 for both its backing and its
                // fill instead of being skipped.
                ColorParser.ParsedColor hsva = ColorParser.parseHex(color, true);
                PressableWidget swatch = new PressableWidget("Color Picker Swatch");
                swatch.setWidth(dp(24));
                swatch.setHeight(dp(24));
                swatch.setBorderRadius(8 * Theme.currentTheme().uiScale);
                // Only swatches after the first get a left margin, giving 8 units between
                // neighbors and none before the first.
                if (i > 0) {
                    swatch.setMargin(YogaEdge.LEFT, dp(8));
                }

                int argb = hsva == null ? 0 : ColorParser.toRgba(hsva).toArgb();
                Box backing = createSwatchBacking(8 * Theme.currentTheme().uiScale);
                setBackingTransparency(backing, argb);
                swatch.addChild(backing);

                Box fill = new Box("Color Picker Swatch Fill");
                fill.setPositionType(YogaPositionType.ABSOLUTE);
                fill.setPosition(YogaEdge.ALL, dp(0));
                fill.setBorderRadius(8 * Theme.currentTheme().uiScale);
                fill.getStyleSet().addName(SWATCH_ID);
                fill.setValue(BACKGROUND, SolidColor.of(argb));
                swatch.addChild(fill);
                // Swatches in both the favorite and the recent row call selectFavorite, which
                // forces alpha and is ignored while locked.
                swatch.setAction(() -> picker.selectFavorite(color));
                swatchContainer.addChild(swatch);
            }
        }

        private static Box createEmptySwatch() {
            Box swatch = new Box("Color Picker Swatch Empty");
            swatch.setWidth(dp(24));
            swatch.setHeight(dp(24));
            swatch.setBorderRadius(8 * Theme.currentTheme().uiScale);
            return swatch;
        }

    }
}
