/*
 * Walks the user through choosing a module preset for each slot: first an optional landing panel
 * with a rotating feature carousel, then one step per distinct slot found in the loaded presets,
 * then a completion panel. Presets are fetched on taskExecutor, and every view change is applied
 * through the structure scheduler. Applying a preset or skipping slots sends a request and then
 * reloads the catalog. The fields stages, stageIndex, appliedStages, showLanding and finished
 * together decide which panel updateView shows. Back and Skip send skips for the remaining
 * unapplied slots and then leave through finishSetup; the Finish button calls finishSetup
 * directly.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/** Module preset selection flow. */
@ProfileClass
final class ModulePresetScreen extends RoutedPanel {
    private static final String LOGO_SOURCE = "resource:/assets/dawn/textures/gui/menu/logo-gold.png";
    /**
     * The carousel moves forward one entry at this interval; a manual move restarts the interval
     * from zero.
     */
    private static final long ROTATION_INTERVAL_MS = 4_000L;
    /**
     * The image sources change this long after the first preview gets the out style name.
     */
    private static final long SWAP_DELAY_MS = 180L;
    /**
     * Each row holds the translation key for the feature title and an image path. The constructor
     * reads rows 0 to 2 directly, so the table needs at least three rows.
     */
    private static final String[][] FEATURE_CAROUSEL = {
            {"modulePreset.landing.carousel.armorStatus", "/asset/img/armorhud.png"},
            {"modulePreset.landing.carousel.fpsCounter", "/asset/img/fpscounter.png"},
            {"modulePreset.landing.carousel.keystrokes", "/asset/img/keystrokes.png"},
            {"modulePreset.landing.carousel.voiceChat", "/asset/img/voicechat.png"},
            {"modulePreset.landing.carousel.sprintToggle", "/asset/img/sprinttoggle.png"}};

    private final ModuleManager dataSource;
    private final FlowDataTasks taskExecutor;
    private final Collection<CosmeticSlot> moduleTypes;
    private final boolean goHome;
    private final Box landingPanel;
    private final Box stepsPanel;
    private final Box loadingPanel;
    private final Box completePanel;
    private final TextElement stepTitleAccent;
    private final TextElement stepSubtitle;
    private final Box stepDots;
    private final Box presetCards;
    private final Button previousButton;
    private final Button nextButton;
    private final ImageElement[] previewImages = new ImageElement[3];
    private final TextElement featureTitle;
    private final Box progressHost;

    /**
     * Starts empty so updateView can read it before the first load completes.
     */
    private ListModulePresetsResponse presetCatalog =
            new ListModulePresetsResponse(Collections.emptyList(), Collections.emptyMap());
    /**
     * One entry per distinct slot, in first-appearance order; it stays empty until the first load
     * arrives, and during that time the loading panel shows.
     */
    private List<CosmeticSlot> stages = Collections.emptyList();
    /**
     * Slots whose preset was picked on this screen; Next and Skip leave these out of skip
     * requests.
     */
    private final Set<CosmeticSlot> appliedStages = EnumSet.noneOf(CosmeticSlot.class);
    /**
     * A reload can return fewer slots, which can leave this past the end of stages; updateView and
     * skipCurrentStage both allow for that.
     */
    private int stageIndex;
    private boolean showLanding;
    private boolean finished;
    /**
     * Row of FEATURE_CAROUSEL shown in the first preview and the title.
     */
    private int featureIndex;
    /**
     * Only one carousel timer is active at a time; startFeatureRotation disposes the previous one.
     */
    @Nullable private Disposable rotationTimer;

