/*
 * Builds the widget rows for each section of the theme editor and keeps them in step with the
 * theme values held by ThemesModel. Each buildSection call first takes a fresh ThemeValueReader
 * over the model's preview and draft. The section builder reads values through dotted paths such
 * as "containers.card.fill" and writes edits back with model.updateProperty, mostly as JSON built
 * by the fill and effect helpers. Every row helper registers a refresher closure. refresh() swaps
 * in a new reader and runs them all, so built widgets pick up new values without a rebuild.
 * sectionFingerprint condenses the state that the builders branch on when choosing which rows to
 * add.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/** Section builder and editing widgets for the Themes panel-and-section settings UI. */
final class ThemeSettings {
    /**
     * Picks how sliderRow's value label renders a number. PERCENT multiplies by 100, DEGREES adds
     * a degree sign, and PLAIN only rounds.
     */
    enum ValueFormat {PLAIN, PERCENT, DEGREES}

    /**
     * Keys under "colors." edited in the Colours section, one colour row each in this order. Each
     * key also forms the label key "wish.theme.color.<key>".
     */
    static final List<String> colorKeys = Arrays.asList(
            "background", "surface", "surfaceAlt", "surfaceRaised", "text", "textMuted",
            "textOnAccent", "accent", "accentAlt", "mcpvpAccent", "success", "warning",
            "danger", "gems", "link", "divider", "selection", "focusRing", "scrim", "scrollbarThumb");

    /**
     * Options for the container role dropdown. The chosen role decides which "containers.<role>"
     * block the Containers section edits.
     */
    static final List<String> containerRoles = Arrays.asList(
            "default", "panel", "card", "listRow", "modal", "popover", "tooltip", "sidebar",
            "topBar", "input", "chip", "badge", "newsCard", "heroCard");

    /**
     * Options for the button variant dropdown. The chosen variant decides which
     * "buttons.<variant>" block is edited.
     */
    static final List<String> buttonVariants = Arrays.asList(
            "default", "primary", "secondary", "neutral", "danger", "success", "play", "tab", "tabSelected");

    /**
     * Pattern types offered for "background.pattern.type". "none" is also the fallback read back,
     * and it hides the pattern colour row.
     */
    static final List<String> patternNames =
            Arrays.asList("none", "dots", "grid", "stripes", "checker", "hearts", "stars", "paws", "sparkles");

    /**
     * Values of a fill's "type" field. fillField shows a colour row for solid, angle and stop rows
     * for linear, and only the two type buttons for any other type.
     */
    private static final String solidType = "solid";
    private static final String linearType = "linear";
    /**
     * Caps how many stop colour rows fillField shows. gradientFill still rewrites every stored
     * stop, so stops past the sixth keep their values.
     */
    private static final int maxStops = 6;

    /**
     * Fallback for colour reads with no stored value. As ARGB it is 0xFFFFFFFF, so hexColor shows
     * it as "#FFFFFFFF".
     */
    private static final int noColor = -1;
    /**
     * Fallback ARGB colours used when the draft has no accent, first shadow layer colour or bevel
     * colour.
     */
    private static final int defaultAccent = 0xFFF97316;
    private static final int defaultShadowColor = 0x66000000;
    private static final int defaultBevelColor = 0x55000000;

    final ThemesModel model;

    private final ThemeThumbnails thumbnailLoader;

    /**
     * Closures that copy current draft values into widgets that are already built. Each row helper
     * appends one, and refresh runs them in the order they were added.
     */
    private final List<Runnable> refreshers = new ArrayList<>();
    /**
     * Thumbnail views created by buildThemeGrid. They are reachable through getThumbnails and
     * emptied by clear.
     */
    private final List<ThemeThumbnailView> thumbnails = new ArrayList<>();
    /**
     * The widget lambdas read this field, not a captured reader. Replacing it in refresh or
     * buildSection therefore makes every existing closure see the newer values.
     */
    private ThemeValueReader draft;

    ThemeSettings(ThemesModel model, ThemeThumbnails thumbnails) {
        this.model = model;
        this.thumbnailLoader = thumbnails;
        // Set here so getDraft and the helpers have a reader before the first buildSection.
        this.draft = new ThemeValueReader(model.getPreview(), model.getDraft());
    }

