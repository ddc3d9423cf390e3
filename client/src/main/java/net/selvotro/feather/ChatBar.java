/*
 * Builds a chat bar row holding a search field followed by a row of tab buttons, driven by the
 * view model's streams and the owning chat module. Subscriptions made in the constructor bind the
 * field's text to the state subject, mirror the display stream, clear the search when the bar is
 * hidden, focus the field when the screen-open subject fires, and rebuild the tabs on each filter
 * revision. applyScale sizes the bar, and setActive shows or hides the field.
 */
package net.selvotro.feather;

import java.util.Optional;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;

public class ChatBar extends Box {

    private final DisplayStateProvider viewModel;
    private final CustomChatModule owner;
    private final TextInput searchField;
    private final Box tabRow = new Box("Chat tabs");
    /**
     * NaN never compares equal, so the first applyScale call always passes the unchanged-input
     * check.
     */
    private float lastChatScale = Float.NaN;
    private float lastLineSpacing = Float.NaN;

    public ChatBar(DisplayStateProvider viewModel, CustomChatModule owner) {
        super("Chat Bar");

        this.viewModel = viewModel;
        this.owner = owner;
        setFlexDirection(YogaFlexDirection.ROW);
        tabRow.setFlexDirection(YogaFlexDirection.ROW);

        searchField = new TextInput(true);
        searchField.setValue(TextInput.PLACEHOLDER, TextSequence.of("Search..."));
        searchField.setMargin(YogaEdge.RIGHT, LayoutValue.ofRem(0.5F));
        searchField.setPadding(YogaEdge.LEFT, LayoutValue.ofRem(0.125F));
        searchField.setPadding(YogaEdge.RIGHT, LayoutValue.ofRem(0.125F));
        addChild(searchField);
        addChild(tabRow);

        register(disposables -> {
            Disposables.track(searchField.bindSubject(viewModel.getStateSubject(), TextInput.TEXT), disposables);
            Disposables.track(bindObservable(viewModel.getDisplayStream(), DISPLAY), disposables);
            // Hiding the bar clears the search text and the field's focus through resetSearch.
            Disposables.track(viewModel.getDisplayStream()
                .filter(display -> display == YogaDisplay.NONE)
                .subscribe(display -> resetSearch()), disposables);
            Disposables.track(viewModel.getScreenOpenSubject().subscribe(focus -> updateFocus()), disposables);
            // Rebuilding replaces tabRow's children, so it runs through the STRUCTURE scheduler
            // with ASAP timing.
            Disposables.track(owner.getFilterRevision().observeValue()
                .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                .subscribe(revision -> rebuildTabs()), disposables);
        });
    }

    /**
     * chatScale must be non-zero, since every size is divided by it.
     */
    public void applyScale(float chatScale, float lineSpacing) {
        if (chatScale == lastChatScale && lineSpacing == lastLineSpacing) return;
        lastChatScale = chatScale;
        lastLineSpacing = lineSpacing;

        // Example: chatScale 2 and lineSpacing 0.5 give lineHeight floor(13.5) = 13, a bottom
        // offset of -(13 + 6) / 2 = -9.5, height 6.5, font size 4, left 2 and a search width of
        // 60.
        float lineHeight = (float) Math.floor(9.0F * (1.0F + lineSpacing));
        setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(4.0F / chatScale));
        setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(-(lineHeight + (int) (lineHeight / 2f)) / chatScale));
        setHeight(LayoutValue.ofPoints(lineHeight / chatScale));
        setValue(FONT_SIZE, 8.0F / chatScale);
        searchField.setWidth(LayoutValue.ofPoints(120.0F / chatScale));
    }

    private void updateFocus() {
        // Focus moves only when the chatSearch option is on and the bar is attached to a scene.
        if (!owner.getConfig().chatSearch || getScene() == null) return;
        getScene().getInputTree().setFocus(searchField, true);
    }

    /**
     * Disabling also clears the field's text and focus, so the hidden field keeps no search.
     */
    public void setActive(boolean enabled) {
        searchField.setShown(enabled);
        if (!enabled) {
            resetSearch();
        }
    }

    private void resetSearch() {
        // Pushing EMPTY into the state subject clears the bound field's text.
        viewModel.getStateSubject().onNext(TextSequence.EMPTY);
        // Focus is cleared only when the search field holds it, leaving other focused inputs
        // alone.
        if (searchField.isFocused() && getScene() != null) {
            getScene().getInputTree().clearFocus();
        }
    }

    private void rebuildTabs() {
        // Old buttons go first; with tabs disabled the row stays empty.
        tabRow.clearChildren();
        if (!owner.getConfig().chatTabsEnabled.get()) return;

        // Order is Global, then each toggled tab in getChatTabs order, then the + button.
        addTabButton("Global", Optional.empty());
        for (ChatTab tab : owner.getChatTabs()) {
            if (tab.isToggled()) {
                addTabButton(tab.getName(), Optional.of(tab));
            }
        }
        // The + button has no selected state; a left press only opens the chat tab menu.
        ButtonComponent editor = createTabButton("+");
        editor.register(disposables -> Disposables.track(editor.observePointerPressed()
            .filter(click -> click.isLeftButton() && click.isPress())
            .subscribe(click -> {
                click.setHandled(true);
                owner.openChatTabMenu();
            }), disposables));
        tabRow.addChild(editor);
    }

    private void addTabButton(String label, Optional<ChatTab> tab) {
        ButtonComponent button = createTabButton(label);
        // Optional.empty stands for Global, so Global is highlighted when the selected tab is
        // empty.
        button.setValue(BACKGROUND, SolidColor.of(owner.getSelectedTab().equals(tab)
            ? 0xAA555555
            : owner.getConfig().backgroundColor.getRGB()));
        button.register(disposables -> Disposables.track(button.observePointerPressed()
            .filter(click -> click.isLeftButton() && click.isPress())
            .subscribe(click -> {
                click.setHandled(true);
                owner.setSelectedTab(tab);
            }), disposables));
        tabRow.addChild(button);
    }

    /**
     * Font size 8 here is not divided by the chat scale, unlike the bar's own FONT_SIZE.
     */
    private static ButtonComponent createTabButton(String label) {
        ButtonComponent button = new ButtonComponent(TextSequence.of(label));
        button.setAlignItems(YogaAlign.CENTER);
        button.setJustifyContent(YogaJustify.CENTER);
        button.getChild(0).setValue(FONT_SIZE, 8.0F);
        button.getChild(0).setFlexGrow(0.0F);
        button.getChild(0).setMargin(YogaEdge.ALL, LayoutValue.ofPoints(0.0F));
        button.setPadding(YogaEdge.LEFT, LayoutValue.ofRem(0.25F));
        button.setPadding(YogaEdge.RIGHT, LayoutValue.ofRem(0.25F));
        button.setMargin(YogaEdge.RIGHT, LayoutValue.ofRem(0.5F));
        return button;
    }
}
