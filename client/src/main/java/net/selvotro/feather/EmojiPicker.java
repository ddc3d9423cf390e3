/*
 * Shows a modal emoji picker anchored next to a scene node. A recent grid, built from the
 * most-used emojis in EmojiUsageStore, sits above a grid of all emojis, and hovering a cell
 * previews it. Search input is routed by hand into the text field, and any change in its text
 * schedules a filter pass that rebuilds the full grid from Emojis.search. Picking a cell, or
 * pressing enter on a non-blank query, records the usage, closes the panel and passes the emoji's
 * shortcode to onSelect.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.List;
import java.util.function.Consumer;

import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public final class EmojiPicker extends ModalPanel {

    private static final String PICKER_LAYOUT = "dawn:ui/social/emoji-picker.xml";

    private static final String SEARCH_ICON = "resource:/assets/dawn/textures/gui/web/emoji/search-search.svg";

    private static final String DELETE_ICON = "resource:/assets/dawn/textures/gui/web/emoji/search-delete.svg";

    /**
     * Upper bound on the number of cells in the recent section.
     */
    private static final int RECENT_LIMIT = 9;

    private final EmojiUsageStore recentEmojis = GuiceServices.getInstance(EmojiUsageStore.class);

    private final Consumer<String> onSelect;

    private final ScrollView scroll;

    private final Box recentSection;

    private final Box recentGrid;

    private final Box allGrid;

    private final TextElement noResults;

    private final ImageElement searchIcon;

    private final ImageElement previewImage;

    private final TextElement previewAlias;

    private final TextInput searchField;

    /**
     * Current search matches; enter picks the first entry. Starts as the full alias list.
     */
    private List<String> filtered = Emojis.aliases;

    /**
     * Run from onHide after the base class has hidden the panel.
     */
    @Nullable
    private Runnable onClosed;

    public EmojiPicker(final SceneNode anchor, final Consumer<String> onSelect) {
        super("Emoji Picker", new EmojiPickerContent(anchor));

        this.onSelect = onSelect;

        // Swaps the standard modal backdrop and content styles for the picker's own.
        this.getStyleSet().removeName("modal-backdrop");
        this.getStyleSet().addName("emoji-backdrop");

        this.getContent().getStyleSet().removeName("modal-content");
        // Absolute positioning lets EmojiPickerContent place itself through getLeft and getTop,
        // which read owner, so owner is set right after.
        this.getContent().setPositionType(YogaPositionType.ABSOLUTE);
        ((EmojiPickerContent) this.getContent()).owner = this;

        final UiRoot names = UiLoader.loadTemplate("wish:ui/social/emoji-picker.xml").create();
        this.getContent().addChild(names.getRoot());

        this.scroll = names.getNode("scroll", ScrollView.class);
        this.recentSection = names.getNode("recentSection", Box.class);
        this.recentGrid = names.getNode("recentGrid", Box.class);
        this.allGrid = names.getNode("allGrid", Box.class);
        this.noResults = names.getNode("noResults", TextElement.class);
        this.searchIcon = names.getNode("searchIcon", ImageElement.class);
        this.previewImage = names.getNode("previewImage", ImageElement.class);
        this.previewImage.setSmoothing(false);
        this.previewAlias = names.getNode("previewAlias", TextElement.class);

        this.searchField = new TextInput(false);
        this.searchField.setValue(TextInput.PLACEHOLDER, FlowTranslator.translateComponent("emoji.searchPlaceholder"));
        names.getNode("searchSlot", Box.class).addChild(this.searchField);
        this.bindSearch();

        final Box searchClear = names.getNode("searchClear", Box.class);
        // A left press on the clear box empties the search; the subscription is tracked against
        // the registration handle d.
        searchClear.register(d -> Disposables.track(searchClear.observePointerPressed()
                .filter(given0 -> given0.isLeftButton() && given0.isPress())
                .subscribe(given0 -> this.clearSearch()), d));

        final List<String> recent = this.recentEmojis.topUsedEmojis(RECENT_LIMIT);
        this.fillGrid(this.recentGrid, recent);
        // The recent section stays hidden when the store returns no emojis.
        this.recentSection.setShown(!recent.isEmpty());

        this.fillGrid(this.allGrid, Emojis.aliases);
        this.noResults.setShown(false);
        // No cell is hovered yet, so the preview starts hidden.
        this.showPreview(null);
    }

    /**
     * Replaces every cell in the grid; an empty list leaves the grid empty.
     */
    private void fillGrid(final Box grid, final List<String> aliases) {
        grid.clearChildren();
        for (final String alias : aliases) {
            grid.addChild(this.createCell(alias));
        }
    }

    private Box createCell(final String alias) {
        final Box cell = new Box("Emoji");
        cell.getStyleSet().addName("emoji-picker-cell");

        final ImageElement image = new ImageElement(Emojis.toTexturePath(alias));
        image.getStyleSet().addName("emoji-picker-cell-image");
        image.setSmoothing(false);
        image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        cell.addChild(image);

        // A left press is marked handled before selecting, and entering or leaving the cell shows
        // or hides its preview.
        cell.register(d -> {
            Disposables.track(cell.observePointerPressed()
                    .filter(given0 -> given0.isLeftButton() && given0.isPress())
                    .subscribe(given0 -> {
                        given0.setHandled(true);
                        this.select(alias);
                    }), d);
            Disposables.track(cell.observe(pointerEnteredEvent).subscribe(given0 -> this.showPreview(alias)), d);
            Disposables.track(cell.observe(pointerExitedEvent).subscribe(given0 -> this.showPreview(null)), d);
        });

        return cell;
    }

    private void bindSearch() {
        this.searchField.register(d -> {
            // Key and character events are forwarded to the text input manually. The text is
            // captured before each one so onSearchChanged can tell whether the query changed.
            Disposables.track(this.searchField.observeKeyDown().subscribe(given0 -> {
                // 27 = escape, 10 = enter
                if (given0.getKeycode() == 27) {
                    given0.setHandled(true);
                    this.close();
                } else if (given0.getKeycode() == 10) {
                    given0.setHandled(true);
                    // Enter does nothing on a blank query or when nothing matches.
                    if (!textOf(this.searchField).trim().isEmpty() && !this.filtered.isEmpty()) {
                        this.select(this.filtered.get(0));
                    }
                } else {
                    final String before = textOf(this.searchField);
                    this.searchField.handleKeyPressed(given0);
                    this.onSearchChanged(before);
                }
            }), d);

            Disposables.track(this.searchField.observeKey().subscribe(given0 -> this.searchField.handleKeyReleased(given0)), d);

            Disposables.track(this.searchField.observeCharacterInput().subscribe(given0 -> {
                final String before = textOf(this.searchField);
                this.searchField.handleCharTyped(given0);
                this.onSearchChanged(before);
            }), d);
        });
    }

    private void onSearchChanged(final String before) {
        final String query = textOf(this.searchField);
        // Input that leaves the text unchanged triggers no refilter.
        if (query.equals(before)) {
            return;
        }

        // The grid rebuild is scheduled as a structural change rather than done inside the input
        // handler, and it uses the query read here.
        this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)
                .scheduleDirect(() -> this.applyFilter(query));
    }

    private void clearSearch() {
        this.searchField.setContent(TextSequence.EMPTY);
        // Runs the filter at once with an empty query, restoring the full list and the search
        // icon.
        this.applyFilter("");
    }

    private void applyFilter(final String query) {
        // A whitespace-only query counts as not searching.
        final boolean searching = !query.trim().isEmpty();
        this.searchIcon.setSource(searching ? DELETE_ICON : SEARCH_ICON);

        this.filtered = Emojis.search(query);
        this.fillGrid(this.allGrid, this.filtered);

        // Recent emojis return only when the search is blank and the recent grid was filled at
        // construction.
        this.recentSection.setShown(!searching && this.recentGrid.getChildCount() > 0);
        this.noResults.setShown(this.filtered.isEmpty());
        // Jumps back to the top so the first match is in view.
        this.scroll.scrollTo(0.0F, false);
    }

    private static String textOf(final TextElement input) {
        // An input with no content reads as an empty string.
        return input.getContent().orElse(TextSequence.EMPTY).toString();
    }

    private void showPreview(@Nullable final String alias) {
        this.previewImage.setShown(alias != null);
        this.previewAlias.setShown(alias != null);
        if (alias == null) {
            return;
        }

        this.previewImage.setSource(Emojis.toTexturePath(alias));
        this.previewAlias.setContent(TextSequence.of(Emojis.toShortcode(alias)));
    }

    public void setOnClosed(@Nullable final Runnable onClosed) {
        this.onClosed = onClosed;
    }

    @Override
    protected void onHide() {
        super.onHide();

        if (this.onClosed != null) {
            this.onClosed.run();
        }
    }

    /**
     * Usage is recorded and the panel closed before the callback runs; the callback receives the
     * shortcode, not the alias.
     */
    private void select(final String alias) {
        this.recentEmojis.recordUsage(alias);
        this.close();
        this.onSelect.accept(Emojis.toShortcode(alias));
    }

    /**
     * Content box positioned from the anchor's absolute position, relative to its owning picker.
     */
    static final class EmojiPickerContent extends Box {

        private final SceneNode anchor;

        EmojiPicker owner;

        EmojiPickerContent(final SceneNode anchor) {
            super("Emoji Picker Content");
            this.anchor = anchor;
        }

        @Override
        public boolean isInteractive() {
            return true;
        }

        // Places the panel left of the anchor, clamped inside the picker
        @Override
        public float getLeft() {
            // Example: owner at x 0 and 800 wide, content 300 wide. An anchor at 600 gives 300; an
            // anchor at 100 gives -200, clamped to 0. If the content is wider than the owner, the
            // result is 0.
            final float originX = FlowEventProcessor.getAbsoluteX((SceneNode) this.owner);
            final float x = FlowEventProcessor.getAbsoluteX(this.anchor) - this.getLayoutWidth() - originX;

            return Math.max(0.0F, Math.min(x, this.owner.getLayoutWidth() - this.getLayoutWidth()));
        }

        // Places the panel above the anchor, clamped inside the picker
        @Override
        public float getTop() {
            final float originY = FlowEventProcessor.getAbsoluteY(this.owner);
            final float y = FlowEventProcessor.getAbsoluteY(this.anchor) - this.getLayoutHeight() - originY;

            return Math.max(0.0F, Math.min(y, this.owner.getLayoutHeight() - this.getLayoutHeight()));
        }
    }
}