    /** Digest of the state a section is built from. */
    String sectionFingerprint(ThemesModel.Section section) {
        // Each case mirrors what its builder branches on. For example, BACKGROUND combines the
        // fill type, whether the pattern is "none" and whether an image is set, which are the
        // three facts that decide which rows buildBackground adds.
        ThemeValueReader read = new ThemeValueReader(model.getPreview(), model.getDraft());
        switch (section) {
            case THEMES: {
                ThemeShelf shelf = model.getThemeData();
                // The shelf's identity hash stands in for its content, so a new shelf object
                // changes the digest even when its content is equal. The used/limit pair tracks
                // the slot counter in the subtitle.
                return System.identityHashCode(shelf) + "|" + model.getUsedSlots() + "/" + model.getSlotLimit();
            }
            case COLORS:
                return LogoTheme.encodeType(read);
            case TEXT:
                // Only the theme data's identity is used, since the font dropdown's options come
                // from its font list.
                return String.valueOf(System.identityHashCode(model.getThemeData()));
            case CONTAINERS: {
                String key = "containers." + model.getBackgroundRole();
                return pathFingerprint(read, key);
            }
            case BUTTONS: {
                String key = "buttons." + model.getForegroundRole();
                // The hover fill type is included because buildButtons renders a second fillField
                // for it.
                return pathFingerprint(read, key) + "|" + fillFingerprint(read, key + ".hover.fill");
            }
            case BACKGROUND:
                return fillFingerprint(read, "background.fill") + "|"
                        + read.getString("background.pattern.type", "none").equals("none") + "|"
                        + read.hasValue("background.image");
            default:
                return "";
        }
    }

    /** Digest of the fill and which effects a container/button block has. */
    private static String pathFingerprint(ThemeValueReader read, String path) {
        // Example: role "card" with a three-stop linear fill, a shadow and a glow but no bevel
        // gives "containers.card|linear3|true|true|false".
        return path + "|" + fillFingerprint(read, path + ".fill") + "|"
                + (read.getListSize(path + ".shadow") > 0) + "|"
                + read.hasValue(path + ".glow") + "|" + read.hasValue(path + ".bevel");
    }

    /** A fill's type, plus its stop count for gradients. */
    private static String fillFingerprint(ThemeValueReader read, String fill) {
        String type = read.getType(fill);
        // The stop count is added only for linear fills, because fillField adds one row per stop.
        // A solid fill gives just "solid".
        return linearType.equals(type) ? type + read.getListSize(fill + ".stops") : type;
    }

    void buildSection(ThemesModel.Section section, Box body) {
        // A fresh reader is taken before building, so initial widget values reflect the latest
        // preview and draft.
        draft = new ThemeValueReader(model.getPreview(), model.getDraft());
        switch (section) {
            case THEMES:
                buildThemes(body);
                break;
            case COLORS:
                buildColours(body);
                break;
            case TEXT:
                buildTypography(body);
                break;
            case CONTAINERS:
                buildContainers(body);
                break;
            case BUTTONS:
                buildButtons(body);
                break;
            case BACKGROUND:
                buildBackground(body);
                break;
            default:
                break;
        }
    }

    /**
     * buildSection does not empty these lists itself. Calling this before a rebuild keeps refresh
     * from also running closures and tracking thumbnails of the old widgets.
     */
    void clear() {
        refreshers.clear();
        thumbnails.clear();
    }

    List<ThemeThumbnailView> getThumbnails() {
        return thumbnails;
    }

    ThemeValueReader getDraft() {
        return draft;
    }

    void addRefresher(Runnable refresher) {
        refreshers.add(refresher);
    }

    /** Keeps the draft preview current between rebuilds, so same-section widgets stay live. */
    void refresh() {
        // The reader is replaced before the loop so each refresher reads the newest values.
        draft = new ThemeValueReader(model.getPreview(), model.getDraft());
        for (Runnable refresher : refreshers) refresher.run();
    }

    private void buildThemes(Box body) {
        ThemeShelf shelf = model.getThemeData();
        // Without shelf data the section stays empty.
        if (shelf == null) return;
        // With full access the shorter shelf layout is used: no match toggle, slot counter,
        // purchased split or marketplace button.
        if (model.hasFullAccess()) {
            buildThemeShelf(body, shelf);
            return;
        }
        ToggleWidget match = new ToggleWidget();
        match.setChecked(model.isMatchMode());
        match.setEnabled(!model.isBusy());
        // The cast selects the fastutil primitive-boolean overload of setOnChange.
        match.setOnChange((BooleanConsumer) model::setMatchMode);
        // Keeps the toggle in step with match mode and disables it while the model is busy.
        refreshers.add(() -> {
            if (match.isChecked() != model.isMatchMode()) match.setChecked(model.isMatchMode());
            match.setEnabled(!model.isBusy());
        });
        body.addChild(labeledRow("wish.theme.match", match));

        body.addChild(subtitle("wish.theme.presets", ""));
        body.addChild(buildThemeGrid(shelf.getPresets()));

        List<ThemeCard> counted = new ArrayList<>();
        List<ThemeCard> purchased = new ArrayList<>();
        // Purchased cards go to a separate grid. The rest are shown under the subtitle that
        // carries the slot counter.
        for (ThemeCard card : shelf.getMine()) {
            (ThemesModel.isPurchase(card) ? purchased : counted).add(card);
        }
        // The "wish.theme.slots" text has its "used" and "limit" placeholders filled from the
        // model's slot counts.
        body.addChild(subtitle("wish.theme.mine",
                FlowTranslator.substituteArgs(FlowTranslator.translate("wish.theme.slots"),
                        "used", String.valueOf(model.getUsedSlots()), "limit", String.valueOf(model.getSlotLimit()))));
        // An empty group gets no grid. For purchases, the subtitle is skipped too.
        if (!counted.isEmpty()) body.addChild(buildThemeGrid(counted));
        if (!purchased.isEmpty()) {
            body.addChild(subtitle("wish.theme.purchased", ""));
            body.addChild(buildThemeGrid(purchased));
        }

        Button marketplace = new Button(FlowTranslator.translateComponent("wish.theme.marketplace"),
                Button.ButtonVariant.SECONDARY);
        marketplace.getStyleSet().addName("theme-marketplace");
        marketplace.setAction(model::openLibrary);
        body.addChild(marketplace);
    }

