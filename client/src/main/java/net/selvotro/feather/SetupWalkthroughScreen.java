package net.selvotro.feather;

import com.google.gson.JsonPrimitive;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * The setup walkthrough: a landing panel that picks the simple or advanced path, one panel per
 * step of that path, and a completion panel. Every choice applies straight through the module
 * manager the moment it is picked.
 */
@ProfileClass
final class SetupWalkthroughScreen extends RoutedPanel {

    /** The logo shown on the panels. */
    private static final String LOGO_PATH = "resource:/assets/dawn/textures/gui/menu/logo-gold.png";

    /**
     * The walkthrough state that outlives a screen instance, so a reopened walkthrough resumes at
     * the picked path, step and completion state the last one left. {@link #reset()} clears it.
     */
    static final class SavedState {
        /** The picked path; {@code null} while none is picked. */
        @Nullable
        SetupWalkthroughSteps.WalkthroughMode mode;

        int stepIndex;

        /** Whether the last step had already advanced to the completion panel. */
        boolean finished;

        /** The theme-thumbnail controller handed over on close, adopted again by the next theme step. */
        @Nullable
        ThemeCardViews.CardViewController parked;

        /**
         * The field is cleared before close() runs, so the saved state never keeps a controller
         * that has already been closed.
         */
        void reset() {
            this.mode = null;
            this.stepIndex = 0;
            this.finished = false;
            final ThemeCardViews.CardViewController parked = this.parked;
            if (parked != null) {
                this.parked = null;
                parked.close();
            }
        }
    }

    /** The walkthrough state kept across screen instances. */
    private static final SavedState SAVED = new SavedState();

    /** Whether a walkthrough path was picked and the walkthrough not closed since. */
    static boolean hasSavedMode() {
        return SAVED.mode != null;
    }

    /**
     * Stays empty until a path is picked or a saved path is restored.
     */
    private List<SetupWalkthroughSteps.Step> steps = Collections.emptyList();
    private final Box landingPanel;
    private final Box stepsPanel;
    private final Box completePanel;
    private final TextElement stepLead;
    private final TextElement stepTitle;
    private final Box stepDots;
    private final Box cardsPanel;
    private final Button previousButton;
    private final Button nextButton;
    @Nullable
    private SetupWalkthroughSteps.WalkthroughMode mode;
    private int stepIndex;
    private boolean finished;
    private boolean landing = true;
    /** The theme-thumbnail controller in use while this screen is open. */
    @Nullable
    private ThemeCardViews.CardViewController thumbnailHolder;
    /** The personalization categories to apply; empty means all of them. */
    private final Collection<CosmeticSlot> presetTypes;

    SetupWalkthroughScreen() {
        this(Collections.emptyList());
    }

