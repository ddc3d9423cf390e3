package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The HUD widget palette: a searchable grid with an entry per HUD module, from which modules can be dragged into
 * the HUD editor.
 */
public final class HudWidgetPalette extends Box implements Marker2 {

    /**
     * Actions the palette performs on the HUD editor.
     */
    public interface WidgetActions {
        /**
         * Called when a drag starts, or with {@code select == false} when an entry is clicked.
         *
         * @return whether the palette should close
         */
        boolean onDragStart(ModuleType type, double guiX, double guiY, boolean select);

        /** Follows the cursor, in GUI coordinates. */
        void onDrag(double guiX, double guiY);

        /** Drops the element at the given GUI coordinates. */
        void onDragEnd(double guiX, double guiY);
    }

    private final ModuleManager data;
    private final ModuleRegistry2 modules;
    private final WidgetActions actions;
    private final List<HudWidget> widgets = new ArrayList<>();
    /** Every piece of the palette's chrome lives under this wrapper, the only child. */
    private final Box contentPanel = new Box("HUD Palette Content");
    private final TextInput searchBar = new TextInput(true);
    private final ScrollView widgetScroll = new ScrollView("HUD Widgets");
    private final TextElement emptyHint = new TextElement(FlowTranslator.translateComponent("hudMenu.noWidgets"));
    /**
     * open follows visibility; populated is set once and never cleared.
     */
    private boolean open;
    private boolean populated;