    private void buildThemeShelf(Box body, ThemeShelf shelf) {
        body.addChild(subtitle("wish.theme.presets", ""));
        body.addChild(buildThemeGrid(shelf.getPresets()));

        if (!shelf.getMine().isEmpty()) {
            body.addChild(subtitle("wish.theme.mine", ""));
            body.addChild(buildThemeGrid(shelf.getMine()));
        }
    }

    /**
     * Adds one card view per theme. Own custom themes that are not purchases are wrapped in a slot
     * with a delete button; all other cards go straight into the grid.
     */
    private Box buildThemeGrid(List<ThemeCard> cards) {
        Box grid = UiHelper.createPanel("Theme Grid", "theme-grid");
        for (ThemeCard card : cards) {
            PressableWidget view = new ThemeCardView(card);
            view.getStyleSet().addName("theme-card");
            // Marks the card whose ref equals the selected theme id as active, and disables it
            // while busy. It runs once now and again on every refresh.
            Runnable state = () -> {
                UiHelper.toggleCssClass(view, "active", card.getRef().equals(model.getSelectedThemeId()));
                view.setEnabled(!model.isBusy());
            };
            state.run();
            refreshers.add(state);

            // Each thumbnail is also tracked in the thumbnails list so getThumbnails can reach it.
            ThemeThumbnailView thumbnail = new ThemeThumbnailView(thumbnailLoader, card.getRef(), card.getVersion(), card.getSwatches());
            thumbnails.add(thumbnail);
            view.addChild(thumbnail);
            Box name = UiHelper.createPanel("Theme Card Name", "theme-card-name");
            name.addChild(UiHelper.createText(card.getName()));
            view.addChild(name);
            view.setAction(() -> model.selectOwnTheme(card.getRef()));

            // Only refs starting with "custom:" that are not purchases get the delete wrapper.
            if (!card.getRef().startsWith("custom:") || ThemesModel.isPurchase(card)) {
                grid.addChild(view);
                continue;
            }
            Box slot = UiHelper.createPanel("Theme Card Slot", "theme-card-slot");
            slot.addChild(view);
            PressableWidget delete = new PressableWidget("Theme Card Delete");
            delete.getStyleSet().addName("theme-card-delete");
            TextElement icon = UiHelper.createText("", "theme-card-delete-icon");
            UiHelper.applyIconGlyph(icon, '\uf1f8');
            delete.addChild(icon);
            delete.setTooltip(FlowTranslator.translateComponent("wish.theme.delete"));
            delete.setAction(() -> model.requestDelete(card.getRef()));
            // Adds the "hidden" CSS class whenever canApply rejects the card, and disables the
            // button while busy. It is re-evaluated on every refresh.
            Runnable deleteState = () -> {
                UiHelper.toggleCssClass(delete, "hidden", !model.canApply(card));
                delete.setEnabled(!model.isBusy());
            };
            deleteState.run();
            refreshers.add(deleteState);
            slot.addChild(delete);
            grid.addChild(slot);
        }
        return grid;
    }

    /**
     * Card view that adds keyboard deletion under the same canApply check as the delete button.
     */
    final class ThemeCardView extends PressableWidget {
        private final ThemeCard card;

        ThemeCardView(ThemeCard card) {
            super("Theme Card");
            this.card = card;
        }

        /** Delete or Backspace removes the card when the model allows it. */
        @Override
        protected boolean onKeyDown(int keycode) {
            // Returns true to consume the key. Other keys, or a card canApply refuses, fall
            // through to the base handler.
            if ((keycode == 127 || keycode == 8) && model.canApply(card)) {
                model.requestDelete(card.getRef());
                return true;
            }
            return super.onKeyDown(keycode);
        }
    }