    SetupWalkthroughScreen(final Collection<CosmeticSlot> presetTypes) {
        super("Setup Walkthrough");
        this.presetTypes = presetTypes;
        final UiRoot nodes = UiFactory.loadModMenuViewInto("setup-walkthrough", this);
        this.landingPanel = nodes.getNode("landing", Box.class);
        this.stepsPanel = nodes.getNode("steps", Box.class);
        this.completePanel = nodes.getNode("complete", Box.class);
        this.stepLead = nodes.getNode("stepLead", TextElement.class);
        this.stepTitle = nodes.getNode("stepTitle", TextElement.class);
        this.stepDots = nodes.getNode("stepDots", Box.class);
        this.cardsPanel = nodes.getNode("cards", Box.class);
        this.previousButton = nodes.getNode("previous", Button.class);
        this.nextButton = nodes.getNode("next", Button.class);
        nodes.getNode("logo", Box.class).addChild(
                UiFactory.createImage(SetupWalkthroughScreen.LOGO_PATH, "panel-logo-image"));

        // Back clamps at step 0 and saves through refresh().
        this.previousButton.setAction(() -> { this.stepIndex = Math.max(0, this.stepIndex - 1); this.refresh(); });
        this.nextButton.setAction(this::advance);
        nodes.getNode("finish", Button.class).setAction(this::close);
        // Skip closes the whole walkthrough from any step, like the landing's Skip.
        UiFactory.bindAction(nodes.getNode("stepSkip", Box.class), this::close);

        UiFactory.applyIconGlyph(nodes.getNode("simpleIcon", TextElement.class), '\uf5fd');
        UiFactory.applyIconGlyph(nodes.getNode("advancedIcon", TextElement.class), '\uf1de');
        nodes.getNode("simpleStart", Button.class).setAction(
                () -> this.switchMode(SetupWalkthroughSteps.WalkthroughMode.SIMPLE));
        nodes.getNode("advancedStart", Button.class).setAction(
                () -> this.switchMode(SetupWalkthroughSteps.WalkthroughMode.ADVANCED));
        UiFactory.bindAction(nodes.getNode("modeSimple", Box.class),
                () -> this.switchMode(SetupWalkthroughSteps.WalkthroughMode.SIMPLE));
        UiFactory.bindAction(nodes.getNode("modeAdvanced", Box.class),
                () -> this.switchMode(SetupWalkthroughSteps.WalkthroughMode.ADVANCED));
        UiFactory.bindAction(nodes.getNode("landingSkip", Box.class), this::close);

        // The landing cards describe each path from its own steps.
        final List<SetupWalkthroughSteps.Step> simpleSteps = SetupWalkthroughSteps.simpleSteps();
        nodes.getNode("simpleMeta", TextElement.class).setContent(
                UiFactory.toText(describeSteps(simpleSteps)));
        nodes.getNode("advancedMeta", TextElement.class).setContent(
                UiFactory.toText(describeSteps(SetupWalkthroughSteps.advancedSteps())));
        this.fillModePreview(nodes.getNode("simplePreview", Box.class), simpleSteps);
        // The advanced preview is a live mod preview rather than an image.
        nodes.getNode("advancedPreview", Box.class)
                .addChild(new ModPreviewPanel(ModuleType.FPS, SetupWalkthroughSteps.getDefaultBackground()));

        // A reopened screen filters the saved path again with this screen's preset types, so the
        // step count can differ. The index is clamped: saved 4 with 3 steps becomes 2, and with no
        // steps it becomes 0.
        if (SetupWalkthroughScreen.SAVED.mode != null) {
            this.mode = SetupWalkthroughScreen.SAVED.mode;
            this.steps = SetupWalkthroughSteps.filterSteps(
                    SetupWalkthroughSteps.stepsFor(SetupWalkthroughScreen.SAVED.mode), presetTypes);
            this.stepIndex = Math.min(SetupWalkthroughScreen.SAVED.stepIndex,
                    Math.max(0, this.steps.size() - 1));
            this.finished = SetupWalkthroughScreen.SAVED.finished;
            this.landing = false;
        }
        // On disposal the controller is parked rather than closed. Preloading waits until the
        // screen is registered.
        this.register(disposables -> {
            // On close, the thumbnail controller is handed over to the saved state.
            Disposables.track(Disposable.fromAction(this::parkThumbnails), disposables);
            this.collectImageSources();
        });
        // When preset types are given and there is no saved path, the landing is skipped and the
        // simple path starts at once. That also applies the preset types immediately.
        if (SetupWalkthroughScreen.SAVED.mode == null && !presetTypes.isEmpty()) {
            this.switchMode(SetupWalkthroughSteps.WalkthroughMode.SIMPLE);
        } else {
            this.refresh();
        }
    }

    /** Preloads every image the simple and advanced steps can show, then the theme thumbnails. */
    private void collectImageSources() {
        final RenderScene scene = this.getRenderScene();
        // Without a render scene, nothing is preloaded, and the thumbnail load does not start
        // either.
        if (scene == null) {
            return;
        }
        // The set removes sources shared by both paths and keeps step order for preloading.
        final Set<String> sources = new LinkedHashSet<>();
        for (final SetupWalkthroughSteps.Step step : SetupWalkthroughSteps.simpleSteps()) {
            SetupWalkthroughScreen.collectStepSources(step, sources);
        }
        for (final SetupWalkthroughSteps.Step step : SetupWalkthroughSteps.advancedSteps()) {
            SetupWalkthroughScreen.collectStepSources(step, sources);
        }
        for (final String source : sources) {
            scene.getOrCreateCache().acquire(UiFactory.resolveAssetSource(source)).release();
        }
        this.loadPresetThumbnails();
    }

    /**
     * Starts loading the theme thumbnails ahead of the theme step, unless this screen already has a
     * controller or one is parked in the saved state.
     */
    private void loadPresetThumbnails() {
        final GameConnection connection = GuiceServices.getInstance(GameConnection.class);
        if (!connection.isConnected()) return;
        // Only one controller exists at a time. A parked controller is left for buildThemeCards to
        // adopt instead of creating a second one.
        if (this.thumbnailHolder != null || SetupWalkthroughScreen.SAVED.parked != null) return;
        final ThemeCardViews.CardViewController controller = ThemeCardViews.createController(connection);
        this.thumbnailHolder = controller;
        ThemeCardViews.loadPresets(connection, result -> {
            // Identity check: once this screen no longer holds this controller, the loaded cards
            // are not applied to it.
            if (this.thumbnailHolder != controller) {
                return;
            }

            controller.setCards(result.cards());
        });
    }

    /** Records one step's card/overlay/option image sources into the set. */
    private static void collectStepSources(final SetupWalkthroughSteps.Step step,
            final java.util.Set<String> into) {
        for (final SetupWalkthroughSteps.Card card : step.getCards()) {
            SetupWalkthroughScreen.addSource(card.getImage(), into);
            SetupWalkthroughScreen.addSource(card.getOverlayImage(), into);
            for (final String option : card.getOptionImages()) {
                SetupWalkthroughScreen.addSource(option, into);
            }
        }
    }

    /** Adds a non-blank image source to the set. */
    private static void addSource(@Nullable final String source, final java.util.Set<String> into) {
        // Null and empty sources are skipped, so they are never preloaded.
        if (source != null && !source.isEmpty()) into.add(source);
    }