    ModulePresetScreen(ModuleManager data, FlowDataTasks tasks, Collection<CosmeticSlot> types, boolean showLanding,
            boolean goHome) {
        super("Module Presets");
        dataSource = data;
        taskExecutor = tasks;
        moduleTypes = types;
        this.showLanding = showLanding;
        this.goHome = goHome;
        UiRoot names = UiFactory.loadModMenuViewInto("module-preset", this);
        landingPanel = names.getNode("landing", Box.class);
        stepsPanel = names.getNode("steps", Box.class);
        loadingPanel = names.getNode("loading", Box.class);
        completePanel = names.getNode("complete", Box.class);
        stepTitleAccent = names.getNode("stepTitleAccent", TextElement.class);
        stepSubtitle = names.getNode("stepSubtitle", TextElement.class);
        stepDots = names.getNode("stepDots", Box.class);
        presetCards = names.getNode("cards", Box.class);
        previousButton = names.getNode("previous", Button.class);
        nextButton = names.getNode("next", Button.class);
        featureTitle = names.getNode("featureTitle", TextElement.class);
        progressHost = names.getNode("progressHost", Box.class);

        ImageElement logo = UiFactory.createImage(LOGO_SOURCE, "panel-logo-image");
        LogoRecolorer.applyToImage(logo);
        names.getNode("logo", Box.class).addChild(logo);
        names.getNode("stepTitleNormal", TextElement.class)
                .setContent(FlowTranslator.translateComponent("modulePreset.step.chooseA"));
        UiFactory.applyIconGlyph(names.getNode("loadingIcon", TextElement.class), '\uf110');
        UiFactory.applyIconGlyph(names.getNode("prevIcon", TextElement.class), '\uf053');
        UiFactory.applyIconGlyph(names.getNode("nextIcon", TextElement.class), '\uf054');
        String[] previewHosts = {"preview0", "preview1", "preview2"};
        // Preview i starts at row i, which matches featureIndex 0.
        for (int i = 0; i < 3; ++i) {
            ImageElement preview = UiFactory.createImage(FEATURE_CAROUSEL[i][1], "landing-visual-preview");
            preview.setObjectFit(ImageElement.ObjectFit.COVER);
            previewImages[i] = preview;
            names.getNode(previewHosts[i], Box.class).addChild(preview);
        }

        names.getNode("getStarted", Button.class).setAction(() -> {
            this.showLanding = false;
            refreshView();
        });
        UiFactory.bindAction(names.getNode("landingSkip", Box.class), this::skipRemainingStages);
        UiFactory.bindAction(names.getNode("stepSkip", Box.class), this::skipRemainingStages);
        // Stepping back by length - 1 is a forward step modulo the length, so featureIndex never
        // goes negative: with five rows, from 0 it gives (0 + 4) % 5 = 4.
        UiFactory.bindAction(names.getNode("prevFeature", Box.class),
                () -> rotateFeature(FEATURE_CAROUSEL.length - 1));
        UiFactory.bindAction(names.getNode("nextFeature", Box.class), () -> rotateFeature(1));
        previousButton.setAction(() -> {
            stageIndex = Math.max(0, stageIndex - 1);
            refreshView();
        });
        nextButton.setAction(this::advanceStep);
        names.getNode("finish", Button.class).setAction(this::finishSetup);

        // Both calls run before any presets arrive, so the first view shows either the landing
        // panel or the loading panel.
        updateFeaturePreviews();
        refreshView();
        register(d -> {
            startFeatureRotation();
            // The action reads rotationTimer only when it is disposed, so it stops the timer that
            // is current at that moment, including one replaced by a manual rotation.
            d.add(Disposable.fromAction(() -> {
                if (rotationTimer != null) {
                    rotationTimer.dispose();
                }
            }));
        });
        loadPresets();
    }

    /**
     * Runs after every apply or skip as well as at startup, so the cards and selection always come
     * from a fresh getPresetSelection result. Both the catalog and the stages are replaced in one
     * scheduled change before the redraw.
     */
    private void loadPresets() {
        taskExecutor.submit(() -> dataSource.getPresetSelection(moduleTypes))
                .thenAccept(response -> UiFactory.scheduleStructureChange(this, () -> {
                    presetCatalog = response;
                    stages = distinctStages(response.getPresets());
                    refreshView();
                }))
                .exceptionally(this::handleError);
    }

    /**
     * Keeps the first-appearance order: slots A, B, A, C give [A, B, C].
     */
    static List<CosmeticSlot> distinctStages(List<ModuleInfo> presets) {
        List<CosmeticSlot> stages = new ArrayList<>();
        for (ModuleInfo preset : presets) {
            if (!stages.contains(preset.getSlot())) {
                stages.add(preset.getSlot());
            }
        }
        return stages;
    }