    private void buildColours(Box body) {
        // Logo fields come first, then one colour row per colorKeys entry at "colors.<key>".
        new LogoTheme(this, model).addLogoFields(body);

        Box pairs = UiHelper.createPanel("Theme Colours", "theme-pairs");
        for (String key : colorKeys) {
            String path = "colors." + key;
            pairs.addChild(colourRow("wish.theme.color." + key,
                    () -> draft.getInt(path, noColor),
                    argb -> model.updateProperty(path, DocumentPatcher.colorToJson(argb))));
        }
        body.addChild(pairs);
    }

    private void buildTypography(Box body) {
        // Font pickers appear only without full access. The scale, weight and heading case rows
        // appear in both cases.
        if (!model.hasFullAccess()) {
            body.addChild(buildFontField("wish.theme.field.body_font", "typography.bodyFont"));
            body.addChild(buildFontField("wish.theme.field.heading_font", "typography.headingFont"));
        }
        // Scale runs from 0.85 to 1.25 in steps of 0.05 and shows as a percentage, for example 1.0
        // as "100%".
        body.addChild(sliderRow("wish.theme.field.scale", 0.85, 1.25, 0.05, ValueFormat.PERCENT,
                () -> draft.getDouble("typography.scale", 1.0),
                v -> model.updateProperty("typography.scale", DocumentPatcher.numberToJson(v))));
        body.addChild(sliderRow("wish.theme.field.heading_weight", 400, 900, 100, ValueFormat.PLAIN,
                () -> draft.getDouble("typography.headingWeight", 700),
                v -> model.updateProperty("typography.headingWeight", DocumentPatcher.numberToJson(v))));
        // On writes "upper" and off writes "none". Any stored case other than "upper" reads as
        // off.
        body.addChild(toggleRow("wish.theme.field.heading_case",
                () -> "upper".equals(draft.getString("typography.headingCase", "none")),
                upper -> model.updateProperty("typography.headingCase", new JsonPrimitive(upper ? "upper" : "none"))));
    }

    /**
     * Builds parallel id and name lists. Index 0 is the default entry, which has an empty id.
     */
    private Box buildFontField(String labelKey, String path) {
        ThemeShelf shelf = model.getThemeData();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        ids.add("");
        names.add(FlowTranslator.translate("wish.theme.font.default"));
        if (shelf != null) {
            for (EditorProject.FontEntry font : shelf.getFonts()) {
                ids.add(font.getId());
                names.add(font.getName());
            }
        }
        return dropdownRow(labelKey, ids,
                id -> names.get(ids.indexOf(id)),
                () -> draft.hasValue(path + ".asset") ? null : draft.getString(path + ".bundled", ""),
                id -> {
                    // The empty id clears the font setting by passing null. Any other id is stored
                    // as {"bundled": id}.
                    if (id.isEmpty()) {
                        model.updateProperty(path, null);
                    } else {
                        JsonObject font = new JsonObject();
                        font.addProperty("bundled", id);
                        model.updateProperty(path, font);
                    }
                });
    }

    private void buildContainers(Box body) {
        // The unlabelled role dropdown spans the row. It changes the model's role through
        // setBackgroundRole, not through updateProperty.
        body.addChild(wideRow(dropdownRow(null, containerRoles,
                key -> FlowTranslator.translate("wish.theme.role." + key),
                model::getBackgroundRole, model::setBackgroundRole)));
        // The role is read once here, so the rows below edit the role that was current at build
        // time.
        String path = "containers." + model.getBackgroundRole();
        fillField(body, "wish.theme.field.fill", path + ".fill");
        borderFields(body, path);
        effectFields(body, path);
    }

    private void buildButtons(Box body) {
        body.addChild(wideRow(dropdownRow(null, buttonVariants,
                key -> FlowTranslator.translate("wish.theme.variant." + key),
                model::getForegroundRole, model::setForegroundRole)));
        // Button blocks get fill, text colour, border and hover fill rows, but no shadow, glow or
        // bevel rows.
        String path = "buttons." + model.getForegroundRole();
        fillField(body, "wish.theme.field.fill", path + ".fill");
        body.addChild(colourRow("wish.theme.field.text_color",
                () -> draft.getInt(path + ".textColor", noColor),
                argb -> model.updateProperty(path + ".textColor", DocumentPatcher.colorToJson(argb))));
        borderFields(body, path);
        fillField(body, "wish.theme.field.hover_fill", path + ".hover.fill");
    }