    /** Hands the thumbnail controller to the saved state so a reopened walkthrough can adopt it. */
    private void parkThumbnails() {
        final ThemeCardViews.CardViewController held = this.thumbnailHolder;
        if (held == null) return;
        this.thumbnailHolder = null;
        // Ownership of the controller passes to SAVED without closing it. From there it is either
        // adopted by the next theme step or closed by reset().
        SetupWalkthroughScreen.SAVED.parked = held;
    }

    /** Back closes the whole walkthrough. */
    @Override
    protected boolean handleBack() {
        // Returns true so the back press is treated as consumed.
        this.close();
        return true;
    }

    /**
     * Commits to one walkthrough path: applies the preset categories, filters and stashes the
     * steps, switches off the landing, and refreshes.
     */
    private void switchMode(final SetupWalkthroughSteps.WalkthroughMode selectedMode) {
        // The preset categories are applied before the steps are built, so every step starts from
        // the applied presets.
        this.syncPresetTypes();
        this.mode = selectedMode;
            this.steps = SetupWalkthroughSteps.filterSteps(
                    SetupWalkthroughSteps.stepsFor(selectedMode), this.presetTypes);
        // A path whose filtered steps are all gone goes directly to the completion panel.
        if (this.steps.isEmpty()) {
            this.finished = true;
        }
        this.stepIndex = 0;
        this.landing = false;
        this.refresh();
    }

    /**
     * Mirrors this screen's walkthrough state into {@link #SAVED}. The landing is not a resumable
     * state, so while it shows no mode is stored.
     */
    private void saveState() {
        // The landing is stored as no mode, so hasSavedMode() stays false and the next screen
        // opens on the landing again.
        SetupWalkthroughScreen.SAVED.mode = this.landing ? null : this.mode;
            SetupWalkthroughScreen.SAVED.stepIndex = this.stepIndex;
            SetupWalkthroughScreen.SAVED.finished = this.finished;
    }

    /** Resolves the landing copy for a path from its step count. */
    private static String describeSteps(final List<SetupWalkthroughSteps.Step> modeSteps) {
        return UiFactory.translate("setupWalkthrough.mode.steps", modeSteps.size());
    }

    /**
     * Fills a landing mini preview with the first option image of the path's first card that has
     * option images and controls.
     *
     * @param modeSteps the path's steps, in order
     */
    private void fillModePreview(final Box panel,
            final List<SetupWalkthroughSteps.Step> modeSteps) {
        for (final SetupWalkthroughSteps.Step step : modeSteps) {
            for (final SetupWalkthroughSteps.Card card : step.getCards()) {
                final List<String> previews = card.getOptionImages();
                if (previews.isEmpty() || card.getControls().isEmpty()) continue;
                // The first control's value is used as an option index. An out-of-range value,
                // such as 2 with two previews, falls back to the first image.
                final int chosen = (int) card.getControls().get(0).getValue();
                final String source = previews.get(chosen >= 0 && chosen < previews.size() ? chosen : 0);
                final Box layer = new Box("Mode Preview Layer");
                layer.getStyleSet().addName("mode-preview-layer");
                final ImageElement image = UiFactory.createImage(source, "mode-preview-image");
                image.setObjectFit(ImageElement.ObjectFit.COVER);
                layer.addChild(image);
                panel.addChild(layer);
                return;
            }
        }
    }

    private void advance() {
        // On the last step the index stays put and finished is set. With no steps, size() - 1 is
        // -1, so this also goes straight to finished.
        if (this.stepIndex < this.steps.size() - 1) {
            this.stepIndex++;
        } else {
            this.finished = true;
        }
        this.refresh();
    }

    private void close() {
        // Applies the preset categories, clears the saved state so the next open starts over, and
        // closes the screen.
        this.syncPresetTypes();
        // The saved state is reset before the screen closes, so the next open starts on the
        // landing.
        SetupWalkthroughScreen.SAVED.reset();
        MinecraftHelper.openScreen((class_437) null);
    }

    /** Applies every chosen personalization category at once, or all of them when none were given. */
    private void syncPresetTypes() {
        // An empty preset-type collection means every category is applied.
        final Collection<CosmeticSlot> sync = this.presetTypes.isEmpty()
                ? EnumSet.allOf(CosmeticSlot.class)
                : this.presetTypes;
        // The call runs asynchronously. Failures are reported through handleActionFailure and are
        // not rethrown.
        GuiceServices.getInstance(ModuleManager.class)
                .applyPresetTypes(sync)
                .exceptionally(error -> { UiFactory.handleActionFailure(error); return null; });
    }

    /** Persists the state, then rebuilds the view as a scheduled structure change. */
    private void refresh() {
        // The state is saved before the rebuild is scheduled, so SAVED is current even if the
        // screen closes before the rebuild runs.
        this.saveState();
        UiFactory.scheduleStructureChange(this, this::updateView);
    }

