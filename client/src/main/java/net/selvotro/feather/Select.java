/*
 * Dropdown widget showing the selected option's label beside an arrow. Opening pushes a modal
 * Popup onto the scene host's ScreenStack with one Option per entry and focuses the selected one.
 * Activating an Option calls choose, which updates the selection, closes the popup and fires
 * notifications. Closing flows through Popup.onHide into onPopupClosed, which clears popup, drops
 * the :open state and refocuses the select. selectedIndex is -1 when nothing is selected.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class Select<T> extends PressableWidget {

    public static final String VALUE_CLASS = "select-value";

    public static final String ARROW_CLASS = "select-arrow";

    public static final String ARROW_ICON_CLASS = "select-arrow-icon";

    public static final String POPUP_CLASS = "select-popup";

    public static final String LIST_CLASS = "select-list";

    public static final String OPTION_CLASS = "select-option";

    /**
     * Backing list, returned as is by getOptions; setOptions replaces its contents.
     */
    final List<T> options = new ArrayList<>();

    private final Function<T, TextSequence> labeler;

    private final TextElement valueLabel;

    private final Box arrow;

    /**
     * -1 means no selection; otherwise this is a valid index into options.
     */
    int selectedIndex = -1;

    /**
     * Read when a popup is built, so a change applies from the next opening.
     */
    float maxPopupHeight = 320.0F;

    @Nullable
    private IntConsumer onChange;

    @Nullable
    private PopupWidget popup;

    /**
     * Whether focus was shown as visible when the popup opened; reused to focus the popup's option
     * and to refocus this widget on close.
     */
    boolean focusVisible;

    public Select(final List<T> options, final Function<T, TextSequence> labeler) {
        super("Select");
        this.labeler = labeler;

        this.setFlexDirection(YogaFlexDirection.ROW);
        this.setAlignItems(YogaAlign.CENTER);
        this.setFlexGrow(0.0F);

        this.valueLabel = new TextElement(TextSequence.EMPTY);
        this.valueLabel.getStyleSet().addName(VALUE_CLASS);
        this.valueLabel.setFlexGrow(1.0F);
        this.addChild(this.valueLabel);

        this.arrow = new Box("Select Arrow");
        this.arrow.getStyleSet().addName(ARROW_CLASS);
        this.arrow.setFlexGrow(0.0F);

        final TextElement arrowIcon = new TextElement(TextSequence.of(String.valueOf('\uF107')));
        arrowIcon.getStyleSet().addName("fa-icon");
        arrowIcon.getStyleSet().addName(ARROW_ICON_CLASS);
        this.arrow.addChild(arrowIcon);
        this.addChild(this.arrow);

        // Because selectedIndex starts at -1, this selects the first option when the list is
        // non-empty.
        this.setOptions(options);
    }

    public void setOptions(final List<T> newOptions) {
        this.options.clear();
        this.options.addAll(newOptions);
        // Keeps the old index clamped into the new list: index 5 with 3 new options becomes 2, -1
        // becomes 0, and an empty list gives -1.
        this.setSelectedIndex(this.options.isEmpty() ? -1 : Math.max(0, Math.min(this.selectedIndex, this.options.size() - 1)));
    }

    public List<T> getOptions() {
        return this.options;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Nullable
    public T getSelectedOption() {
        return this.selectedIndex < 0 ? null : this.options.get(this.selectedIndex);
    }

    public void setSelectedIndex(final int index) {
        // Out-of-range indexes, including -1, clear both the selection and the label; no change
        // listener fires here.
        this.selectedIndex = index >= 0 && index < this.options.size() ? index : -1;
        this.valueLabel.setContent(this.selectedIndex < 0 ? TextSequence.EMPTY : this.labeler.apply(this.options.get(this.selectedIndex)));
    }

    public void setSelectedOption(final T option) {
        // Uses equals and takes the first match; an absent option clears the selection.
        this.setSelectedIndex(this.options.indexOf(option));
    }

    public void setOnChange(@Nullable final IntConsumer onChange) {
        this.onChange = onChange;
    }

    public void setMaxPopupHeight(final float maxPopupHeight) {
        this.maxPopupHeight = maxPopupHeight;
    }

    public Box getArrow() {
        return this.arrow;
    }

    public boolean isOpen() {
        return this.popup != null;
    }

    public void openPopup() {
        final ScreenStack router = this.findHost();
        // Does nothing without a host, while already open, or with no options.
        if (router == null || this.popup != null || this.options.isEmpty()) {
            return;
        }

        // Read before the modal takes focus, so the same focus style can be restored later.
        this.focusVisible = this.getStyleSet().containsName(":focus-visible");
        final Popup newPopup = new Popup(this);
        this.popup = newPopup;
        this.getStylesView().onStart(":open");
        router.pushModal(newPopup);
    }

    public void close() {
        if (this.popup != null) {
            // popup is cleared by onPopupClosed once the popup hides, not here.
            this.popup.close();
        }
    }

    @Override
    protected void onActivate() {
        if (this.popup == null) {
            this.openPopup();
        } else {
            this.close();
        }
    }

    @Override
    protected boolean onKeyDown(final int keycode) {
        // 40 = arrow down
        if (keycode == 40) {
            this.openPopup();
            return true;
        }

        return super.onKeyDown(keycode);
    }

    @Nullable
    private ScreenStack findHost() {
        final RenderScene scene = this.getScene();
        // Only scenes that are ResourceSupplier instances provide a ScreenStack; any other scene
        // gives null.
        if (scene instanceof ResourceSupplier host) {
            return host.getIdentifier();
        }

        return null;
    }

    void choose(final int index) {
        // Compared before the update, so choosing the current index still closes the popup but
        // notifies nobody.
        final boolean changed = index != this.selectedIndex;
        this.setSelectedIndex(index);
        this.close();
        if (!changed) {
            return;
        }

        if (this.onChange != null) {
            this.onChange.accept(index);
        }
        // The callback runs before the routed valueChanged event.
        this.dispatch(new RoutedEventArgs(Events2.valueChanged));
    }

    void onPopupClosed() {
        this.popup = null;
        this.getStylesView().removeName(":open");

        final RenderScene scene = this.getScene();
        if (scene != null) {
            // Returns focus to the select with the visibility captured at opening.
            scene.getInputTree().setFocus(this, this.focusVisible);
        }
    }

    static final class Popup extends PopupWidget {

        final Select<?> owner;

        private final List<Option> options = new ArrayList<>();

        Popup(final Select<?> select) {
            super("Select Popup", select);
            this.owner = select;
            this.getContent().getStyleSet().addName("popup-backdrop");

            final ScrollView list = new ScrollView("Select List");
            list.getStyleSet().addName(LIST_CLASS);
            // Height cap fixed when the list is built; longer lists scroll.
            list.setMaxHeight(LayoutValue.ofPoints(select.maxPopupHeight));
            list.setFlexGrow(0.0F);
            this.getContent().addChild(list);

            for (int ind = 0; ind < select.options.size(); ind++) {
                final Option option = new Option(this, ind, select.labelFor(ind));
                if (ind == select.selectedIndex) {
                    // Marks the current choice so it can be styled as checked.
                    option.getStylesView().onStart(":checked");
                }

                this.options.add(option);
                list.getScrollContent().addChild(option);
            }
        }

        @Override
        protected void onShow() {
            super.onShow();

            final RenderScene scene = this.getScene();
            // With no selection, the first option takes focus.
            final int index = Math.max(0, this.owner.selectedIndex);
            if (scene != null && index < this.options.size()) {
                scene.getInputTree().setFocus(this.options.get(index), this.owner.focusVisible);
            }
        }

        @Override
        protected void onHide() {
            super.onHide();
            this.owner.onPopupClosed();
        }

        void moveHighlight(final int from, final int delta) {
            // Clamped to the list, so up on the first option and down on the last keep focus in
            // place; keyboard movement always shows focus as visible.
            final int target = Math.max(0, Math.min(this.options.size() - 1, from + delta));
            final RenderScene scene = this.getScene();
            if (scene != null) {
                scene.getInputTree().setFocus(this.options.get(target), true);
            }
        }
    }

    TextSequence labelFor(final int index) {
        return this.labeler.apply(this.options.get(index));
    }

    static final class Option extends PressableWidget {

        private final Popup popup;

        private final int index;

        Option(final Popup popup, final int index, final TextSequence label) {
            super("Select Option");
            this.popup = popup;
            this.index = index;
            this.getStyleSet().addName(OPTION_CLASS);
            this.setFlexGrow(0.0F);

            final TextElement text = new TextElement(label);
            text.setFlexGrow(0.0F);
            this.addChild(text);
        }

        @Override
        protected void onActivate() {
            this.popup.owner.choose(this.index);
        }

        @Override
        protected boolean onKeyDown(final int keycode) {
            // 40 = arrow down, 38 = arrow up
            if (keycode == 40) {
                this.popup.moveHighlight(this.index, 1);
                return true;
            } else if (keycode == 38) {
                this.popup.moveHighlight(this.index, -1);
                return true;
            }

            return super.onKeyDown(keycode);
        }
    }
}