    private void buildBackground(Box body) {
        fillField(body, "wish.theme.field.fill", "background.fill");

        body.addChild(dropdownRow("wish.theme.field.pattern", patternNames,
                key -> FlowTranslator.translate("wish.theme.pattern." + key),
                () -> draft.getString("background.pattern.type", "none"),
                key -> model.updateProperty("background.pattern.type", new JsonPrimitive(key))));
        String patternPath = "background.pattern";
        // The pattern colour row exists only for a pattern other than "none", and 0x14FFFFFF is
        // its fallback.
        if (!"none".equals(draft.getString(patternPath + ".type", "none"))) {
            body.addChild(colourRow("wish.theme.field.pattern_color",
                    () -> draft.getInt(patternPath + ".color", 0x14FFFFFF),
                    argb -> model.updateProperty(patternPath + ".color", DocumentPatcher.colorToJson(argb))));
        }

        String imagePath = "background.image";
        // The remove, opacity and blur rows exist only while an image is set. Remove writes
        // JsonNull to the image path.
        if (draft.hasValue(imagePath)) {
            Button remove = new Button(FlowTranslator.translateComponent("wish.theme.field.remove_image"),
                    Button.ButtonVariant.SECONDARY);
            remove.getStyleSet().addName("theme-choice");
            remove.setAction(() -> model.updateProperty(imagePath, JsonNull.INSTANCE));
            body.addChild(labeledRow("wish.theme.field.image", remove));
            body.addChild(sliderRow("wish.theme.field.image_opacity", 0, 1, 0.05, ValueFormat.PERCENT,
                    () -> draft.getDouble("background.imageOpacity", 1.0),
                    v -> model.updateProperty("background.imageOpacity", DocumentPatcher.numberToJson(v))));
            body.addChild(sliderRow("wish.theme.field.image_blur", 0, 24, 1, ValueFormat.PLAIN,
                    () -> draft.getDouble("background.imageBlur", 0),
                    v -> model.updateProperty("background.imageBlur", DocumentPatcher.numberToJson(v))));
        }
        // The vignette slider is always shown, running from 0 to 1 as a percentage.
        body.addChild(sliderRow("wish.theme.field.vignette", 0, 1, 0.05, ValueFormat.PERCENT,
                () -> draft.getDouble("background.vignette", 0),
                v -> model.updateProperty("background.vignette", DocumentPatcher.numberToJson(v))));
    }

    /** Renders the editor for a fill object: solid, or linear with angle and per-stop colours. */
    private void fillField(Box body, String labelKey, String path) {
        // The type is read once, so the rows below match the fill type at build time. A type
        // switch shows its own rows only after a rebuild.
        String type = draft.getType(path);

        Box choices = UiHelper.createPanel("Fill Types", "theme-choices");
        // choiceButton gives the currently selected type no action, so only the other type can be
        // chosen.
        choices.addChild(choiceButton("wish.theme.fill.solid", solidType.equals(type),
                () -> model.updateProperty(path, solidFill(draft.getStopColor(path, 0, surfaceColor())))));
        choices.addChild(choiceButton("wish.theme.fill.linear", linearType.equals(type),
                () -> {
                    // Switching to linear builds a two-stop gradient at 90 degrees, running from
                    // the current colour (or surface) at 0 to the accent at 1.
                    int[] colors = {draft.getStopColor(path, 0, surfaceColor()), draft.getInt("colors.accent", defaultAccent)};
                    model.updateProperty(path, linearFill(90, colors, new double[]{0.0, 1.0}));
                }));
        body.addChild(labeledRow(labelKey, choices));

        if (solidType.equals(type)) {
            body.addChild(colourRow("wish.theme.field.color",
                    () -> draft.getStopColor(path, 0, noColor),
                    argb -> model.updateProperty(path, solidFill(argb))));
            return;
        }
        if (!linearType.equals(type)) return;

        body.addChild(sliderRow("wish.theme.field.angle", 0, 360, 1, ValueFormat.DEGREES,
                () -> draft.getDouble(path + ".angle", 90),
                angle -> model.updateProperty(path, gradientFill(path, angle, -1, 0))));
        int stops = Math.min(maxStops, draft.getListSize(path + ".stops"));
        for (int ind = 0; ind < stops; ind++) {
            // Copied into an effectively final local so the lambdas can capture it.
            int stop = ind;
            Box row = colourRow(null,
                    () -> draft.getStopColor(path, stop, noColor),
                    argb -> model.updateProperty(path, gradientFill(path, Double.NaN, stop, argb)));
            // The row was built without a label key. Its empty label is filled from
            // "wish.theme.field.color_n" with n counted from 1.
            rowLabel(row).setContent(FlowTranslator.translateWithArgs("wish.theme.field.color_n", "n", String.valueOf(ind + 1)));
            body.addChild(row);
        }
    }

