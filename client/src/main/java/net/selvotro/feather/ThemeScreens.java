/*
 * Builds the modal panels of the theme screen. A shared base applies the stylesheet and reports
 * the panel to a close callback when it hides. Three subclasses each instantiate an XML template
 * into the modal content, look up its named nodes, wire buttons to ThemesModel actions and then
 * call refresh. Refresh rebuilds labels, rows and button states from the model, so model changes
 * show only after refresh runs again.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Modal panels of the theme screen. Each panel renders its {@link ThemesModel},
 * refreshes on demand and runs its buttons back into the model.
 */
final class ThemeScreens {

    /**
     * Groups that have their own label key; an issue in any other group is shown under "other",
     * which also counts toward the row limit.
     */
    static final List<String> themeGroups =
            Arrays.asList("text", "buttons", "navigation", "chips", "logos", "surfaces",
                    "borders");
    /**
     * Seven known groups plus "other" can occur, but at most six rows are shown.
     */
    private static final int MAX_GROUPS = 6;

    private ThemeScreens() {
    }

    /** Base for the theme modals; reports itself to {@code onClosed} when hidden. */
    abstract static class ThemePanel extends ModalPanel {

        final ThemesModel model;
        private final Consumer<ThemePanel> onClosed;

        ThemePanel(final String debugName, final ThemesModel model,
                final Consumer<ThemePanel> onClosed) {
            super(debugName);
            this.model = model;
            this.onClosed = onClosed;
            UiLoader.loadSheet("wish:ui/themes/themes.css").apply(this);
        }

        abstract void refresh();

        @Override
        protected void onHide() {
            // The panel passes itself, so one close callback can tell which modal was hidden.
            this.onClosed.accept(this);
        }
    }

    /**
     * The save confirmation: one row per affected group (at most six), each
     * showing a sample in that issue's colours.
     */
    static final class ReadabilityPanel extends ThemePanel {

        private final Box issuesList;
        private final Button anywayButton;
        private final Button autofixButton;

        ReadabilityPanel(final ThemesModel model,
                final Consumer<ThemePanel> onClosed) {
            super("Theme Readability", model, onClosed);
            final UiRoot names =
                    UiLoader.loadTemplate("wish:ui/themes/readability.xml")
                            .instantiate(getContent());
            this.issuesList = names.getNode("issues", Box.class);
            this.anywayButton = names.getNode("anyway", Button.class);
            // The anyway button calls save with true, while autofix hands off to the model's
            // autoFix.
            this.anywayButton.setAction(() -> model.save(true));
            this.autofixButton = names.getNode("autofix", Button.class);
            this.autofixButton.setAction(model::autoFix);
            // Called last, once every node field is assigned, because refresh reads them; the
            // other two panels do the same.
            refresh();
        }

        @Override
        void refresh() {
            // Old rows are removed first, so repeated refreshes never stack rows.
            this.issuesList.clearChildren();
            final Set<String> seen = new HashSet<>();
            for (final ThemesModel.Issue issue : this.model.getIssues()) {
                final String group =
                        themeGroups.contains(issue.getGroup()) ? issue.getGroup() :
                                "other";
                // add returns false for a repeated group, so the first issue of each group
                // supplies the sample colours. The seventh distinct group is still added, making
                // the size 7 > 6, and every later new group is skipped the same way. Example:
                // issues in text, text, logos give two rows, text then logos.
                if (!seen.add(group) || seen.size() > MAX_GROUPS) {
                    continue;
                }
                final Box row =
                        UiHelper.createPanel("Theme Issue", "themes-issue");
                final Box sample =
                        UiHelper.createPanel("Theme Issue Sample",
                                "themes-issue-sample");
                UiHelper.setBackgroundColor(sample, issue.getBackground());
                final TextElement letters =
                        UiHelper.createTextFromKey("wish.theme.sample");
                letters.setValue(TextElement.COLOR,
                        SolidColor.of(issue.getForeground()));
                sample.addChild(letters);
                row.addChild(sample);
                // The label key is built from the group, e.g. "wish.theme.group.other" for an
                // unknown group.
                row.addChild(UiHelper.createTextFromKey(
                        "wish.theme.group." + group, "themes-issue-label"));
                this.issuesList.addChild(row);
            }
            // The anyway button is hidden unless the model's pending action is READABILITY_SAVE;
            // both buttons are disabled while the model is busy.
            UiHelper.toggleCssClass(this.anywayButton, "hidden",
                    this.model.getPendingAction() !=
                            ThemesModel.PendingAction.READABILITY_SAVE);
            this.anywayButton.setEnabled(!this.model.isBusy());
            this.autofixButton.setEnabled(!this.model.isBusy());
        }
    }

    /** The delete confirmation. */
    static final class DeletePanel extends ThemePanel {

        private final TextElement titleLabel;
        private final Button deleteButton;

        DeletePanel(final ThemesModel model,
                final Consumer<ThemePanel> onClosed) {
            super("Theme Delete", model, onClosed);
            final UiRoot names =
                    UiLoader.loadTemplate("wish:ui/themes/delete.xml")
                            .instantiate(getContent());
            this.titleLabel = names.getNode("title", TextElement.class);
            names.getNode("cancel", Button.class)
                    .setAction(this.model::dismissReadability);
            this.deleteButton = names.getNode("delete", Button.class);
            this.deleteButton.setAction(this.model::confirmDelete);
            refresh();
        }

        @Override
        void refresh() {
            final ThemeCard card = this.model.getCardToDelete();
            // With no card to delete, the name argument is an empty string and the delete button
            // below stays disabled.
            this.titleLabel.setContent(TextSequence.of(FlowTranslator.substituteArgs(
                    FlowTranslator.translate("wish.theme.delete.title"), "name",
                    card == null ? "" : card.getName())));
            this.deleteButton.setEnabled(card != null && !this.model.isBusy());
        }
    }

    /** The slot usage notice with its gold button. */
    static final class SlotsPanel extends ThemePanel {

        private final TextElement countLabel;
        private final Button goldButton;

        SlotsPanel(final ThemesModel model, final Consumer<ThemePanel> onClosed) {
            super("Theme Slots", model, onClosed);
            final UiRoot names =
                    UiLoader.loadTemplate("wish:ui/themes/slots.xml")
                            .instantiate(getContent());
            this.countLabel = names.getNode("count", TextElement.class);
            this.goldButton = names.getNode("gold", Button.class);
            this.goldButton.setAction(this.model::resetAndClose);
            refresh();
        }

        @Override
        void refresh() {
            // Fills the used and limit placeholders of the translated text with the model's slot
            // counts.
            this.countLabel.setContent(TextSequence.of(FlowTranslator.substituteArgs(
                    FlowTranslator.translate("wish.theme.slots"), "used",
                    String.valueOf(this.model.getUsedSlots()), "limit",
                    String.valueOf(this.model.getSlotLimit()))));
            // The gold button shows only when the model reports a non-null over-gold-limit value;
            // it runs resetAndClose.
            UiHelper.toggleCssClass(this.goldButton, "hidden",
                    this.model.getOverGoldLimit() == null);
        }
    }
}