    public HudWidgetPalette(ModuleManager data, ModuleRegistry2 modules, WidgetActions actions) {
        super("HUD Widget Palette");
        this.data = data;
        this.modules = modules;
        this.actions = actions;
        getStyleSet().addName("hud-widget-palette");
        // Hidden until opened.
        setShown(false);

        contentPanel.getStyleSet().addName("hud-widget-content");
        // The wrapper is shown and hidden together with the palette in setOpen.
        contentPanel.setShown(false);
        addChild(contentPanel);

        Box header = new Box("HUD Palette Header");
        header.getStyleSet().addName("hud-widget-header");
        TextElement title = new TextElement(FlowTranslator.translateComponent("hudMenu.widgets"));
        title.getStyleSet().addName("hud-widget-title");
        header.addChild(title);
        Button close = new Button(FlowTranslator.translateComponent("hudMenu.closeWidgets"));
        close.setSize(Button.ButtonSize.SMALL);
        close.setAction(() -> setOpen(false));
        header.addChild(close);
        contentPanel.addChild(header);

        searchBar.getStyleSet().addName("hud-widget-search");
        searchBar.setValue(TextInput.PLACEHOLDER, FlowTranslator.translateComponent("hudMenu.searchWidgets"));
        contentPanel.addChild(searchBar);

        TextElement hint = new TextElement(FlowTranslator.translateComponent("hudMenu.addWidgetHint"));
        hint.getStyleSet().addName("hud-widget-hint");
        contentPanel.addChild(hint);

        widgetScroll.getStyleSet().addName("hud-widget-scroll");
        widgetScroll.getScrollContent().getStyleSet().addName("hud-widget-grid");
        contentPanel.addChild(widgetScroll);

        emptyHint.getStyleSet().addName("hud-widget-hint");
        emptyHint.setShown(false);
        contentPanel.addChild(emptyHint);

        UiLoader.loadSheet("wish:ui/hud/hud-widgets.css").apply(this);
        // Both subscriptions are tied to d and disposed with it. Every search text change
        // refilters on the property scheduler.
        register(d -> Disposables.track(searchBar.observe(TextElement.TEXT)
                .observeOn(getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP))
                .subscribe(content -> applyFilter(content.map(TextSequence::toString).orElse(""))), d));
        register(d -> Disposables.track(data.observeHiddenTypes()
                .observeOn(getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP))
                .subscribe(hidden -> {
                    // Before the first open, widgets is empty and this does nothing.
                    // populateWidgets applies the current hidden set itself.
                    for (HudWidget widget : widgets) widget.setEnabled(!hidden.contains(widget.type));
                }), d));
    }

    /** Toggles the palette. */
    public void toggle() {
        setOpen(!open);
    }

    /** Closes the palette if it is open; returns whether it was open. */
    public boolean closeIfOpen() {
        if (!open) return false;
        setOpen(false);
        return true;
    }

    private void setOpen(boolean open) {
        this.open = open;
        setShown(open);
        contentPanel.setShown(open);
        RenderScene scene = getScene();
        // On close, clear focus unless a palette widget holds the capture.
        if (!open && scene != null && !(scene.getInputTree().getCapturedElement() instanceof HudWidget))
            scene.getInputTree().clearFocus();
        if (open)
            // Widgets are built in the structure phase.
            getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(this::populateWidgets);
    }

    /** Builds widgets on first open only: an entry per HUD module. */
    private void populateWidgets() {
        if (!populated) {
            populated = true;
            for (Module info : data.getModels()) {
                // Only modules whose registry entry is a HudModule2 get an entry.
                if (!(modules.get(info.getModuleType()) instanceof HudModule2)) continue;
                // The widget's dismiss callback closes this palette.
                HudWidget widget = new HudWidget(info.getModuleType(), actions, () -> setOpen(false));
                widget.setName(info.getName());
                widget.setTooltip(TextSequence.of(info.getName()));
                Box preview = new NamedObject("HUD Widget Preview");
                preview.getStyleSet().addName("hud-widget-preview");
                preview.addChild(new ModPreviewPanel.LivePreview(info.getModuleType(), (HudModule2) modules.get(info.getModuleType())));
                widget.addChild(preview);
                TextElement name = new TextElement(TextSequence.of(info.getName()));
                name.getStyleSet().addName("hud-widget-name");
                Box label = new NamedObject("HUD Widget Label");
                label.addChild(name);
                widget.addChild(label);
                widgets.add(widget);
                widgetScroll.getScrollContent().addChild(widget);
            }
        }
        // Runs on every open, so entries built after a hidden-set change still show the current
        // state.
        for (HudWidget widget : widgets)
            widget.setEnabled(!data.getHiddenTypes().contains(widget.type));
        applyFilter(searchBar.getContent().map(Object::toString).orElse(""));
    }

    /** Narrows the grid to entries matching the query (name or slug); shows a hint when nothing matches at all. */
    private void applyFilter(String query) {
        // Case is folded with Locale.ROOT. A blank query matches every entry, since contains("")
        // is true.
        String needle = query.trim().toLowerCase(java.util.Locale.ROOT);
        boolean any = false;
        for (HudWidget widget : widgets) {
            boolean visible = widget.getName().toLowerCase(java.util.Locale.ROOT).contains(needle)
                    || widget.type.getSlug().toLowerCase(java.util.Locale.ROOT).contains(needle);
            widget.setShown(visible);
            any |= visible;
        }
        // The hint stays hidden until the grid has been built, so an unopened palette never shows
        // it.
        emptyHint.setShown(populated && !any);
        // Scroll back to the top.
        widgetScroll.scrollTo(0, false);
    }

    /**
     * One palette entry: the module's live preview with its name; the whole card is the drag handle.
     */
    static final class HudWidget extends PressableWidget {
        final ModuleType type;
        private final WidgetActions actions;
        private final Runnable dismiss;
        private float startX, startY;
        /**
         * Absolute position times GUI scale. startX and startY stay unscaled.
         */
        private double dropX, dropY;
        private boolean dragged;
        private boolean dropActive;

        HudWidget(ModuleType type, WidgetActions actions, Runnable dismiss) {
            super("HUD Widget");
            this.type = type;
            this.actions = actions;
            this.dismiss = dismiss;
            getStyleSet().addName("hud-widget");
            setAction(() -> {
                // A plain click reports zero coordinates with select false. The palette closes
                // only if the editor asks for it.
                if (!dragged && actions.onDragStart(type, 0, 0, false)) dismiss.run();
            });
            register(d -> {
                // Losing focus or being disposed ends an active drop, so onDragEnd is still
                // delivered.
                Disposables.track(observeElementUnfocused().subscribe(event -> endDrop()), d);
                Disposables.track(Disposable.fromAction(this::endDrop), d);
            });
        }

        @Override
        protected void onPress(float localX, float localY) {
            // End a drag that is still active before starting a new one.
            endDrop();
            dragged = false;
            startX = FlowEventProcessor.getAbsoluteX(this) + localX;
            startY = FlowEventProcessor.getAbsoluteY(this) + localY;
        }

        @Override
        protected void onDrag(float localX, float localY) {
            float x = FlowEventProcessor.getAbsoluteX(this) + localX;
            float y = FlowEventProcessor.getAbsoluteY(this) + localY;
            RenderScene scene = getScene();
            // Without a scene the scale is 1. At x = 100 and scale 2, dropX is 200.
            float scale = scene == null ? 1 : scene.getGuiScale();
            dropX = x * scale;
            dropY = y * scale;
            if (!dragged) {
                float dx = x - startX, dy = y - startY;
                // A drag starts only after the cursor moves 5 units in unscaled coordinates. For
                // example, dx = 3 and dy = 4 give 25, which starts it.
                if (dx * dx + dy * dy < 25) return;
                dragged = true;
                // The drag only continues if the editor accepts it; the palette then closes.
                dropActive = actions.onDragStart(type, dropX, dropY, true);
                if (dropActive) dismiss.run();
            }
            if (dropActive)
                actions.onDrag(dropX, dropY);
        }

        @Override
        protected void onRelease(float localX, float localY, boolean inside) {
            // The release point is sent through onDrag first, so the drop ends where the cursor
            // let go.
            if (dropActive) onDrag(localX, localY);
            endDrop();
            // Clear focus after a drag.
            RenderScene scene = getScene();
            if (dragged && scene != null) scene.getInputTree().clearFocus();
        }

        /**
         * The drop state is cleared before the callback, so onDragEnd fires at most once per drag.
         */
        private void endDrop() {
            if (!dropActive) return;
            dropActive = false;
            actions.onDragEnd(dropX, dropY);
        }
    }
}