    private void updateView() {
        this.landingPanel.setShown(this.landing);
        this.completePanel.setShown(this.finished);
        this.stepsPanel.setShown(!this.landing && !this.finished);
        // While the landing or completion panel shows, the step content is left as it was last
        // built. With no steps, the steps panel shows empty.
        if (this.landing || this.finished || this.steps.isEmpty()) {
            return;
        }
        // The index is clamped defensively, so a stale index never reads past the last step.
        final int stepIndex = Math.min(this.stepIndex, this.steps.size() - 1);
        final SetupWalkthroughSteps.Step step = this.steps.get(stepIndex);
        this.stepLead.setContent(FlowTranslator.translateComponent(step.getLeadKey()));
        this.stepTitle.setContent(FlowTranslator.translateComponent(step.getTitleKey()));
        this.previousButton.setShown(stepIndex > 0);
        // The last step labels Next as finish. Pressing it then sets finished through advance().
        this.nextButton.setText(FlowTranslator.translateComponent(
                stepIndex == this.steps.size() - 1 ? "modulePreset.step.finish" : "modulePreset.step.next"));
        UiFactory.setClassEnabled(this.stepsPanel, "walkthrough-panel-themes", step.isThemePicker());
        this.buildStepDots(stepIndex);
        this.buildStep(step);
    }

    /**
     * Rebuilds the step indicator row: a dot per step joined by a line, with every step up to and
     * including the current one highlighted.
     *
     * @param active the current step index
     */
    private void buildStepDots(final int active) {
        // Each step gets a dot, with a line between neighbours, giving 2n - 1 children. With 3
        // steps and active 1, dots 0 and 1 and the first line are active.
        this.stepDots.clearChildren();
        for (int index = 0; index < this.steps.size(); index++) {
            final Box dot = new Box("Step Dot");
            dot.getStyleSet().addName("step-dot");
            UiFactory.setClassEnabled(dot, "active", index <= active);
            this.stepDots.addChild(dot);
            if (index < this.steps.size() - 1) {
                final Box line = new Box("Step Line");
                line.getStyleSet().addName("step-line");
                UiFactory.setClassEnabled(line, "active", index < active);
                this.stepDots.addChild(line);
            }
        }
    }

    private void buildStep(final SetupWalkthroughSteps.Step step) {
        // Cleared first so that switching steps never stacks cards from the previous step.
        this.cardsPanel.clearChildren();
        if (step.isThemePicker()) {
            this.buildThemeCards();
            return;
        }
        if (step.isModMenuPicker()) {
            // The mod-menu step picks the design by applying the redesign option.
            this.buildModMenuCards();
            return;
        }
        for (final SetupWalkthroughSteps.Card card : step.getCards()) {
            if (card.isPresetGrid()) {
                this.buildPresetCard(card);
            } else {
                this.cardsPanel.addChild(this.buildSetupCard(card));
            }
        }
    }

    /**
     * The theme step: loads the presets over the connection and shows one theme card per preset,
     * reusing a parked thumbnail controller when there is one. Stays empty when not connected.
     */
    private void buildThemeCards() {
        // When not connected, the theme step stays empty, because buildStep has already cleared
        // the cards panel.
        final GameConnection connection = GuiceServices.getInstance(GameConnection.class);
        if (!connection.isConnected()) {
            return;
        }
        // A parked controller is adopted before a new one is created, so thumbnails loaded during
        // an earlier open are reused.
        if (this.thumbnailHolder == null) {
            final ThemeCardViews.CardViewController parked = SAVED.parked;
            if (parked != null) {
                SAVED.parked = null;
                this.thumbnailHolder = parked;
            } else {
                this.thumbnailHolder = ThemeCardViews.createController(connection);
            }
        }
        // Captured so a load that lands after another build, a step change or a return to the
        // landing is dropped.
        final ThemeCardViews.CardViewController thumbnails = this.thumbnailHolder;
        // Captured together with the controller, so that a late load can tell whether it still
        // belongs to this step.
        final int step = this.stepIndex;
        ThemeCardViews.loadPresets(connection, result ->
                UiFactory.scheduleStructureChange(this, () -> {
                    // The result is dropped if this screen has since swapped or parked its
                    // controller, moved to another step, or gone back to the landing.
                    if (this.thumbnailHolder != thumbnails || this.stepIndex != step || this.landing) {
                        return;
                    }
                    // The panel is cleared again because this runs later, after other changes may
                    // have added children.
                    this.cardsPanel.clearChildren();
                    for (final ThemeCard card : result.cards()) {
                        this.cardsPanel.addChild(
                                this.buildThemeSlot(card, result.appliedRef(), thumbnails, connection));
                    }
                    thumbnails.clear();
                }));
    }

