/*
 * Modal dialog that asks for a profile name and an icon, then creates, renames or clones a profile
 * depending on its mode. The constructor loads the view, wires the close, cancel, confirm and tab
 * buttons, fills the icon grid and runs validation once; while the dialog is registered, every
 * text change and the Enter key feed back into validation and submit. The chosen icon lives in
 * selectedIcon and survives tab switches, while iconCells and iconChoices are parallel lists
 * rebuilt with each grid. submit guards against running twice, writes the icon, starts the
 * asynchronous store call and closes the dialog without waiting for it.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@ProfileClass
final class ProfileDialog extends ModalPanel {

    enum DialogMode {
        CREATE, RENAME, CLONE
    }

    private final ModuleManager profileStore;
    private final DialogMode mode;
    /**
     * Name of the profile being renamed or cloned; null when creating.
     */
    private final @Nullable String subject;
    /**
     * Names the new name is checked against for conflicts.
     */
    private final List<String> existingNames;
    private final ProfileIcons profileIcons;
    /**
     * Runs only after the store call completes successfully.
     */
    private final Runnable onSaved;

    private final TextInput nameInput;
    private final TextElement nameMessage;
    private final Button confirmButton;

    /**
     * Parallel to iconChoices: the cell at index i shows the choice at index i, which
     * refreshSelection depends on.
     */
    private final List<Box> iconCells = new ArrayList<>();
    private final List<ProfileIcons.ProfileIcon> iconChoices = new ArrayList<>();
    private final ScrollView iconScroll;
    private final Button iconsTab;
    private final Button emojiTab;
    private ProfileIcons.ProfileIcon selectedIcon;
    /**
     * Stays false until the user edits the name or a non-empty initial name is given; until then
     * validation errors are not shown as text.
     */
    private boolean nameTouched;
    /**
     * Set on the first accepted submit so a second click or Enter press does nothing.
     */
    private boolean submitted;

    ProfileDialog(ModuleManager data, ProfileIcons profileIcons, DialogMode mode, @Nullable String subject, String initialName, List<String> existing, Runnable onSaved) {
        super("Profile Name");

        this.profileStore = data;
        this.profileIcons = profileIcons;
        this.onSaved = onSaved;
        this.mode = mode;
        this.subject = subject;
        this.existingNames = existing;

        // A rename starts from the profile's current icon; other modes start from the first
        // built-in icon, which requires that list to be non-empty.
        this.selectedIcon = mode == DialogMode.RENAME && subject != null
                ? profileIcons.getIcon(subject)
                : ProfileIcons.getBuiltInIcons().get(0);

        this.getStyleSet().addName("import-modal");
        // Clicking outside the dialog does not dismiss it; only the close and cancel buttons or a
        // successful submit close it.
        this.setDismissOnBackdrop(false);

        UiRoot names = UiFactory.loadModMenuView("mod-profile-name");
        this.getContent().getStyleSet().addName("modal-content");
        this.getContent().addChild(names.getRoot());

        ImageElement logo = UiFactory.createImage("/asset/logo.svg", "import-logo-image");
        LogoRecolorer.applyToImage(logo);
        names.getNode("logo", Box.class).addChild(logo);

        Button close = names.getNode("close", Button.class);
        close.getLabel().setShown(false);
        close.setIcon(UiFactory.createIcon('\uf00d', "button-glyph"));
        close.setAction(this::close);

        names.getNode("title", TextElement.class).setContent(UiFactory.toText(
                UiFactory.toUpper(FlowTranslator.translate(titleKeyFor(mode)))));
        names.getNode("subtitle", TextElement.class).setContent(UiFactory.toText(subtitleFor(mode, subject)));
        names.getNode("fieldLabel", TextElement.class).setContent(UiFactory.toText(
                UiFactory.toUpper(FlowTranslator.translate("modProfile.profileNamePlaceholder"))));

        this.nameInput = names.getNode("nameInput", TextInput.class);
        this.nameMessage = names.getNode("nameMessage", TextElement.class);
        this.confirmButton = names.getNode("confirm", Button.class);
        // Create mode shows a create label on the confirm button; rename and clone both show save.
        confirmButton.setText(FlowTranslator.translateComponent(mode == DialogMode.CREATE ? "modProfile.createProfile" : "modProfile.action.save"));
        names.getNode("cancel", Button.class).setAction(this::close);
        confirmButton.setAction(this::submit);

        names.getNode("iconLabel", TextElement.class).setContent(UiFactory.toText(
                UiFactory.toUpper(FlowTranslator.translate("modsRedesign.profileIcon"))));
        this.iconScroll = names.getNode("iconScroll", ScrollView.class);
        this.iconsTab = names.getNode("iconsTab", Button.class);
        this.emojiTab = names.getNode("emojiTab", Button.class);
        iconsTab.setAction(() -> selectTab(false));
        emojiTab.setAction(() -> selectTab(true));
        // Opens the emoji tab when the selected icon has an image and the icons tab when it does
        // not.
        selectTab(selectedIcon.getImage() != null);

        // A prefilled name puts the cursor at its end and marks the field touched, so a
        // conflicting or too-long initial name shows its error at once.
        if (!initialName.isEmpty()) {
            nameInput.setContent(UiFactory.toText(initialName));
            nameInput.moveToEnd(false);
            this.nameTouched = true;
        }
        // Sets the confirm button's enabled state for the initial text before any user input
        // arrives.
        updateValidation();

        // Both subscriptions are tracked with d, so they end when the registration is disposed
        // rather than outliving the dialog.
        this.register(d -> {
            // skip(1) drops the first emitted value, so only later text changes count as the user
            // touching the field.
            Disposables.track(nameInput.observe(TextElement.TEXT).skip(1).subscribe(text -> {
                nameTouched = true;
                updateValidation();
            }), d);
            // key code 10 submits the dialog
            Disposables.track(nameInput.observeKeyDown().filter(event -> event.getKeycode() == 10).subscribe(event -> submit()), d);
            // Focus can only be set once the dialog is in a scene; if it is not, the field stays
            // unfocused.
            RenderScene scene = this.getScene();
            if (scene != null) {
                scene.getInputTree().setFocus(nameInput, false);
            }
        });
    }

    /**
     * Any mode other than rename or clone falls back to the create title.
     */
    private static String titleKeyFor(DialogMode mode) {
        switch (mode) {
            case RENAME:
                return "modProfile.action.rename";
            case CLONE:
                return "modProfile.action.clone";
            case CREATE:
            default:
                return "modProfile.createProfile";
        }
    }

    /**
     * A missing subject also falls back to the generic subtitle, since there is no profile name to
     * insert.
     */
    private static String subtitleFor(DialogMode mode, @Nullable String subject) {
        if (mode == DialogMode.CREATE || subject == null) {
            return FlowTranslator.translate("modsRedesign.profileNameSubtitle");
        }
        return UiFactory.translate(mode == DialogMode.RENAME
                ? "modsRedesign.profileRenameSubtitle"
                : "modsRedesign.profileCloneSubtitle", subject);
    }

    /**
     * Swaps which tab button is highlighted right away, while the grid rebuild is scheduled as a
     * structure change rather than done inside the button action.
     */
    private void selectTab(boolean emoji) {
        iconsTab.setVariant(emoji ? Button.ButtonVariant.SECONDARY : Button.ButtonVariant.PRIMARY);
        emojiTab.setVariant(emoji ? Button.ButtonVariant.PRIMARY : Button.ButtonVariant.SECONDARY);
        UiFactory.scheduleStructureChange(this, () -> populateIcons(emoji ? ProfileIcons.getEmojiIcons() : ProfileIcons.getBuiltInIcons()));
    }

    /**
     * Rebuilds the grid from scratch, so switching tabs replaces every cell; a cell is marked
     * selected only if its id matches the selected icon, which may belong to the other tab.
     */
    private void populateIcons(List<ProfileIcons.ProfileIcon> choices) {
        iconScroll.getScrollContent().clearChildren();
        this.iconCells.clear();
        this.iconChoices.clear();

        Box grid = new Box("Profile Icon Grid");
        grid.getStyleSet().addName("profile-icon-grid");
        iconScroll.getScrollContent().addChild(grid);

        for (ProfileIcons.ProfileIcon choice : choices) {
            Box cell = new Box("Icon " + choice.getId());
            cell.getStyleSet().addName("profile-icon-cell");
            String image = choice.getImage();
            // A choice with an image shows that image; one without shows its glyph.
            if (image != null) {
                cell.addChild(UiFactory.createImage(image, "profile-icon-image"));
            } else {
                cell.addChild(UiFactory.createIcon(choice.getGlyph(), "profile-icon-glyph"));
            }
            UiFactory.setClassEnabled(cell, "selected", choice.getId().equals(selectedIcon.getId()));
            iconChoices.add(choice);
            iconCells.add(cell);
            // Clicking a cell makes its choice the selection and re-marks every visible cell.
            UiFactory.bindAction(cell, () -> {
                selectedIcon = choice;
                refreshSelection();
            });
            grid.addChild(cell);
        }
    }

    /**
     * Matches by id, not by object identity, so an equal icon from a fresh list still shows as
     * selected.
     */
    private void refreshSelection() {
        for (int i = 0; i < iconCells.size(); i++) {
            UiFactory.setClassEnabled(iconCells.get(i), "selected",
                    iconChoices.get(i).getId().equals(selectedIcon.getId()));
        }
    }

    /**
     * Names are limited to 24 characters; the subject is passed only in rename mode and null
     * otherwise.
     */
    private UniqueNames.NameValidationResult validateName() {
        return UniqueNames.validateName(ControlListView.textOf(nameInput), 24, existingNames,
                mode == DialogMode.RENAME ? subject : null);
    }

    /**
     * The confirm button is enabled only when validation returns NONE; a message is shown only for
     * a touched field with a conflict or length error. Example: an untouched empty field leaves
     * the button disabled and the message blank.
     */
    private void updateValidation() {
        UniqueNames.NameValidationResult error = validateName();
        confirmButton.setEnabled(error == UniqueNames.NameValidationResult.NONE);
        String message = "";
        if (nameTouched && error == UniqueNames.NameValidationResult.CONFLICT) {
            message = UiFactory.translate("modProfile.conflictWithExistingProfile");
        } else if (nameTouched && error == UniqueNames.NameValidationResult.LENGTH) {
            message = UiFactory.translate("modProfile.profileNameLengthError", 24);
        }
        nameMessage.setContent(UiFactory.toText(message));
    }

    private void submit() {
        // Validation runs again because Enter reaches this method even while the confirm button is
        // disabled.
        if (submitted || validateName() != UniqueNames.NameValidationResult.NONE) {
            return;
        }
        submitted = true;
        String name = ControlListView.textOf(nameInput);
        // The icon is stored under the new name before the mode-specific work begins.
        profileIcons.setIcon(name, selectedIcon);
        switch (mode) {
            case RENAME:
                // In rename mode the icon store moves the old name's entry and the icon is written
                // again under the new name afterwards.
                profileIcons.renameProfile(subject, name);
                profileIcons.setIcon(name, selectedIcon);
                // onSaved runs only if the rename completes normally; a failure goes to
                // handleError instead.
                profileStore.renameProfile(subject, name).thenRun(onSaved).exceptionally(ProfileDialog::handleError);
                break;
            case CLONE:
                profileStore.cloneProfile(subject, name).thenRun(onSaved).exceptionally(ProfileDialog::handleError);
                break;
            case CREATE:
            default:
                // Any mode other than rename or clone creates a new profile.
                profileStore.createProfile(name).thenRun(onSaved).exceptionally(ProfileDialog::handleError);
                break;
        }
        // Closes right away; the store call finishes in the background and reports through onSaved
        // or handleError.
        close();
    }

    /**
     * Reports the failure and returns null so exceptionally yields a normally completed future.
     */
    private static @Nullable Void handleError(Throwable throwable) {
        UiFactory.handleActionFailure(throwable);
        return null;
    }
}