    /**
     * On success this shows a notice and reloads, and the reload redraws the cards with the new
     * selection marked.
     */
    private void applyPreset(ModuleInfo preset) {
        // The slot is recorded before the request finishes, so later Next or Skip presses send no
        // skip for it. If the request fails, the slot is no longer treated as applied.
        appliedStages.add(preset.getSlot());
        dataSource.applyPresets(Collections.singletonList(preset.getKey()))
                .thenRun(() -> {
                    UiFactory.notifyInfo(UiFactory.translate("modulePreset.presetApplied", preset.getName()));
                    loadPresets();
                })
                .exceptionally(throwable -> {
                    // The removal is scheduled through the same structure scheduler as the other
                    // state changes, not run directly in the failure callback.
                    UiFactory.scheduleStructureChange(this, () -> appliedStages.remove(preset.getSlot()));
                    return handleError(throwable);
                });
    }

    /**
     * Reports the given slots as skipped in a single request and reloads presets once it succeeds.
     */
    private void skipStages(Collection<CosmeticSlot> skipped) {
        dataSource.applyPresetTypes(skipped)
                .thenRun(this::loadPresets)
                .exceptionally(this::handleError);
    }

    /**
     * On the last step, Next sets finished instead of advancing: with three stages, index 2 >= 2.
     * With empty stages, size - 1 is -1, so any index finishes.
     */
    private void advanceStep() {
        skipCurrentStage();
        if (stageIndex >= stages.size() - 1) {
            finished = true;
        } else {
            stageIndex++;
        }
        refreshView();
    }

    private void skipCurrentStage() {
        // The bounds check covers an index left past the end after a reload; in that case nothing
        // is skipped.
        if (stageIndex < stages.size()) {
            CosmeticSlot current = stages.get(stageIndex);
            if (!appliedStages.contains(current)) {
                skipStages(Collections.singletonList(current));
            }
        }
    }

    /**
     * Sends the unapplied slots from the current step onward in one request, then leaves at once
     * without waiting for that request to finish.
     */
    private void skipRemainingStages() {
        List<CosmeticSlot> remaining = new ArrayList<>();
        for (int i = stageIndex; i < stages.size(); ++i) {
            if (!appliedStages.contains(stages.get(i))) {
                remaining.add(stages.get(i));
            }
        }
        if (!remaining.isEmpty()) {
            skipStages(remaining);
        }
        finishSetup();
    }

    /**
     * Closes the whole screen when goHome is set or there is no router. Otherwise it returns to
     * the previous page, or, if this is the only page, replaces it with a settings window.
     */
    private void finishSetup() {
        ScreenStack router = getSource();
        if (goHome || router == null) {
            MinecraftHelper.openScreen((class_437) null);
            return;
        }
        if (router.pageCount() > 1) {
            router.popPage();
        } else {
            router.replacePage(new SettingsWindow(null));
        }
    }

    @Override
    protected boolean handleBack() {
        // Back is treated like Skip: the remaining unapplied slots are skipped and the flow is
        // left.
        skipRemainingStages();
        return true;
    }

    private void refreshView() {
        // Every redraw goes through scheduleStructureChange instead of changing the node tree
        // directly.
        UiFactory.scheduleStructureChange(this, this::updateView);
    }

    /**
     * Exactly one panel is shown. Complete wins over landing, and landing wins over the step and
     * loading panels. Loading shows instead of the steps while stages is still empty.
     */
    private void updateView() {
        boolean loadingStages = !finished && !showLanding && stages.isEmpty();
        completePanel.setShown(finished);
        landingPanel.setShown(!finished && showLanding);
        loadingPanel.setShown(loadingStages);
        boolean stepping = !finished && !showLanding && !stages.isEmpty();
        stepsPanel.setShown(stepping);
        if (!stepping) {
            return;
        }

        // This clamps only the local index; stageIndex itself stays as it is.
        int index = Math.min(stageIndex, stages.size() - 1);
        CosmeticSlot stage = stages.get(index);
        stepTitleAccent.setContent(FlowTranslator.translateComponent("modulePreset.type." + stage.getSlug()));
        stepSubtitle.setContent(FlowTranslator.translateComponent("modulePreset.stage." + stage.getSlug() + ".subtitle"));
        stepDots.clearChildren();
        for (int i = 0; i < stages.size(); ++i) {
            Box dot = new Box("Step Dot");
            dot.getStyleSet().addName("step-dot");
            UiFactory.setClassEnabled(dot, "active", i <= index);
            stepDots.addChild(dot);
            if (i < stages.size() - 1) {
                Box line = new Box("Step Line");
                line.getStyleSet().addName("step-line");
                UiFactory.setClassEnabled(line, "active", i < index);
                stepDots.addChild(line);
            }
        }
        presetCards.clearChildren();
        // If the catalog has no selection for this slot, the lookup gives null and no card is
        // marked as selected.
        String selected = presetCatalog.getSelected().get(stage);
        for (ModuleInfo preset : presetCatalog.getPresets()) {
            if (preset.getSlot() == stage) {
                presetCards.addChild(createPresetCard(preset, preset.getKey().equals(selected)));
            }
        }
        previousButton.setShown(index > 0);
        nextButton.setText(FlowTranslator.translateComponent(
                index >= stages.size() - 1 ? "modulePreset.step.finish" : "modulePreset.step.next"));
    }

