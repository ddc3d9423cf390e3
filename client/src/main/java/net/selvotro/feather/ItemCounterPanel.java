/*
 * Shows an item-counter settings panel with two tabs. The browse tab lists catalogue modules not
 * yet added, filtered by the search text and paged in 50-row steps as the list scrolls. The added
 * tab shows the current counters as reorderable rows, each with a color picker, a split toggle, a
 * gear that expands those controls, and a delete button. Counters come from CounterService and
 * refresh through its observable; every service call reports a failed future through handleError.
 * Structural rebuilds run on the panel's structure scheduler.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.selvotro.feather.Button.ButtonSize;
import net.selvotro.feather.Button.ButtonVariant;

@ProfileClass
final class ItemCounterPanel extends Box {

    /**
     * A first build shows at most 50 browser rows, and each scroll near the end adds 50 more.
     */
    private static final int PAGE_SIZE = 50;

    private final CounterService items;

    private final Button browseTab;
    private final Button addedTab;
    private final Box browser;
    private final TextInput search;
    private final ScrollView browserList;
    private final ScrollView addedList;
    private final Box empty;
    private final Box browserContent;
    private final ReorderPanel<String> addedRows;

    /**
     * Tracks which rows have their controls open, kept outside the rows so that a recreated row
     * comes back open.
     */
    private final Set<String> expandedSlugs = new HashSet<>();

    /**
     * Replaced as a whole, never mutated in place, by the constructor and the observeCounters
     * subscription.
     */
    private List<ColorEntry> addedCounters = Collections.emptyList();
    private boolean showingAdded;
    /**
     * Counts the browser rows to show, not a start index, and is reset to one page whenever the
     * filter changes.
     */
    private int offset = PAGE_SIZE;
    private String filter = "";

    ItemCounterPanel() {
        super("Item Counter");
        this.items = GuiceServices.getInstance(CounterService.class);

        final UiRoot names = UiFactory.loadModMenuViewInto("item-counter", this);
        this.browseTab = names.getNode("browseTab", Button.class);
        this.addedTab = names.getNode("addedTab", Button.class);
        this.browser = names.getNode("browser", Box.class);
        this.search = names.getNode("search", TextInput.class);
        this.browserList = names.getNode("browserList", ScrollView.class);
        this.addedList = names.getNode("addedList", ScrollView.class);
        this.empty = names.getNode("empty", Box.class);

        this.browserContent = new Box("Item Browser");
        this.browserContent.getStyleSet().addName("item-counter-list-content");
        this.browserList.getScrollContent().addChild(this.browserContent);
        // Load the next page once the view is scrolled close to the end of the content.
        this.browserList.setScrollListener((offsetPx, viewport, content) -> {
            // With a 600px viewport and 2000px of content, this fires once offsetPx reaches 500
            // (500 + 1500 >= 2000). The offset check stops growth once every filtered entry is
            // already shown.
            if (offsetPx + viewport * 2.5f >= content && this.offset < this.filteredSelections().size()) {
                this.offset += PAGE_SIZE;
                UiFactory.scheduleStructureChange(this, this::rebuildBrowser);
            }
        });

        this.addedRows = new ReorderPanel<>(this::createAddedRow);
        this.addedRows.getStyleSet().addName("item-counter-list-content");
        // The reordered slug list goes to the service, and a failed future is reported through
        // handleError.
        this.addedRows.setOnReorder(order ->
                this.items.removeCounters(order).exceptionally(this::handleError));
        this.addedList.getScrollContent().addChild(this.addedRows);

        this.browseTab.setAction(() -> this.switchTab(false));
        this.addedTab.setAction(() -> this.switchTab(true));

        // Seeded synchronously so the first refreshTabs already has the count and the added-slug
        // exclusion for the browser.
        this.addedCounters = this.items.getCounters();
        this.switchTab(false);

        // Both subscriptions are tracked on d, so they end with that registration. Their handlers
        // run on the structure scheduler, where it is valid to change children.
        this.register(d -> {
            Disposables.track(this.items.observeCounters()
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(counters -> {
                        this.addedCounters = counters;
                        this.refreshTabs();
                    }), d);

            // An empty text maps to "". skip(1) drops the first emitted value and
            // distinctUntilChanged drops repeats, so only a changed query resets paging and
            // rebuilds.
            Disposables.track(this.search.observe(TextElement.TEXT)
                    .skip(1)
                    .map(text -> text.map(TextSequence::toString).orElse(""))
                    .distinctUntilChanged()
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(value -> {
                        this.filter = value;
                        this.offset = PAGE_SIZE;
                        this.rebuildBrowser();
                    }), d);
        });
    }

    /**
     * Only records the tab; the visible switch happens in the scheduled refreshTabs.
     */
    private void switchTab(boolean added) {
        this.showingAdded = added;
        UiFactory.scheduleStructureChange(this, this::refreshTabs);
    }

    private void refreshTabs() {
        // The active tab is drawn as PRIMARY and the other as SECONDARY.
        this.browseTab.setVariant(this.showingAdded ? ButtonVariant.SECONDARY : ButtonVariant.PRIMARY);
        this.addedTab.setVariant(this.showingAdded ? ButtonVariant.PRIMARY : ButtonVariant.SECONDARY);

        final String added = FlowTranslator.translate("itemCounter.tab.addedList");
        this.addedTab.setText(UiFactory.toText(
                this.addedCounters.isEmpty() ? added : added + " (" + this.addedCounters.size() + ")"));

        this.browser.setShown(!this.showingAdded);
        this.addedList.setShown(this.showingAdded);

        // The reorder panel builds one row per slug through createAddedRow, and the empty
        // placeholder shows when there are no counters.
        if (this.showingAdded) {
            final List<String> slugs = new ArrayList<>(this.addedCounters.size());
            for (final ColorEntry counter : this.addedCounters) {
                slugs.add(counter.getSlug());
            }
            this.addedRows.setItems(slugs);
            this.empty.setShown(slugs.isEmpty());
        } else {
            this.rebuildBrowser();
        }
    }

    /**
     * Excludes slugs already added and keeps names that contain the filter case-insensitively
     * under Locale.ROOT. An empty filter keeps every name, because contains("") is true.
     */
    private List<SlugName> filteredSelections() {
        final Set<String> added = new HashSet<>();
        for (final ColorEntry counter : this.addedCounters) {
            added.add(counter.getSlug());
        }

        final String needle = this.filter.toLowerCase(Locale.ROOT);
        final List<SlugName> result = new ArrayList<>();
        for (final SlugName selection : this.items.getModules()) {
            if (!added.contains(selection.getSlug())
                    && selection.getName().toLowerCase(Locale.ROOT).contains(needle)) {
                result.add(selection);
            }
        }
        // String.compareTo is case-sensitive, so "Zeta" sorts before "apple".
        result.sort((a, b) -> a.getName().compareTo(b.getName()));
        return result;
    }

    private void rebuildBrowser() {
        // A rebuild scheduled by scrolling or search may run while the added tab shows; it then
        // does nothing, and switching back to browse rebuilds through refreshTabs.
        if (this.showingAdded) return;

        // Each rebuild recreates every row from index 0, including rows from earlier pages.
        this.browserContent.clearChildren();
        final List<SlugName> selections = this.filteredSelections();
        // For example, an offset of 100 with 73 matches shows 73 rows.
        final int shown = Math.min(this.offset, selections.size());

        for (int i = 0; i < shown; i++) {
            final SlugName selection = selections.get(i);
            final UiRoot names = this.createRow(selection.getSlug(), selection.getName(), false);

            final Button add = UiFactory.createIconButton('+',
                    ButtonVariant.SECONDARY, ButtonSize.MEDIUM);
            // The browser is not updated here; the added item leaves the list when observeCounters
            // emits and refreshTabs rebuilds.
            add.setAction(() -> this.items.fetchCounter(selection.getSlug())
                    .exceptionally(this::handleError));
            names.getNode("right", Box.class).addChild(add);
            this.browserContent.addChild(names.getRoot());
        }

        // The placeholder depends on the full match list, not on how many rows are shown.
        this.empty.setShown(selections.isEmpty());
    }

    /**
     * settings stays null when the slug is no longer among the counters, and the name falls back
     * to the slug when no module matches.
     */
    private Box createAddedRow(String slug) {
        ColorEntry settings = null;
        for (final ColorEntry counter : this.addedCounters) {
            if (counter.getSlug().equals(slug)) {
                settings = counter;
                break;
            }
        }

        String name = slug;
        for (final SlugName selection : this.items.getModules()) {
            if (selection.getSlug().equals(slug)) {
                name = selection.getName();
                break;
            }
        }

        final UiRoot names = this.createRow(slug, name, true);
        final Box controls = names.getNode("controls", Box.class);
        controls.setShown(this.expandedSlugs.contains(slug));

        final Box right = names.getNode("right", Box.class);

        final Button gear = UiFactory.createIconButton('\uf013',
                ButtonVariant.SECONDARY, ButtonSize.MEDIUM);
        gear.setAction(() -> {
            // remove returns true when the row was open, so the click closes it; otherwise the
            // slug is added back and the row opens.
            final boolean open = !this.expandedSlugs.remove(slug);
            if (open) this.expandedSlugs.add(slug);
            controls.setShown(open);
        });
        right.addChild(gear);

        final Button delete = UiFactory.createIconButton('\uf1f8',
                ButtonVariant.PRIMARY, ButtonSize.MEDIUM);
        delete.getStyleSet().addName("arrow");
        delete.setAction(() -> this.items.resetCounter(slug).exceptionally(this::handleError));
        right.addChild(delete);

        // These are one-element arrays so both change handlers share the latest values. Each
        // update sends both color and split, so changing one never reverts the other. Without
        // settings they default to split off and non-chroma white.
        final boolean[] split = {settings != null && settings.isSplit()};
        final ColorSetting[] color = {settings != null
                ? settings.getColor()
                : new ColorSetting(false, Color.WHITE)};

        final ColorPickerButton colorButton = new ColorPickerButton();
        colorButton.setTitle(UiFactory.toText(
                FlowTranslator.translate("itemCounter.control.color")));
        colorButton.setColor(colorToHex(color[0].getColor()));
        colorButton.setChroma(color[0].isChroma());
        colorButton.setOnChange(result -> {
            // A null result changes nothing and sends no update.
            if (result == null) return;
            color[0] = new ColorSetting(result.isChroma(), hexToColor(result.getColor()));
            this.items.updateCounter(slug, color[0], split[0]).exceptionally(this::handleError);
        });
        names.getNode("colorHost", Box.class).addChild(colorButton);

        final ToggleWidget splitToggle = names.getNode("split", ToggleWidget.class);
        splitToggle.setChecked(split[0]);
        // The cast fixes the lambda's target type to fastutil's BooleanConsumer.
        splitToggle.setOnChange((BooleanConsumer) checked -> {
            split[0] = checked;
            this.items.updateCounter(slug, color[0], checked).exceptionally(this::handleError);
        });

        return (Box) names.getRoot();
    }

    private UiRoot createRow(String slug, String name, boolean withControls) {
        final UiRoot names = UiFactory.loadModMenuView("item-counter-row");
        names.getNode("left", Box.class).insertChild(0, new ItemIconElement(slug));
        names.getNode("name", TextElement.class).setContent(UiFactory.toText(name));
        if (!withControls) {
            names.getNode("controls", Box.class).setShown(false);
        }
        return names;
    }

    /**
     * Writes lowercase RRGGBBAA, so Color.WHITE becomes "#ffffffff".
     */
    static String colorToHex(Color color) {
        return String.format(Locale.ROOT, "#%02x%02x%02x%02x",
                color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    /**
     * Accepts an optional '#' and needs at least six hex digits. Alpha defaults to 255 below eight
     * digits, so "#ff000080" is red at alpha 128. Shorter input throws
     * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
     */
    static Color hexToColor(String hex) {
        final String value = hex.startsWith("#") ? hex.substring(1) : hex;
        final int r = Integer.parseInt(value.substring(0, 2), 16);
        final int g = Integer.parseInt(value.substring(2, 4), 16);
        final int b = Integer.parseInt(value.substring(4, 6), 16);
        final int a = value.length() >= 8 ? Integer.parseInt(value.substring(6, 8), 16) : 255;
        return new Color(r, g, b, a);
    }

    /**
     * The generic return lets it serve as the exceptionally handler for a future of any type; it
     * reports the failure and completes that future with null.
     */
    private <T> T handleError(Throwable throwable) {
        UiFactory.handleActionFailure(throwable);
        return null;
    }
}