    /** Builds one themes slot: the wrapper, with the shared preset-card content loaded inside. */
    private Box buildThemeSlot(final ThemeCard card, final String appliedRef,
            final ThemeCardViews.CardViewController thumbnailHolder, final GameConnection connection) {
        final Box slot = new Box("Theme Slot");
        final UiRoot nodes = UiFactory.loadModMenuViewInto("preset-card", slot);
        final Box card$ = nodes.getNode("card", Box.class);
        nodes.getNode("preview", Box.class).addChild(thumbnailHolder.createCard(card));
        nodes.getNode("title", TextElement.class).setContent(UiFactory.toText(card.getName()));
        // The theme cards carry no description - the thumbnail is the whole preview.
        nodes.getNode("description", TextElement.class).setShown(false);
        // The card whose ref equals the applied ref reads selected. The card's ref must be
        // non-null for equals.
        UiFactory.setClassEnabled(card$, "selected", card.getRef().equals(appliedRef));
        UiFactory.bindAction(card$, () -> ThemeCardViews.applyPreset(connection, card.getRef())
                .exceptionally(error -> {
                    UiFactory.handleActionFailure(error);
                    return null;
                }));
        return slot;
    }

    /**
     * The mod-menu design step: picks the design by setting the {@code modMenuRedesign} core option
     * through the module manager. The selected card reads the persisted preference.
     */
    private void buildModMenuCards() {
        // The preference is read once per build. Clicks afterwards only move the highlight locally
        // while the option update runs.
        final boolean redesign = GuiceServices.getInstance(PreferencesDataService.class)
                .createPreferences().isModMenuRedesign();
        final List<Box> cards = new ArrayList<>(2);
        // Index 0 is the classic design and index 1 is the new one. Selection compares isNew with
        // the stored preference.
        for (int index = 0; index < 2; index++) {
            final boolean isNew = index == 1;
            final Box slot = new Box("Mod Menu Slot");
            final UiRoot nodes = UiFactory.loadModMenuViewInto("preset-card", slot);
            final Box card = nodes.getNode("card", Box.class);
            UiFactory.setClassEnabled(card, "selected", isNew == redesign);
            final ImageElement thumbnail = UiFactory.createImage(
                    isNew ? "/asset/img/mod-menu-new.png" : "/asset/img/mod-menu-classic.png",
                    "card-preview-image");
            thumbnail.setObjectFit(ImageElement.ObjectFit.COVER);
            nodes.getNode("preview", Box.class).addChild(thumbnail);
            nodes.getNode("title", TextElement.class).setContent(FlowTranslator.translateComponent(
                    isNew ? "setupWalkthrough.modMenu.new.title" : "setupWalkthrough.modMenu.classic.title"));
            nodes.getNode("description", TextElement.class).setContent(FlowTranslator.translateComponent(
                    isNew ? "setupWalkthrough.modMenu.new.description" : "setupWalkthrough.modMenu.classic.description"));
            UiFactory.bindAction(card, () -> {
                for (int i = 0; i < cards.size(); i++) {
                    // The cards list is filled in by the loop before any click can run, so it
                    // holds both cards here.
                    UiFactory.setClassEnabled(cards.get(i), "selected", i == (isNew ? 1 : 0));
                }
                setModMenuRedesign(isNew);
            });
            cards.add(card);
            this.cardsPanel.addChild(slot);
        }
    }

    /**
     * The value to show for a control: the live setting for setting-backed rows, the module state
     * for toggles bound to a module, else the build-time value.
     */
    private static double currentValue(final SetupWalkthroughSteps.Control control, final SetupWalkthroughSteps.Card card) {
        final ModuleType module = control.getSettingModule();
        final String setting = control.getSettingSlug();
        // Only a control with both a module and a setting slug reads the live setting. The
        // build-time value is passed along to that read.
        if (module != null && setting != null) {
            return SetupWalkthroughSteps.readSettingValue(module, setting, control.getValue());
        }
        if (control.getKind() == SetupWalkthroughSteps.ControlKind.TOGGLE && card.getModuleType() != null) {
            // A module toggle maps to 1.0 or 0.0, and callers test the result against 0.0.
            return SetupWalkthroughSteps.isModuleEnabled(card.getModuleType()) ? 1.0 : 0.0;
        }
        return control.getValue();
    }

    /**
     * Which option to highlight for this control: the option whose preset is applied, else the
     * control's build-time value.
     */
    private static int appliedIndex(final SetupWalkthroughSteps.Control control, final SetupWalkthroughSteps.Card card) {
        final List<String> presetIds = card.getOptionPresetIds();
        if (presetIds.isEmpty()) {
            // The cast truncates, so 1.7 selects option 1. Without preset ids, the build-time
            // value decides the option.
            return (int) control.getValue();
        }
        final int applied = SetupWalkthroughSteps.indexOfSelectedPreset(presetIds);
        // A negative result means no preset is applied, so the build-time value is used instead.
        return applied >= 0 ? applied : (int) control.getValue();
    }

    /** Writes a slider value straight to the bound setting. No-op for controls without one. */
    private static void pushValue(final SetupWalkthroughSteps.Control control, final float value) {
        final ModuleType module = control.getSettingModule();
        final String setting = control.getSettingSlug();
        if (module == null || setting == null) {
            return;
        }
        GuiceServices.getInstance(ModuleManager.class)
                .updateModule(module, java.util.Collections.singletonMap(setting, new JsonPrimitive(value)))
                .exceptionally(error -> { UiFactory.handleActionFailure(error); return null; });
    }