    /**
     * Loads a new card layout for each preset. The image is added only for a non-empty path, and a
     * null description shows as empty text. Clicking the card applies that preset.
     */
    private Box createPresetCard(ModuleInfo preset, boolean selected) {
        UiRoot names = UiFactory.loadModMenuView("preset-card");
        Box slot = (Box) names.getRoot();
        Box card = names.getNode("card", Box.class);
        UiFactory.setClassEnabled(card, "selected", selected);
        if (preset.getImage() != null && !preset.getImage().isEmpty()) {
            ImageElement image = UiFactory.createImage(preset.getImage(), "card-preview-image");
            image.setObjectFit(ImageElement.ObjectFit.COVER);
            names.getNode("preview", Box.class).addChild(image);
        }
        names.getNode("title", TextElement.class).setContent(UiFactory.toText(preset.getName()));
        String description = preset.getDescription();
        names.getNode("description", TextElement.class).setContent(UiFactory.toText(description == null ? "" : description));
        UiFactory.bindAction(slot, () -> applyPreset(preset));
        return slot;
    }

    /**
     * Restarts the timer and creates a new progress element each time, whether the rotation starts
     * at open or after a manual move.
     */
    private void startFeatureRotation() {
        if (rotationTimer != null) {
            rotationTimer.dispose();
        }
        rotationTimer = Observable.interval(ROTATION_INTERVAL_MS, ROTATION_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .observeOn(UiFactory.getStructureScheduler(this))
                .subscribe(tick -> animateFeatureSwap(1));
        progressHost.clearChildren();
        Box progress = new Box("Feature Progress");
        progress.getStyleSet().addName("visual-progress");
        progressHost.addChild(progress);
    }

    private void rotateFeature(int offset) {
        UiFactory.scheduleStructureChange(this, () -> {
            startFeatureRotation();
            animateFeatureSwap(offset);
        });
    }

    /**
     * Only the first preview gets the out name. The index changes on the property scheduler after
     * SWAP_DELAY_MS, and the modulo keeps it in range: with five rows, 3 + 4 gives 2.
     */
    private void animateFeatureSwap(int offset) {
        previewImages[0].getStyleSet().addName("out");
        Observable.timer(SWAP_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(UiFactory.getPropertyScheduler(this))
                .subscribe(tick -> {
                    featureIndex = (featureIndex + offset) % FEATURE_CAROUSEL.length;
                    updateFeaturePreviews();
                    previewImages[0].getStyleSet().removeName("out");
                });
    }

    /**
     * With featureIndex 3 and five rows, the previews show rows 3, 4 and 0, and the title uses row
     * 3.
     */
    private void updateFeaturePreviews() {
        for (int i = 0; i < 3; ++i) {
            previewImages[i].setSource(UiFactory.resolveAssetSource(
                    FEATURE_CAROUSEL[(featureIndex + i) % FEATURE_CAROUSEL.length][1]));
        }
        featureTitle.setContent(FlowTranslator.translateComponent(FEATURE_CAROUSEL[featureIndex][0]));
    }

    /**
     * Returns null so the same method can serve as the exceptionally callback for futures of any
     * result type.
     */
    private <T> T handleError(Throwable throwable) {
        UiFactory.handleActionFailure(throwable);
        return null;
    }
}