    /** A linear gradient fill from the current stops, with one stop's colour swapped in; a NaN angle keeps the stored one. */
    JsonObject gradientFill(String path, double angle, int stop, int argb) {
        // Stops without an "at" value are spread evenly. Three stops get 0, 0.5 and 1, and a
        // single stop gets 0, which also avoids dividing by zero.
        int count = draft.getListSize(path + ".stops");
        int[] colors = new int[count];
        double[] positions = new double[count];
        for (int ind = 0; ind < count; ind++) {
            // With stop set to -1, every stored colour is kept.
            colors[ind] = ind == stop ? argb : draft.getStopColor(path, ind, noColor);
            positions[ind] = draft.getDouble(path + ".stops." + ind + ".at",
                    count == 1 ? 0 : (double) ind / (count - 1));
        }
        return linearFill(Double.isNaN(angle) ? draft.getDouble(path + ".angle", 90) : angle, colors, positions);
    }

    /**
     * The border colour is always written as a solid fill at "<path>.border.fill". Width (0 to 6)
     * and radius (0 to 32, default 8) are plain numbers.
     */
    private void borderFields(Box body, String path) {
        body.addChild(colourRow("wish.theme.field.border",
                () -> draft.getStopColor(path + ".border.fill", 0, noColor),
                argb -> model.updateProperty(path + ".border.fill", solidFill(argb))));
        body.addChild(sliderRow("wish.theme.field.border_width", 0, 6, 1, ValueFormat.PLAIN,
                () -> draft.getDouble(path + ".border.width", 0),
                v -> model.updateProperty(path + ".border.width", DocumentPatcher.numberToJson(v))));
        body.addChild(sliderRow("wish.theme.field.radius", 0, 32, 1, ValueFormat.PLAIN,
                () -> draft.getDouble(path + ".radius", 8),
                v -> model.updateProperty(path + ".radius", DocumentPatcher.numberToJson(v))));
    }

    private void effectFields(Box body, String path) {
        String shadow = path + ".shadow";
        // Whether each effect is on is read once to decide which detail rows to build. The toggles
        // themselves re-read on every refresh.
        boolean shadowOn = draft.getListSize(shadow) > 0;
        body.addChild(toggleRow("wish.theme.field.shadow",
                () -> draft.getListSize(shadow) > 0,
                on -> model.updateProperty(shadow, on
                        ? shadowLayers(shadow, defaultShadowColor, 12) : JsonNull.INSTANCE)));
        if (shadowOn) {
            body.addChild(colourRow("wish.theme.field.color",
                    () -> draft.getInt(shadow + ".0.color", defaultShadowColor),
                    argb -> model.updateProperty(shadow, shadowLayers(shadow, argb, Double.NaN))));
            body.addChild(sliderRow("wish.theme.field.blur", 0, 48, 1, ValueFormat.PLAIN,
                    () -> draft.getDouble(shadow + ".0.blur", 12),
                    v -> model.updateProperty(shadow, shadowLayers(shadow, null, v))));
        }

        String glow = path + ".glow";
        boolean glowOn = draft.hasValue(glow);
        body.addChild(toggleRow("wish.theme.field.glow",
                () -> draft.hasValue(glow),
                on -> model.updateProperty(glow, on ? glowEffect(glow, null, Double.NaN) : JsonNull.INSTANCE)));
        if (glowOn) {
            body.addChild(colourRow("wish.theme.field.color",
                    () -> draft.getInt(glow + ".color", defaultAccent),
                    argb -> model.updateProperty(glow, glowEffect(glow, argb, Double.NaN))));
            body.addChild(sliderRow("wish.theme.field.glow_radius", 0, 32, 1, ValueFormat.PLAIN,
                    () -> draft.getDouble(glow + ".radius", 8),
                    v -> model.updateProperty(glow, glowEffect(glow, null, v))));
        }

        String bevel = path + ".bevel";
        boolean bevelOn = draft.hasValue(bevel);
        body.addChild(toggleRow("wish.theme.field.bevel",
                () -> draft.hasValue(bevel),
                on -> model.updateProperty(bevel, on ? bevelEffect(bevel, null, Double.NaN) : JsonNull.INSTANCE)));
        if (bevelOn) {
            body.addChild(colourRow("wish.theme.field.color",
                    () -> draft.getInt(bevel + ".color", defaultBevelColor),
                    argb -> model.updateProperty(bevel, bevelEffect(bevel, argb, Double.NaN))));
            body.addChild(sliderRow("wish.theme.field.depth", 0, 10, 1, ValueFormat.PLAIN,
                    () -> draft.getDouble(bevel + ".depth", 4),
                    v -> model.updateProperty(bevel, bevelEffect(bevel, null, v))));
        }
    }