    /**
     * Applies a mod-menu design choice through the module manager.
     *
     * @param redesign true for the new design, false for the classic one
     */
    private static void setModMenuRedesign(final boolean redesign) {
        GuiceServices.getInstance(ModuleManager.class)
                .updateModule(ModuleType.CORE, java.util.Collections.singletonMap("modMenuRedesign", new JsonPrimitive(redesign)))
                .exceptionally(error -> { UiFactory.handleActionFailure(error); return null; });
    }

    /**
     * Builds a preset-choice card as a row of preset cards, one per option of its single control,
     * each with its image, name and description. The applied option reads selected, and a click
     * applies that option's preset.
     */
    private void buildPresetCard(final SetupWalkthroughSteps.Card card) {
        // Assumes the card has at least one control. An empty control list throws here.
        final SetupWalkthroughSteps.Control control = card.getControls().get(0);
        final List<String> names = control.getOptions();
        final List<String> previews = card.getOptionImages();
        final List<String> copy = card.getOptionDescriptions();
        final List<String> presetIds = card.getOptionPresetIds();
        final List<Box> cards = new ArrayList<>(names.size());
        final int selected = SetupWalkthroughScreen.appliedIndex(control, card);
        for (int index = 0; index < names.size(); index++) {
            final Box slot = new Box("Preset Slot");
            final UiRoot nodes = UiFactory.loadModMenuViewInto("preset-card", slot);
            final Box cardBox = nodes.getNode("card", Box.class);
            UiFactory.setClassEnabled(cardBox, "selected", index == selected);
            // The image, description and preset lists may be shorter than the names. A missing
            // entry leaves that part empty, and a click then only moves the highlight.
            if (index < previews.size()) {
                // COVER so the preview fills the card's box.
                final ImageElement preview = UiFactory.createImage(previews.get(index), "card-preview-image");
                preview.setObjectFit(ImageElement.ObjectFit.COVER);
                nodes.getNode("preview", Box.class).addChild(preview);
            }
            nodes.getNode("title", TextElement.class).setContent(UiFactory.toText(names.get(index)));
            if (index < copy.size()) {
                nodes.getNode("description", TextElement.class).setContent(UiFactory.toText(copy.get(index)));
            }
            final int picked = index;
            UiFactory.bindAction(cardBox, () -> {
                for (int i = 0; i < cards.size(); i++) {
                    UiFactory.setClassEnabled(cards.get(i), "selected", i == picked);
                }
                if (picked < presetIds.size()) {
                    applyPreset(presetIds.get(picked));
                }
            });
            cards.add(cardBox);
            this.cardsPanel.addChild(slot);
        }
    }

    /**
     * Builds one setup card: icon header, title, description, and a preview scene, followed by
     * its controls. Only the first control drives the preview.
     */
    private Box buildSetupCard(final SetupWalkthroughSteps.Card card) {
        final Box cardBox = new Box("Setup Card");
        final UiRoot nodes = UiFactory.loadModMenuViewInto("setup-card", cardBox);

        UiFactory.applyIconGlyph(nodes.getNode("icon", TextElement.class), card.getIcon());
        nodes.getNode("title", TextElement.class).setContent(FlowTranslator.translateComponent(card.getTitleKey()));
        final TextElement description = nodes.getNode("description", TextElement.class);
        final List<String> optionCopy = card.getOptionDescriptions();
        // The initial description follows the build-time value, not the live setting. An
        // out-of-range index falls back to the card's description key.
        final int initially = card.getControls().isEmpty() ? 0 : (int) card.getControls().get(0).getValue();
        description.setContent(initially >= 0 && initially < optionCopy.size()
                ? UiFactory.toText(optionCopy.get(initially))
                : FlowTranslator.translateComponent(card.getDescriptionKey()));
        final Box previewHost = nodes.getNode("previewHost", Box.class);
        final PreviewHandle preview = SetupWalkthroughScreen.buildPreview(card, previewHost, description);

        final Box controls = nodes.getNode("controls", Box.class);
        // Only the first control receives the preview handle. Later rows get null and never touch
        // the scene.
        boolean primary = true;
        for (final SetupWalkthroughSteps.Control control : card.getControls()) {
            controls.addChild(this.buildControlRow(control, primary ? preview : null, card));
            primary = false;
        }

        return cardBox;
    }

    /** The mutable parts of a preview scene a control updates when it is tweaked. */
    static final class PreviewHandle {
        /** The background scene - its source is swapped per selected option. */
        @Nullable
        final ImageElement scene;

        /** The layer above the background - driven by motion; may be {@code null}. */
        @Nullable
        final ImageElement overlay;

        /** The card's description text - updated per selected option. */
        final TextElement description;

        /** The live rendered preview, or {@code null} when the scene is not a live HUD. */
        @Nullable
        final ModPreviewPanel live;

        /** The scene host panel - "preview-off" while the toggle is off. */
        private final Box host;

        PreviewHandle(@Nullable final ImageElement scene, @Nullable final ImageElement overlay,
                final TextElement description, @Nullable final ModPreviewPanel live, final Box host) {
            this.scene = scene;
            this.overlay = overlay;
            this.description = description;
            this.live = live;
            this.host = host;
        }

