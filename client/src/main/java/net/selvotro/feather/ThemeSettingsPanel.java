/*
 * Builds a themes settings screen from a UI template and stylesheet, then keeps it in step with a
 * ThemesModel. Model change notifications go through scheduleRefresh, which ORs flag bits into
 * pendingFlags and queues one refresh per batch. That refresh shows either the editor or the
 * unavailable view. When the editor is shown, it also rebuilds the open section, requests loading
 * of visible thumbnails, updates the footer, syncs the modal task and hands any new preview
 * envelope to the preview panel. Edits in the name field flow back into the model, and a timer
 * redraws the date and clock every minute; subscriptions made in the registered callback are
 * passed to Disposables.track with the container.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

@ProfileClass
final class ThemeSettingsPanel extends RoutedPanel {
    static final String THEMES_XML_PATH = "dawn:ui/themes/themes.xml";
    static final String THEMES_CSS_PATH = "dawn:ui/themes/themes.css";
    private static final String LOGO_PATH = "resource:/assets/dawn/textures/gui/web/logo.svg";
    private static final String HIDDEN_CLASS = "hidden";
    /**
     * Widens the visible band above and below the viewport, so thumbnails within 140 units of the
     * visible area are also asked to load.
     */
    private static final float SECTION_PADDING = 140.0F;

    final ThemesModel model;

    private final ThemeSettings thumbnails;
    private final Box unavailableView;
    private final Box editorView;
    private final TextElement currentNameLabel;
    private final ScrollView sectionList;

    private final ThemePreview previewPanel;
    private final TextInput nameField;
    private final Button readabilityLabel;
    private final TextElement errorLabel;
    private final Button resetButton;
    private final Button saveButton;

    /**
     * EnumMap iterates in enum declaration order, which matches the order in which the constructor
     * adds the section containers to the list.
     */
    private final Map<ThemesModel.Section, ThemeSection> sectionViews = new EnumMap<>(ThemesModel.Section.class);

    /**
     * Flag bits gathered between a scheduleRefresh call and the queued refresh; a nonzero value
     * means a refresh is already queued.
     */
    private int pendingFlags;

    /**
     * Together with openShape, records which section's thumbnails are currently built and the
     * fingerprint they were built from; null and "" mean none.
     */
    @Nullable
    private ThemesModel.Section openSection;
    private String openShape = "";

    /**
     * Compared by reference in refresh, so the preview panel only receives an envelope when the
     * model returns a different object.
     */
    @Nullable
    private JsonObject lastEnvelope;

    /**
     * The pending action whose modal is currently pushed; kept alongside activeTask so
     * updateActiveTask can tell whether anything changed.
     */
    private ThemesModel.PendingAction appliedState = ThemesModel.PendingAction.NONE;
    /**
     * Keeps repeated scroll events from queuing more than one post-layout visibility pass at a
     * time.
     */
    private boolean layoutScheduled;

    @Nullable
    private ThemeScreens.ThemePanel activeTask;

    ThemeSettingsPanel(ThemesModel model, ThemePreview.ThemePreviewSource previewSource, ThemeThumbnails thumbnails) {
        super("Themes");
        this.model = model;
        this.thumbnails = new net.selvotro.feather.ThemeSettings(model, thumbnails);

        UiRoot names = UiLoader.loadTemplate("wish:ui/themes/themes.xml").instantiate(this);
        UiLoader.loadSheet("wish:ui/themes/themes.css").apply(this);

        ImageElement logo = new ImageElement(LOGO_PATH);
        logo.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        logo.setWidth(LayoutValue.ofPercent(100.0F));
        logo.setHeight(LayoutValue.ofPercent(100.0F));
        LogoRecolorer.applyToImage(logo);
        names.getNode("logo", Box.class).addChild(logo);
        UiHelper.applyIconGlyph(names.getNode("closeIcon", TextElement.class), '\uf00d');
        names.getNode("close", Button.class).setAction(FlowScreen::closeCurrentScreen);

        unavailableView = names.getNode("unavailable", Box.class);
        editorView = names.getNode("editor", Box.class);
        currentNameLabel = names.getNode("currentName", TextElement.class);
        names.getNode("openLauncher", Button.class).setAction(model::openLibrary);

        sectionList = names.getNode("sections", ScrollView.class);
        for (ThemesModel.Section section : ThemesModel.Section.values()) {
            ThemeSection view = new ThemeSection(section);
            sectionViews.put(section, view);
            sectionList.getScrollContent().addChild(view.container);
        }

        previewPanel = new ThemePreview(previewSource);
        names.getNode("previewHost", Box.class).addChild(previewPanel);

        nameField = names.getNode("name", TextInput.class);
        readabilityLabel = names.getNode("readability", Button.class);
        UiHelper.applyIconGlyph(names.getNode("readabilityIcon", TextElement.class), '\uf06a');
        readabilityLabel.setAction(model::showReadability);
        errorLabel = names.getNode("error", TextElement.class);
        resetButton = names.getNode("reset", Button.class);
        resetButton.setAction(model::reset);
        saveButton = names.getNode("save", Button.class);
        saveButton.setAction(() -> model.save(false));

        TextElement dayIcon = names.getNode("dayIcon", TextElement.class);
        TextElement date = names.getNode("date", TextElement.class);
        TextElement time = names.getNode("time", TextElement.class);
        date.setValue(TextElement.FONT_WEIGHT, 900);

        // 31 is 0x1F and sets all five low flag bits, including 0x10, which lets updateSections
        // scroll a newly opened section into view.
        refresh(31);

        register(container -> {
            Disposables.track(this.model.addListener(this::scheduleRefresh), container);
            // Refreshes again right after subscribing, so model changes made before the listener
            // was attached are still shown.
            scheduleRefresh(31);

            // skip(1) drops the first emission of the text property; an empty Optional becomes an
            // empty name before it reaches setName.
            Observable<String> nameContent = nameField.observe(TextElement.TEXT).skip(1).map(opt -> opt.map(Object::toString).orElse(""));
            Disposables.track(nameContent.subscribe(this.model::setName), container);

            sectionList.setScrollListener((scrollY, viewportHeight, contentHeight) -> updateThumbnailVisibility());
            // Clears the scroll listener when the container's tracked disposables are disposed.
            Disposables.track(Disposable.fromAction(() -> sectionList.setScrollListener(null)), container);
            Disposables.track(sectionList.observe(InputEventNode.elementFocusedEvent)
                    .subscribe(args -> {
                        if (args.getSource() instanceof SceneNode) {
                            sectionList.scrollToChild((SceneNode) args.getSource(), true);
                        }
                    }), container);

            // If Guice services are not ready, the clock uses 24-hour time; distinctUntilChanged
            // stops unrelated preference changes from causing a redraw.
            Observable<Boolean> militaryTime = GuiceServices.isReady()
                    ? GuiceServices.getInstance(PreferencesDataService.class).observePreferences()
                    .map(PreferencesDataService.Preferences::isMilitaryTime).distinctUntilChanged()
                    : Observable.just(true);
            // interval(0, 60) fires at once and then every minute, and combineLatest also re-emits
            // when the preference changes, so the clock redraws on either; the lambda keeps only
            // the preference value.
            Disposables.track(Observable.combineLatest(Observable.interval(0, 60, TimeUnit.SECONDS), militaryTime, (i, military) -> military)
                    .observeOn(getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP))
                    .subscribe(military -> {
                        Date now = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(now);
                        // Hours 0 to 12 get the first glyph and 13 to 23 the second; for example,
                        // 12:59 is hour 12 and gets the first.
                        UiHelper.applyIconGlyph(dayIcon, calendar.get(Calendar.HOUR_OF_DAY) < 13 ? '\uf185' : '\uf186');
                        date.setContent(TextSequence.of(new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(now)));
                        // For example, 14:05 shows "14:05" in military mode and "02:05 PM"
                        // otherwise.
                        time.setContent(TextSequence.of(new SimpleDateFormat(military ? "HH:mm" : "hh:mm a", Locale.ENGLISH).format(now)));
                    }), container);
        });
    }

    ThemePreview getPreviewPanel() {
        return previewPanel;
    }

    /**
     * After layout, measures each thumbnail's y relative to the scroll content and requests a load
     * for those overlapping [scrollY - 140, scrollY + viewport + 140]. For example, with scrollY
     * 300 and viewport 400 the band is 160..840, so a thumbnail spanning 100..180 is loaded.
     * Nothing runs while the panel has no scene.
     */
    private void updateThumbnailVisibility() {
        if (layoutScheduled || getScene() == null) {
            return;
        }
        layoutScheduled = true;
        getScheduler(ChangeKind.PROPERTY, SubmitTiming.POST_LAYOUT).scheduleDirect(() -> {
            // Cleared before measuring so the next scroll event can queue another pass.
            layoutScheduled = false;
            float top = sectionList.getScrollY() - SECTION_PADDING;
            float bottom = sectionList.getScrollY() + sectionList.getViewportHeight() + SECTION_PADDING;
            float content = FlowEventProcessor.getAbsoluteY(sectionList.getScrollContent());
            for (ThemeThumbnailView thumbnail : thumbnails.getThumbnails()) {
                float y = FlowEventProcessor.getAbsoluteY(thumbnail) - content;
                // Thumbnails with zero layout height are skipped even when their position falls
                // inside the band.
                if (y + thumbnail.getLayoutHeight() >= top && y <= bottom && thumbnail.getLayoutHeight() > 0.0F) {
                    thumbnail.requestLoad();
                }
            }
        });
    }

    /**
     * Coalesces refreshes: calling scheduleRefresh(1) and then scheduleRefresh(16) before the
     * update runs produces a single refresh(17).
     */
    private void scheduleRefresh(int what) {
        boolean scheduled = pendingFlags != 0;
        pendingFlags |= what;
        if (scheduled) {
            return;
        }
        UiHelper.scheduleUpdate(this, () -> {
            // Flags are read and reset before refresh runs, so a scheduleRefresh made during the
            // refresh queues a new update instead of being merged into the finished one.
            int flags = pendingFlags;
            pendingFlags = 0;
            refresh(flags);
        });
    }

    private void refresh(int flags) {
        // The editor also needs a non-null preview, so a non-UNAVAILABLE state with no preview
        // hides both views.
        boolean showEditor = model.getState() != ThemesModel.State.UNAVAILABLE && model.getPreview() != null;
        boolean showUnavailable = model.getState() == ThemesModel.State.UNAVAILABLE;
        UiHelper.toggleCssClass(editorView, HIDDEN_CLASS, !showEditor);
        UiHelper.toggleCssClass(unavailableView, HIDDEN_CLASS, !showUnavailable);
        if (showUnavailable) {
            String applied = model.getHostThemeId();
            currentNameLabel.setContent(TextSequence.of(applied == null || applied.isEmpty()
                    ? FlowTranslator.translate("wish.theme.default_name") : applied));
        }
        // With the editor hidden, only the modal task is synced; sections, footer and preview keep
        // their last state.
        if (!showEditor) {
            updateActiveTask();
            return;
        }

        updateSections(flags);
        updateThumbnailVisibility();
        updateFooter();
        updateActiveTask();

        JsonObject envelope = model.getPreview();
        if (envelope != lastEnvelope) {
            lastEnvelope = envelope;
            previewPanel.setEnvelope(envelope);
        }
    }

    /**
     * While a purchase is selected, only the THEMES section stays visible, and any other open
     * section is treated as closed. If the same section stays open with an unchanged fingerprint,
     * thumbnails are refreshed in place; otherwise the old body is cleared and the new one is
     * built.
     */
    private void updateSections(int flags) {
        boolean locked = model.isPurchaseSelected();
        ThemesModel.Section open = model.getSection();
        if (locked && open != ThemesModel.Section.THEMES) {
            open = null;
        }

        for (ThemeSection view : sectionViews.values()) {
            boolean shown = view.section == ThemesModel.Section.THEMES || !locked;
            UiHelper.toggleCssClass(view.container, HIDDEN_CLASS, !shown);
            UiHelper.toggleCssClass(view.container, "open", view.section == open);
            UiHelper.toggleCssClass(view.body, HIDDEN_CLASS, view.section != open);
        }

        if (open == null) {
            clearOpenSection();
            return;
        }

        String shape = thumbnails.sectionFingerprint(open);
        if (open == openSection && shape.equals(openShape)) {
            thumbnails.refresh();
            return;
        }
        clearOpenSection();

        ThemeSection view = sectionViews.get(open);
        thumbnails.buildSection(open, view.body);
        // True only when a different section opened, not when the same section is rebuilt because
        // its fingerprint changed.
        boolean moved = open != openSection;
        openSection = open;
        openShape = shape;

        // bring a newly opened section into view once it is laid out
        if (moved && (flags & 0x10) != 0 && getScene() != null) {
            // Runs after layout because heights and positions are only known then. A section
            // taller than the viewport is scrolled so its top meets the list top; otherwise
            // scrollToChild brings the whole section into view.
            getScheduler(ChangeKind.PROPERTY, SubmitTiming.POST_LAYOUT).scheduleDirect(() -> {
                if (view.container.getLayoutHeight() > sectionList.getViewportHeight()) {
                    sectionList.scrollTo(FlowEventProcessor.getAbsoluteY(view.container)
                            - FlowEventProcessor.getAbsoluteY(sectionList.getScrollContent()), true);
                } else {
                    sectionList.scrollToChild(view.container, true);
                }
            });
        }
    }

    /**
     * Also resets openShape to "", so the next updateSections call with an open section always
     * rebuilds it.
     */
    private void clearOpenSection() {
        if (openSection != null) {
            sectionViews.get(openSection).body.clearChildren();
        }
        thumbnails.clear();
        openSection = null;
        openShape = "";
    }

    /**
     * The name field is rewritten only when its text differs from the model, and the name field,
     * reset and save buttons are hidden while a purchase is selected.
     */
    private void updateFooter() {
        boolean locked = model.isPurchaseSelected();
        String current = nameField.getContent().map(Object::toString).orElse("");
        if (!current.equals(model.getName())) {
            nameField.setContent(TextSequence.of(model.getName()));
        }
        UiHelper.toggleCssClass(nameField, HIDDEN_CLASS, locked);
        // Only the name-required error key marks the field itself; any error key is still shown in
        // errorLabel.
        UiHelper.toggleCssClass(nameField, "error", "wish.theme.error.name_required".equals(model.getErrorKey()));
        UiHelper.toggleCssClass(readabilityLabel, HIDDEN_CLASS, model.getIssues().isEmpty());
        String errorKey = model.getErrorKey();
        errorLabel.setContent(errorKey == null ? TextSequence.EMPTY : FlowTranslator.translateComponent(errorKey));

        // Reset and save are hidden together when locked or when there is nothing unsaved, while
        // their enabled state comes separately from canEdit and canSave.
        boolean clean = locked || !model.hasUnsavedChanges();
        UiHelper.toggleCssClass(resetButton, HIDDEN_CLASS, clean);
        UiHelper.toggleCssClass(saveButton, HIDDEN_CLASS, clean);
        resetButton.setEnabled(model.canEdit());
        saveButton.setEnabled(model.canSave());
    }

    /**
     * A pending action counts only in READY state; any other state maps to NONE, which closes an
     * open modal. activeTask is cleared before previous.close(), so a close callback from the old
     * panel fails the identity check in onTaskClosed and does not dismiss anything.
     */
    private void updateActiveTask() {
        ThemesModel.PendingAction wanted = model.getState() == ThemesModel.State.READY
                ? model.getPendingAction() : ThemesModel.PendingAction.NONE;
        if (wanted == appliedState) {
            if (activeTask != null) {
                activeTask.refresh();
            }
            return;
        }
        ThemeScreens.ThemePanel previous = activeTask;
        activeTask = null;
        appliedState = ThemesModel.PendingAction.NONE;
        if (previous != null) {
            previous.close();
        }

        ScreenStack router = getSource();
        // Without a ScreenStack nothing is pushed and appliedState stays NONE, so a later refresh
        // tries again.
        if (wanted == ThemesModel.PendingAction.NONE || router == null) {
            return;
        }
        ThemeScreens.ThemePanel next;
        if (wanted == ThemesModel.PendingAction.SLOTS) {
            next = new ThemeScreens.SlotsPanel(model, this::onTaskClosed);
        } else if (wanted == ThemesModel.PendingAction.DELETE) {
            next = new ThemeScreens.DeletePanel(model, this::onTaskClosed);
        } else {
            next = new ThemeScreens.ReadabilityPanel(model, this::onTaskClosed);
        }
        activeTask = next;
        appliedState = wanted;
        router.pushModal(next);
    }

    /**
     * Ignores callbacks from panels that are no longer active; for the active one it clears the
     * task state and calls dismissReadability, whichever panel type closed.
     */
    private void onTaskClosed(ThemeScreens.ThemePanel closed) {
        if (closed != activeTask) {
            return;
        }
        activeTask = null;
        appliedState = ThemesModel.PendingAction.NONE;
        model.dismissReadability();
    }

    /**
     * THEMES and any constant not listed fall through to the default key.
     */
    static String sectionTitleKey(ThemesModel.Section section) {
        switch (section) {
            case COLORS: return "wish.theme.colors";
            case TEXT: return "wish.theme.text";
            case CONTAINERS: return "wish.theme.containers";
            case BUTTONS: return "wish.theme.buttons";
            case BACKGROUND: return "wish.theme.background";
            default: return "wish.theme.themes";
        }
    }

    /**
     * One collapsible entry in the section list: a pressable header and a body that starts hidden
     * and is filled by buildSection when the section opens.
     */
    final class ThemeSection {
        final ThemesModel.Section section;
        final Box container;
        final Box body;

        ThemeSection(ThemesModel.Section section) {
            this.section = section;
            container = UiHelper.createPanel("Theme Section", "theme-section");
            PressableWidget header = new PressableWidget("Theme Section Header");
            header.getStyleSet().addName("theme-section-header");
            header.addChild(UiHelper.createTextFromKey(sectionTitleKey(section), "theme-section-title"));
            TextElement arrow = UiHelper.createText("", "theme-section-arrow");
            UiHelper.applyIconGlyph(arrow, '\uf054');
            header.addChild(arrow);
            // Pressing the header only selects the section in the model; the open styling is
            // applied by the refresh that follows.
            header.setAction(() -> model.selectSection(section));
            container.addChild(header);

            body = UiHelper.createPanel("Theme Section Body", "theme-section-body", HIDDEN_CLASS);
            container.addChild(body);
        }
    }
}
