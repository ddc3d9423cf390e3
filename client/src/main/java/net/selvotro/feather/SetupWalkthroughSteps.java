/*
 * Builds the ordered steps of a setup walkthrough, where each Step holds Cards and each Card holds
 * a preview description and its Controls. The simple mode makes one preset-grid step per cosmetic
 * slot, and the advanced mode mixes preset cards, a slider bound to a module setting, and live HUD
 * cards with enable toggles. Card factories look up the preset storage and module registry through
 * GuiceServices at call time, and return null when there is nothing to show. createTypedStep drops
 * null cards, keepPresentSteps drops card-less steps other than the two picker steps, and
 * filterSteps narrows a list to preset steps of chosen slots.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.Value;
import org.jetbrains.annotations.Nullable;

final class SetupWalkthroughSteps {

    /**
     * Preview images that BackdropCycler walks through in this order and then wraps around; the
     * first entry also serves as the default background.
     */
    static final String[] PREVIEW_BACKGROUNDS = {
            "http://127.0.0.1:3001/assets/game/modpreview/background1.webp",
            "http://127.0.0.1:3001/assets/game/modpreview/background3.webp",
            "http://127.0.0.1:3001/assets/game/modpreview/background2.webp",
            "http://127.0.0.1:3001/assets/game/modpreview/stone.webp"
    };

    /**
     * Returns the same value as DEFAULT_BACKGROUND, the first array entry.
     */
    static String getDefaultBackground() {
        return PREVIEW_BACKGROUNDS[0];
    }

    /**
     * Declared after PREVIEW_BACKGROUNDS, so in static initialisation order the array already
     * exists when this line reads it.
     */
    private static final String DEFAULT_BACKGROUND = SetupWalkthroughSteps.PREVIEW_BACKGROUNDS[0];
    /**
     * The shield preview reuses the default background under its own name.
     */
    private static final String SHIELD_BACKGROUND = SetupWalkthroughSteps.DEFAULT_BACKGROUND;
    private static final String SHIELD_OVERLAY_PATH = "/asset/img/shield-overlay.png";
    private static final boolean DEFAULT_ENABLED = true;

    private SetupWalkthroughSteps() {
    }

    /**
     * Set by the Card factories: IMAGE shows one image, LAYERED adds an overlay and a Motion,
     * OPTIONS switches between per-option images, and LIVE_HUD previews a registered module.
     */
    enum PreviewKind { IMAGE, LAYERED, OPTIONS, LIVE_HUD }

    enum ControlKind { SLIDER, TOGGLE, DROPDOWN, OPTIONS }

    @Value
    static class Control {
        ControlKind kind;
        String labelKey;
        double min;
        double max;
        double value;
        List<String> options;
        /**
         * Only literalOptionsControl sets this, for preset names; the other option lists passed
         * here are message keys.
         */
        boolean literalOptions;
        @Nullable String defaultLabel;
        /**
         * Only moduleSliderControl fills settingModule and settingSlug, linking the slider to a
         * module setting.
         */
        @Nullable ModuleType settingModule;
        @Nullable String settingSlug;

        static Control sliderControl(String labelKey, double min, double max, double value) {
            return new Control(ControlKind.SLIDER, labelKey, min, max, value,
                    Collections.emptyList(), false, null, null, null);
        }

        static Control labeledSliderControl(String labelKey, double min, double max,
                                            double value, String defaultLabel) {
            return new Control(ControlKind.SLIDER, labelKey, min, max, value,
                    Collections.emptyList(), false, defaultLabel, null, null);
        }

        static Control moduleSliderControl(String labelKey, ModuleType module, String slug,
                                           double min, double max, @Nullable String defaultLabel) {
            // Starts the slider at the setting's current value, or 0 when the module is not
            // registered, the field is missing, or its value is not a number.
            double currentValue = readSettingValue(module, slug, 0);
            return new Control(ControlKind.SLIDER, labelKey, min, max, currentValue,
                    Collections.emptyList(), false, defaultLabel, module, slug);
        }

        static Control toggleControl(String labelKey, boolean on) {
            return new Control(ControlKind.TOGGLE, labelKey, 0, 1, on ? 1 : 0,
                    Collections.emptyList(), false, null, null, null);
        }

        static Control dropdownControl(String labelKey, List<String> options, int selected) {
            // An empty options list gives max -1, so the index range is empty.
            return new Control(ControlKind.DROPDOWN, labelKey, 0, options.size() - 1, selected,
                    options, false, null, null, null);
        }

        static Control optionsControl(String labelKey, List<String> options, int selected) {
            return new Control(ControlKind.OPTIONS, labelKey, 0, options.size() - 1, selected,
                    options, false, null, null, null);
        }

        static Control literalOptionsControl(String labelKey, List<String> names, int selected) {
            return new Control(ControlKind.OPTIONS, labelKey, 0, names.size() - 1, selected,
                    names, true, null, null, null);
        }
    }

    @Value
    static class Motion {
        /**
         * The shield card moves along TRANSLATE_Y from 0.4 to 0.0.
         */
        enum Axis { TRANSLATE_X, TRANSLATE_Y, OPACITY }

        Axis axis;
        float from;
        float to;
    }

    /**
     * image is the preview shown first; for option cards it is the image of the selected option.
     * optionImages, optionDescriptions and optionPresetIds line up by index when filled together.
     */
    @Value
    static class Card {
        char icon;
        String titleKey;
        String descriptionKey;
        PreviewKind previewKind;
        String image;
        @Nullable String overlayImage;
        @Nullable Motion motion;
        List<String> optionImages;
        List<String> optionDescriptions;
        @Nullable ModuleType moduleType;
        List<String> optionPresetIds;
        boolean presetGrid;
        List<Control> controls;

        /**
         * Message keys come from one base key, so "a.card" becomes "a.card.title" and
         * "a.card.description". Arrays.asList wraps the varargs array as a fixed-size list.
         */
        static Card imageCard(char icon, String key, String image, Control... controls) {
            return new Card(icon, key + ".title", key + ".description", PreviewKind.IMAGE,
                    image, null, null, Collections.emptyList(), Collections.emptyList(),
                    null, Collections.emptyList(), false, Arrays.asList(controls));
        }

        static Card layeredCard(char icon, String key, String image, String overlay,
                                Motion motion, Control... controls) {
            return new Card(icon, key + ".title", key + ".description", PreviewKind.LAYERED,
                    image, overlay, motion, Collections.emptyList(), Collections.emptyList(),
                    null, Collections.emptyList(), false, Arrays.asList(controls));
        }

        static Card optionsCard(char icon, String key, List<String> optionImages,
                                Control... controls) {
            // With no option images the initial image is an empty string rather than null.
            return new Card(icon, key + ".title", key + ".description", PreviewKind.OPTIONS,
                    optionImages.isEmpty() ? "" : optionImages.get(0), null, null,
                    optionImages, Collections.emptyList(), null, Collections.emptyList(), false, Arrays.asList(controls));
        }

        @Nullable
        static Card presetCard(char icon, String key, String controlLabelKey, CosmeticSlot type) {
            // Same as presetCardLayout without the grid layout; the advanced steps use this form.
            return presetCardLayout(icon, key, controlLabelKey, type, false);
        }

        // Builds an option card from the presets of the given slot that have an image;
        // returns null when there are none
        @Nullable
        static Card presetCardLayout(char icon, String key, String controlLabelKey,
                                     CosmeticSlot type, boolean presetGrid) {
            // The storage is looked up on every call, so each build reflects the current presets
            // and selection.
            ModulePresetStorage storage = GuiceServices.getInstance(ModulePresetStorage.class);
            // The selected preset for this slot; it may be absent, which leaves currentId null.
            Preset current = storage.getSelectedPresets().get(type);
            String currentId = current == null ? null : current.getId();

            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<String> images = new ArrayList<>();
            List<String> descriptions = new ArrayList<>();
            int selected = 0;

            // Only presets of the requested slot with a non-empty image are kept, so preset order
            // in storage decides option order.
            for (ModulePreset preset : storage.getPresets()) {
                ModuleInfo info = preset.info();
                if (info.getSlot() != type || info.getImage() == null
                        || info.getImage().isEmpty()) {
                    continue;
                }
                // ids.size() before the add is this preset's index. With kept presets [A,
                // B(default), C]: current "C" gives 2, no current gives 1, and a current id not in
                // the list leaves 0. With no current, a later default overwrites an earlier one.
                if (info.getId().equals(currentId) || (currentId == null && info.isDefault())) {
                    selected = ids.size();
                }
                ids.add(info.getId());
                names.add(info.getName());
                images.add(info.getImage());
                // A null description becomes "" so that all four lists keep the same length and
                // indices.
                descriptions.add(info.getDescription() == null ? "" : info.getDescription());
            }

            // Null tells createTypedStep to drop the card, which can leave its step empty and
            // removed.
            if (ids.isEmpty()) {
                return null;
            }

            // The first image shown is the selected preset's, and the single control lists preset
            // names with the same index selected.
            return new Card(icon, key + ".title", key + ".description", PreviewKind.OPTIONS,
                    images.get(selected), null, null, images, descriptions,
                    null, ids, presetGrid, Collections.singletonList(
                    Control.literalOptionsControl(controlLabelKey, names, selected)));
        }

        static Card toggleCard(char icon, String key, String offImage, String onImage,
                               String controlLabelKey, boolean on) {
            // Option 0 is off and option 1 is on, with offImage and onImage in the same order, so
            // the selected index picks the matching image.
            return new Card(icon, key + ".title", key + ".description", PreviewKind.OPTIONS,
                    on ? onImage : offImage, null, null,
                    Arrays.asList(offImage, onImage), Collections.emptyList(),
                    null, Collections.emptyList(), false,
                    Collections.singletonList(Control.optionsControl(controlLabelKey,
                            Arrays.asList("setupWalkthrough.option.off", "setupWalkthrough.option.on"),
                            on ? 1 : 0)));
        }

        @Nullable
        static Card liveHudCard(char icon, String key, ModuleType moduleType,
                                String image, Control... controls) {
            // A module type that is not registered yields null, and the card is dropped from its
            // step.
            ModuleRegistry2 registry = GuiceServices.getInstance(ModuleRegistry2.class);
            if (registry.get(moduleType) == null) {
                return null;
            }
            return new Card(icon, key + ".title", key + ".description", PreviewKind.LIVE_HUD,
                    image, null, null, Collections.emptyList(), Collections.emptyList(),
                    moduleType, Collections.emptyList(), false,
                    Arrays.asList(controls));
        }
    }

    /**
     * Picker steps carry no cards and are identified by their flags; presetType is set only on
     * steps from createTypedStep with a slot, that is, the simple steps.
     */
    @Value
    static class Step {
        String leadKey;
        String titleKey;
        List<Card> cards;
        boolean themePicker;
        boolean modMenuPicker;
        @Nullable CosmeticSlot presetType;
    }

    /**
     * An empty type collection returns the given list itself, unfiltered. Otherwise only steps
     * with a preset slot in types and at least one card are kept, so picker steps and steps
     * without a slot are dropped. Filtering the simple steps by {BACKGROUND} leaves at most the
     * background step.
     */
    static List<Step> filterSteps(List<Step> all, Collection<CosmeticSlot> types) {
        if (types.isEmpty()) {
            return all;
        }
        List<Step> kept = new ArrayList<>();
        for (Step step : all) {
            if (step.getPresetType() != null
                    && types.contains(step.getPresetType())
                    && !step.getCards().isEmpty()) {
                kept.add(step);
            }
        }
        return Collections.unmodifiableList(kept);
    }

    /**
     * Has no cards; keepPresentSteps keeps it because of the themePicker flag.
     */
    private static Step themeStep() {
        return new Step("setupWalkthrough.lead.select",
                "setupWalkthrough.step.theme.title",
                Collections.emptyList(), true, false, null);
    }

    /**
     * Kept by keepPresentSteps through the modMenuPicker flag despite having no cards.
     */
    private static Step modMenuStep() {
        return new Step("setupWalkthrough.lead.select",
                "setupWalkthrough.step.modMenu.title",
                Collections.emptyList(), false, true, null);
    }

    enum WalkthroughMode { SIMPLE, ADVANCED }

    static List<Step> stepsFor(WalkthroughMode mode) {
        // Both branches build fresh steps from current storage and registry state on every call.
        return mode == WalkthroughMode.SIMPLE ? simpleSteps() : advancedSteps();
    }

    // Every preset step here shows its choices as a preset grid.
    static List<Step> simpleSteps() {
        // All preset cards are built eagerly as arguments; a slot with no usable presets gets a
        // null card, then an empty step, which keepPresentSteps removes.
        return Collections.unmodifiableList(keepPresentSteps(
                themeStep(),
                modMenuStep(),
                createTypedStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.collection.title",
                        CosmeticSlot.MODULE,
                        Card.presetCardLayout('\uF5FD', "setupWalkthrough.card.collection",
                                "setupWalkthrough.control.style", CosmeticSlot.MODULE, true)),
                createTypedStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.background.title",
                        CosmeticSlot.BACKGROUND,
                        Card.presetCardLayout('\uF00A', "setupWalkthrough.card.background",
                                "setupWalkthrough.control.style", CosmeticSlot.BACKGROUND, true)),
                createTypedStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.nametag.title",
                        CosmeticSlot.NAMETAG,
                        Card.presetCardLayout('\uF009', "setupWalkthrough.card.nametag",
                                "setupWalkthrough.control.style", CosmeticSlot.NAMETAG, true)),
                createTypedStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.style.title",
                        CosmeticSlot.FLAVOR,
                        Card.presetCardLayout('\uF553', "setupWalkthrough.card.flavor",
                                "setupWalkthrough.control.style", CosmeticSlot.FLAVOR, true))
        ));
    }

    /**
     * Keeps candidates in their given order, removing steps that have no cards and are not
     * pickers.
     */
    private static List<Step> keepPresentSteps(Step... candidates) {
        List<Step> present = new ArrayList<>(candidates.length);
        for (Step step : candidates) {
            if (step.isThemePicker() || step.isModMenuPicker() || !step.getCards().isEmpty()) {
                present.add(step);
            }
        }
        return present;
    }

    static List<Step> advancedSteps() {
        // A new cycler per call restarts backdrops at the first image. Arguments run left to
        // right, so FPS gets image 0, PING image 1, REACH_DISPLAY image 2, COMBO_DISPLAY image 3,
        // and KEYSTROKES wraps back to image 0.
        BackdropCycler backdrops = new BackdropCycler();
        return Collections.unmodifiableList(keepPresentSteps(
                themeStep(),
                modMenuStep(),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.lookAndFeel.title",
                        Card.presetCard('\uF009', "setupWalkthrough.card.nametag",
                                "setupWalkthrough.control.style", CosmeticSlot.NAMETAG),
                        Card.presetCard('\uF00A', "setupWalkthrough.card.background",
                                "setupWalkthrough.control.style", CosmeticSlot.BACKGROUND)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.viewModel.title",
                        Card.layeredCard('\uF553', "setupWalkthrough.card.shieldHeight",
                                SHIELD_BACKGROUND, SHIELD_OVERLAY_PATH,
                                new Motion(Motion.Axis.TRANSLATE_Y, 0.4f, 0.0f),
                                Control.moduleSliderControl("setupWalkthrough.control.height",
                                        ModuleType.VIEWMODEL, "shieldHeight", -1, 1,
                                        "setupWalkthrough.value.vanilla")),
                        Card.presetCard('\uF5FD', "setupWalkthrough.card.flavor",
                                "setupWalkthrough.control.style", CosmeticSlot.FLAVOR)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.performance.title",
                        backdropCard(backdrops, '\uF05A',
                                "setupWalkthrough.card.fpsCounter", ModuleType.FPS),
                        backdropCard(backdrops, '\uF233',
                                "setupWalkthrough.card.ping", ModuleType.PING)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.combat.title",
                        backdropCard(backdrops, '\uF521',
                                "setupWalkthrough.card.reachDisplay", ModuleType.REACH_DISPLAY),
                        backdropCard(backdrops, '\uF004',
                                "setupWalkthrough.card.comboDisplay", ModuleType.COMBO_DISPLAY)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.inputs.title",
                        backdropCard(backdrops, '\uF00A',
                                "setupWalkthrough.card.keystrokes", ModuleType.KEYSTROKES),
                        backdropCard(backdrops, '\uF047',
                                "setupWalkthrough.card.cps", ModuleType.CPS)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.world.title",
                        backdropCard(backdrops, '\uF03A',
                                "setupWalkthrough.card.coordinates", ModuleType.COORDINATES),
                        backdropCard(backdrops, '\uF017',
                                "setupWalkthrough.card.time", ModuleType.TIME)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.movement.title",
                        backdropCard(backdrops, '\uF30C',
                                "setupWalkthrough.card.sprintToggle", ModuleType.TOGGLE_SPRINT),
                        backdropCard(backdrops, '\uF047',
                                "setupWalkthrough.card.speedMeter", ModuleType.SPEED_METER)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.session.title",
                        backdropCard(backdrops, '\uF1DA',
                                "setupWalkthrough.card.playtime", ModuleType.PLAYTIME),
                        backdropCard(backdrops, '\uF233',
                                "setupWalkthrough.card.serverAddress", ModuleType.SERVER_ADDRESS)
                ),
                createStep("setupWalkthrough.lead.continuing",
                        "setupWalkthrough.step.hud.title",
                        backdropCard(backdrops, '\uF5FD',
                                "setupWalkthrough.card.scoreboard", ModuleType.SCOREBOARD),
                        backdropCard(backdrops, '\uF1DE',
                                "setupWalkthrough.card.systemResources", ModuleType.SYSTEM_RESOURCES)
                )
        ));
    }

    @Nullable
    private static Card backdropCard(BackdropCycler backdrops, char icon, String key, ModuleType type) {
        // nextBackdrop runs before liveHudCard checks the registry, so a missing module still uses
        // up a backdrop and shifts those of later cards.
        return moduleCard(icon, key, type, backdrops.nextBackdrop());
    }

    @Nullable
    private static Card moduleCard(char icon, String key, ModuleType type, String backdrop) {
        // The toggle starts at the module's current enabled state, which is off when the module is
        // not registered.
        return Card.liveHudCard(icon, key, type, backdrop,
                Control.toggleControl("setupWalkthrough.control.enabled", isModuleEnabled(type)));
    }

    static final class BackdropCycler {
        /**
         * Counts backdrops handed out; each cycler has its own.
         */
        private int cursor;

        String nextBackdrop() {
            // The modulo wraps the cursor over the four images: cursor 5 gives 5 % 4 = 1, the
            // second image.
            return PREVIEW_BACKGROUNDS[cursor++ % PREVIEW_BACKGROUNDS.length];
        }
    }

    /**
     * Checks the selected presets of every slot in the map's iteration order and returns the
     * position in ids of the first one found, or -1 when none of them is in ids.
     */
    static int indexOfSelectedPreset(List<String> ids) {
        ModulePresetStorage storage = GuiceServices.getInstance(ModulePresetStorage.class);
        for (Preset selected : storage.getSelectedPresets().values()) {
            int index = ids.indexOf(selected.getId());
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    static boolean isModuleEnabled(ModuleType type) {
        ModBase<?> module = GuiceServices.getInstance(ModuleRegistry2.class).get(type);
        // An unregistered module counts as disabled.
        return module != null && module.getConfig().isEnabled();
    }

    /**
     * Looks the setting up by reflection on the config's runtime class, using slug as a field
     * name.
     */
    static double readSettingValue(ModuleType moduleType, String slug, double fallback) {
        ModBase<?> module = GuiceServices.getInstance(ModuleRegistry2.class).get(moduleType);
        if (module == null) {
            return fallback;
        }
        try {
            // getField finds public fields only, including inherited ones; a missing or
            // inaccessible field throws a ReflectiveOperationException and gives the fallback.
            Field field = module.getConfig().getClass().getField(slug);
            Object value = field.get(module.getConfig());
            // Any Number is widened to double, so an Integer 3 gives 3.0, while a Boolean or a
            // null value gives the fallback.
            return value instanceof Number ? ((Number) value).doubleValue() : fallback;
        } catch (ReflectiveOperationException exception) {
            return fallback;
        }
    }

    /**
     * Steps built here have no preset slot, so filterSteps never keeps them when given slots.
     */
    private static Step createStep(String leadKey, String titleKey, @Nullable Card... cards) {
        return createTypedStep(leadKey, titleKey, null, cards);
    }

    private static Step createTypedStep(String leadKey, String titleKey,
                                        @Nullable CosmeticSlot presetType, @Nullable Card... cards) {
        // Null cards from presetCard or liveHudCard are skipped, so missing presets or modules
        // just shrink the step; a step left empty is later removed by keepPresentSteps.
        List<Card> present = new ArrayList<>(cards.length);
        for (Card card : cards) {
            if (card != null) {
                present.add(card);
            }
        }
        return new Step(leadKey, titleKey, present, false, false, presetType);
    }
}