        /**
         * Shows the on or off state: shows or hides the live preview, if any, and sets the host's
         * {@code preview-off} class while off.
         */
        void setOn(final boolean on) {
            if (this.live != null) {
                this.live.setPreviewVisible(on);
            }
            UiFactory.setClassEnabled(this.host, "preview-off", !on);
        }
    }

    /**
     * Builds a card's preview scene: a live rendered HUD preview when the card binds a module to a
     * live preview; otherwise the base image, plus an overlay layer for layered cards. Returns the
     * handle the control rows drive the scene through.
     */
    private static PreviewHandle buildPreview(final SetupWalkthroughSteps.Card card,
            final Box host, final TextElement description) {
        // A live HUD preview needs a module type. Without one, the card falls back to a static
        // image.
        if (card.getPreviewKind() == SetupWalkthroughSteps.PreviewKind.LIVE_HUD && card.getModuleType() != null) {
            final ModPreviewPanel live = new ModPreviewPanel(card.getModuleType(), card.getImage());
            host.addChild(live);
            return new PreviewHandle(null, null, description, live, host);
        }
        final ImageElement scene = UiFactory.createImage(card.getImage(), "setup-card-image");
        scene.setObjectFit(ImageElement.ObjectFit.COVER);
        host.addChild(scene);
        // The overlay is added only for a layered card that has an overlay image. Otherwise motion
        // has no layer to drive.
        if (card.getPreviewKind() == SetupWalkthroughSteps.PreviewKind.LAYERED && card.getOverlayImage() != null) {
            final ImageElement overlay = UiFactory.createImage(card.getOverlayImage(), "setup-card-overlay");
            overlay.setObjectFit(ImageElement.ObjectFit.COVER);
            host.addChild(overlay);
            return new PreviewHandle(scene, overlay, description, null, host);
        }
        return new PreviewHandle(scene, null, description, null, host);
    }

    /** Builds one control row; only the first control (which drives the motion) owns the preview. */
    private static Box buildControlRow(final SetupWalkthroughSteps.Control control,
            @Nullable final PreviewHandle preview, final SetupWalkthroughSteps.Card card) {
        final Box row = new Box("Setup Control");
        // Option rows are stacked and carry no label. Every other kind gets a translated label
        // first.
        final boolean stacked = control.getKind() == SetupWalkthroughSteps.ControlKind.OPTIONS;
        row.getStyleSet().addName(stacked ? "setup-control-stacked" : "setup-control");
        if (!stacked) {
            final TextElement label = new TextElement(FlowTranslator.translateComponent(control.getLabelKey()));
            label.getStyleSet().addName("setup-control-label");
            row.addChild(label);
        }

        final ImageElement overlay = preview == null ? null : preview.overlay;
        final SetupWalkthroughSteps.Motion motion = card.getMotion();
        switch (control.getKind()) {
            case OPTIONS:
                row.addChild(buildOptionGroup(control, preview, card));
                break;
            case TOGGLE: {
                final boolean initiallyOn = currentValue(control, card) != 0.0;
                final ToggleWidget toggle = new ToggleWidget();
                toggle.setChecked(initiallyOn);
                final ModuleType module = card.getModuleType();
                // The checks run in order: a live preview wins first, then overlay motion, then a
                // plain module toggle.
                if (preview != null && preview.live != null) {
                    // A live scene flips its preview and really enables/disables the module.
                    toggle.setOnChange((BooleanConsumer) checked -> {
                        preview.setOn(checked);
                        setToggle(module, checked);
                    });
                    // The initial preview state is shown without writing to the module.
                    preview.setOn(initiallyOn);
                } else if (overlay != null && motion != null) {
                    toggle.setOnChange((BooleanConsumer) checked -> {
                        applyMotion(overlay, motion, checked ? 1f : 0f);
                        setToggle(module, checked);
                    });
                    applyMotion(overlay, motion, initiallyOn ? 1f : 0f);
                } else {
                    toggle.setOnChange((BooleanConsumer) checked -> setToggle(module, checked));
                }
                row.addChild(toggle);
                break;
            }
            default: {
                final double current = currentValue(control, card);
                final SliderWidget slider = new SliderWidget((float) control.getMin(), (float) control.getMax(),
                        0f, (float) current);
                slider.getStyleSet().addName("setup-control-slider");
                final float start = (float) control.getMin();
                final float range = (float) (control.getMax() - control.getMin());
                slider.setOnChange((FloatConsumer) value -> {
                    if (overlay != null && motion != null) {
                        // The slider value is normalised to 0..1 across min..max. With min 0 and
                        // max 10, a value of 2.5 gives 0.25. A zero range gives 0 to avoid
                        // dividing by zero.
                        applyMotion(overlay, motion, range == 0f ? 0f : (value - start) / range);
                    }
                });
                // The value is written to the setting on commit, not on every change.
                slider.setOnCommit((FloatConsumer) value -> pushValue(control, value));
                if (overlay != null && motion != null) {
                    applyMotion(overlay, motion, range == 0f ? 0f : ((float) current - start) / range);
                }
                row.addChild(slider);
                break;
            }
        }
        return row;
    }