    /** Edits the first shadow layer and keeps an existing second layer as it is. */
    private JsonArray shadowLayers(String path, @Nullable Integer argb, double blur) {
        // Missing values fall back to x 0, y 4, blur 12, spread 0 and defaultShadowColor.
        JsonObject first = new JsonObject();
        first.add("x", DocumentPatcher.numberToJson(draft.getDouble(path + ".0.x", 0)));
        first.add("y", DocumentPatcher.numberToJson(draft.getDouble(path + ".0.y", 4)));
        first.add("blur", DocumentPatcher.numberToJson(Double.isNaN(blur) ? draft.getDouble(path + ".0.blur", 12) : blur));
        first.add("spread", DocumentPatcher.numberToJson(draft.getDouble(path + ".0.spread", 0)));
        first.add("color", DocumentPatcher.colorToJson(argb != null ? argb : draft.getInt(path + ".0.color", defaultShadowColor)));
        JsonArray list = new JsonArray();
        list.add(first);
        // Only the layer at index 1 is copied unchanged. Layers after it are not part of the
        // returned array.
        JsonElement second = draft.findValue(path + ".1");
        if (second != null) list.add(second);
        return list;
    }

    private JsonObject glowEffect(String path, @Nullable Integer argb, double radius) {
        JsonObject glow = new JsonObject();
        // The fallback glow colour is the accent's RGB with alpha forced to 0x66, so defaultAccent
        // 0xFFF97316 becomes 0x66F97316.
        int accent = (draft.getInt("colors.accent", defaultAccent) & 0x00FFFFFF) | 0x66000000;
        glow.add("color", DocumentPatcher.colorToJson(argb != null ? argb : draft.getInt(path + ".color", accent)));
        glow.add("radius", DocumentPatcher.numberToJson(Double.isNaN(radius) ? draft.getDouble(path + ".radius", 8) : radius));
        return glow;
    }

    private JsonObject bevelEffect(String path, @Nullable Integer argb, double depth) {
        JsonObject bevel = new JsonObject();
        // A NaN depth or a null colour keeps the stored value, with fallbacks of depth 4 and
        // defaultBevelColor.
        bevel.add("depth", DocumentPatcher.numberToJson(Double.isNaN(depth) ? draft.getDouble(path + ".depth", 4) : depth));
        bevel.add("color", DocumentPatcher.colorToJson(argb != null ? argb : draft.getInt(path + ".color", defaultBevelColor)));
        return bevel;
    }

    private int surfaceColor() {
        return draft.getInt("colors.surface", 0xFF171717);
    }

    /**
     * Yields {"type":"solid","color":...}, with the colour encoded by DocumentPatcher.colorToJson.
     */
    static JsonObject solidFill(int argb) {
        JsonObject fill = new JsonObject();
        fill.addProperty("type", solidType);
        fill.add("color", DocumentPatcher.colorToJson(argb));
        return fill;
    }

    /**
     * Pairs colors[i] with positions[i]. positions needs at least as many entries as colors, or
     * the indexing fails.
     */
    static JsonObject linearFill(double angle, int[] colors, double[] positions) {
        JsonObject fill = new JsonObject();
        fill.addProperty("type", linearType);
        fill.add("angle", DocumentPatcher.numberToJson(angle));
        JsonArray stops = new JsonArray();
        for (int ind = 0; ind < colors.length; ind++) {
            JsonObject stop = new JsonObject();
            stop.add("color", DocumentPatcher.colorToJson(colors[ind]));
            stop.add("at", DocumentPatcher.numberToJson(positions[ind]));
            stops.add(stop);
        }
        fill.add("stops", stops);
        return fill;
    }

    /**
     * Child 0 is always the label, which is empty for a null key, and child 1 is the control
     * holder. rowLabel and sliderRow depend on these indices.
     */
    static Box labeledRow(@Nullable String labelKey, Box control) {
        Box row = UiHelper.createPanel("Theme Row", "theme-row");
        TextElement label = labelKey == null
                ? UiHelper.createText("", "theme-row-label")
                : UiHelper.createTextFromKey(labelKey, "theme-row-label");
        row.addChild(label);
        Box holder = UiHelper.createPanel("Theme Row Control", "theme-row-control");
        holder.addChild(control);
        row.addChild(holder);
        return row;
    }

    private static Box wideRow(Box row) {
        row.getStyleSet().addName("wide");
        return row;
    }

    private static TextElement rowLabel(Box row) {
        // The cast relies on labeledRow putting the label at index 0.
        return (TextElement) row.getChild(0);
    }

    private static Box subtitle(String labelKey, String trailing) {
        Box subtitle = UiHelper.createPanel("Theme Subtitle", "theme-subtitle");
        subtitle.addChild(UiHelper.createTextFromKey(labelKey));
        // The trailing text follows the title, such as the slot counter, or an empty string when
        // there is none.
        subtitle.addChild(UiHelper.createText(trailing));
        return subtitle;
    }