    /**
     * Builds the option pill group. Selecting an option applies its preset and swaps in that
     * option's preview image and copy.
     */
    private static Box buildOptionGroup(final SetupWalkthroughSteps.Control control,
            @Nullable final PreviewHandle preview, final SetupWalkthroughSteps.Card card) {
        final Box group = new Box("Setup Options");
        group.getStyleSet().addName("setup-options");

        final List<String> optionKeys = control.getOptions();
        final List<String> images = card.getOptionImages();
        final List<String> copy = card.getOptionDescriptions();
        final List<Box> pills = new ArrayList<>(optionKeys.size());
        // The applied index may be -1. In that case no pill is active and the initial preview is
        // left alone.
        final int applied = SetupWalkthroughScreen.appliedIndex(control, card);
        for (int index = 0; index < optionKeys.size(); index++) {
            Box pill = new Box("Setup Option");
            pill.getStyleSet().addName("setup-option");
            UiFactory.setClassEnabled(pill, "active", index == applied);
            final TextElement label = new TextElement(control.isLiteralOptions()
                    ? UiFactory.toText(optionKeys.get(index))
                    : FlowTranslator.translateComponent(optionKeys.get(index)));
            label.getStyleSet().addName("setup-option-text");
            pill.addChild(label);
            final List<String> presetIds = card.getOptionPresetIds();
            final int chosen = index;
            UiFactory.bindAction(pill, () -> {
                for (int i = 0; i < pills.size(); i++) {
                    UiFactory.setClassEnabled(pills.get(i), "active", i == chosen);
                }
                // Apply the preset mapped to the chosen option.
                if (chosen < presetIds.size()) {
                    applyPreset(presetIds.get(chosen));
                }
                if (preview == null) {
                    return;
                }
                if (preview.scene != null && chosen < images.size()) {
                    preview.scene.setSource(UiFactory.resolveAssetSource(images.get(chosen)));
                }
                if (chosen < copy.size()) {
                    preview.description.setContent(UiFactory.toText(copy.get(chosen)));
                }
            });
            pills.add(pill);
            group.addChild(pill);
        }
        // Initial state mirrors the current selection.
        if (preview != null && applied >= 0) {
            if (preview.scene != null && applied < images.size()) {
                preview.scene.setSource(UiFactory.resolveAssetSource(images.get(applied)));
            }
            if (applied < copy.size()) {
                preview.description.setContent(UiFactory.toText(copy.get(applied)));
            }
        }
        return group;
    }

    /** Applies one preset's settings through the module manager, reporting failures. */
    private static void applyPreset(final String presetId) {
        GuiceServices.getInstance(ModuleManager.class)
                .applyPresets(Collections.singletonList(presetId))
                .exceptionally(error -> { UiFactory.handleActionFailure(error); return null; });
    }

    /** Writes a toggle card's on/off straight to its module via the manager's enable path. */
    private static void setToggle(@Nullable final ModuleType module, final boolean enabled) {
        if (module == null) {
            return;
        }
        GuiceServices.getInstance(ModuleManager.class).setEnabled(module, enabled);
    }

    /** Drives an overlay layer along {@code progress} (0..1) between the motion's two endpoints. */
    private static void applyMotion(final ImageElement overlay, final SetupWalkthroughSteps.Motion motion,
            final float progress) {
        // Linear interpolation between the endpoints: from 0 to 0.5 at progress 0.5 gives 0.25.
        final float value = motion.getFrom() + (motion.getTo() - motion.getFrom()) * progress;
        if (motion.getAxis() == SetupWalkthroughSteps.Motion.Axis.OPACITY) {
            overlay.setValue(SceneNode.OPACITY, value);
            return;
        }
        // Translation is scaled by the laid-out size, so wait for layout while there is none yet.
        final boolean x = motion.getAxis() == SetupWalkthroughSteps.Motion.Axis.TRANSLATE_X;
        // A positive layout height is taken to mean layout has run, for either axis.
        if (overlay.getLayoutHeight() > 0f) {
            SetupWalkthroughScreen.applyOffset(overlay, x, value);
            return;
        }
        // A one-shot post-layout task, registered on the overlay so that it is disposed with it.
        overlay.register(disposables -> disposables.add(overlay.getScheduler(ChangeKind.PROPERTY,
                        SubmitTiming.POST_LAYOUT)
                .scheduleDirect(() -> SetupWalkthroughScreen.applyOffset(overlay, x, value))));
    }

    /** Applies the transform fraction against the laid-out overlay bounds. */
    private static void applyOffset(final ImageElement overlay, final boolean x, final float value) {
        // The value is a fraction of the laid-out size. For example, 0.25 of a width of 200 moves
        // the overlay 50 px on x.
        final float size = x ? overlay.getLayoutWidth() : overlay.getLayoutHeight();
        overlay.setValue(SceneNode.TRANSFORM, FlowTransform.translate(
                x ? value * size : 0f,
                x ? 0f : value * size));
    }

}