    Box colourRow(@Nullable String labelKey, IntSupplier current, IntConsumer write) {
        ColorPickerButton button = new ColorPickerButton();
        if (labelKey != null) button.setTitle(FlowTranslator.translateComponent(labelKey));
        button.setOpacity(true);
        button.setColor(hexColor(current.getAsInt()));
        button.setOnChange(result -> {
            // The picker's colour string is uppercased with the root locale before parsing. A
            // result that fails to parse is ignored, not written.
            Integer argb = ThemeValueReader.parseHexColor(result.getColor().toUpperCase(Locale.ROOT));
            if (argb != null) write.accept(argb);
        });
        refreshers.add(() -> {
            int argb = current.getAsInt();
            String next = hexColor(argb);
            // Compared case-insensitively, so the same colour in a different case does not reset
            // the picker.
            if (!next.equalsIgnoreCase(button.getColor())) button.setColor(next);
        });
        return labeledRow(labelKey, button);
    }

    Box sliderRow(String labelKey, double min, double max, double step,
                          ValueFormat format, DoubleSupplier current, DoubleConsumer write) {
        // The slider works in float, so the bounds, step and start value are narrowed from double.
        SliderWidget slider = new SliderWidget((float) min, (float) max, (float) step, (float) current.getAsDouble());
        TextElement value = UiHelper.createText(formatValue(format, slider.getValue()), "theme-row-value");
        slider.setOnChange((FloatConsumer) next -> {
            value.setContent(TextSequence.of(formatValue(format, next)));
            write.accept(next);
        });
        // Resync only when the stored value is more than half a step away and the user isn't dragging.
        refreshers.add(() -> {
            float next = (float) current.getAsDouble();
            // With a step of 0.05, a stored 0.80 against a slider at 0.82 is within 0.025 and left
            // alone.
            if (Math.abs(next - slider.getValue()) > step / 2 && !slider.isPressed()) {
                slider.setValue(next);
                value.setContent(TextSequence.of(formatValue(format, slider.getValue())));
            }
        });
        Box row = labeledRow(labelKey, slider);
        ((Box) row.getChild(1)).addChild(value);
        return row;
    }

    private Box toggleRow(String labelKey, BooleanSupplier current, Consumer<Boolean> write) {
        ToggleWidget toggle = new ToggleWidget();
        toggle.setChecked(current.getAsBoolean());
        // The cast selects the fastutil boolean overload, and write::accept boxes each value.
        toggle.setOnChange((BooleanConsumer) write::accept);
        refreshers.add(() -> {
            // The toggle is set only when it differs, so a refresh does not re-fire needless
            // changes.
            if (toggle.isChecked() != current.getAsBoolean()) toggle.setChecked(current.getAsBoolean());
        });
        return labeledRow(labelKey, toggle);
    }

    private Box dropdownRow(@Nullable String labelKey, List<String> keys, Function<String, String> label,
                                    Supplier<@Nullable String> current, Consumer<String> write) {
        Select<String> select = new Select<>(keys, key -> TextSequence.of(label.apply(key)));
        select.setMaxPopupHeight(240.0F);
        // indexOf gives -1 when the current value is null or not among the keys.
        select.setSelectedIndex(keys.indexOf(current.get()));
        select.setOnChange((it.unimi.dsi.fastutil.ints.IntConsumer) chosen -> write.accept(keys.get(chosen)));
        refreshers.add(() -> {
            int wanted = keys.indexOf(current.get());
            // Skipped while the popup is open, so a refresh does not change the selection during a
            // pick.
            if (wanted != select.getSelectedIndex() && !select.isOpen()) select.setSelectedIndex(wanted);
        });
        return labeledRow(labelKey, select);
    }

    Button choiceButton(String labelKey, boolean selected, Runnable action) {
        Button button = new Button(FlowTranslator.translateComponent(labelKey),
                Button.ButtonVariant.SECONDARY);
        button.getStyleSet().addName("theme-choice");
        UiHelper.toggleCssClass(button, "selected", selected);
        // The already-selected choice gets no action, so pressing it does nothing.
        if (!selected) button.setAction(action);
        return button;
    }

    private static String formatValue(ValueFormat format, float value) {
        switch (format) {
            case PERCENT:
                // Percent example: 0.85 becomes "85%".
                return Math.round(value * 100) + "%";
            case DEGREES:
                return Math.round(value) + "\u00B0";
            default:
                return String.valueOf(Math.round(value));
        }
    }

    private static String hexColor(int argb) {
        // Emits #RRGGBBAA, with RGB first and alpha last. For example, 0x66000000 gives
        // "#00000066", and the unsigned shift keeps the alpha byte non-negative.
        return String.format(Locale.ROOT, "#%06X%02X", argb & 0x00FFFFFF, argb >>> 24);
    }
}
