/*
 * Settings page that shows mod profiles as a three-column card grid, with share, clone, rename and
 * delete controls on each card. The constructor loads the view, wires the create button, reads the
 * current profile state and renders it, then subscribes to later profile changes on the structure
 * scheduler. Each refresh rebuilds the top controls and the whole grid from profileState. Profile
 * operations run asynchronously through ModuleManager, and every failure goes to handleError.
 * Dialogs are pushed as modals on the window's ScreenStack, and that step is skipped when no stack
 * exists.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Mod-profiles tab hosted inside {@link SettingsWindow}. Lists profiles,
 * exposes activate/clone/rename/delete/share/import, and opens the
 * {@link ProfileDialog} modals for create/clone/rename flows.
 */
@ProfileClass
final class ModProfilesScreen extends Box implements SettingsWindow.Page {

  private static final String BACKGROUND_PATH = "/asset/img/mod-profile-bg.png";

  private final ModuleManager profileStore;
  private final Toggleable window;

  private final Box controls;
  private final Box profileGrid;
  private final Box noProfilesLabel;

  private ModVisibilityUtil.ModProfiles profileState;
  @Nullable private ProfileIcons iconResolver;

  ModProfilesScreen(ModuleManager data, Toggleable window) {
    super("Mod Profiles");
    this.profileStore = data;
    this.window = window;

    UiRoot names = UiFactory.loadModMenuViewInto(
        "mod-profiles",
        this
    );
    this.controls = names.getNode("controls", Box.class);
    this.noProfilesLabel = names.getNode("noProfiles", Box.class);

    // The grid is created in code and placed inside the view's scroll content, so refreshes only
    // replace its children.
    this.profileGrid = new Box("Profile Grid");
    this.profileGrid.getStyleSet()
                   .addName("profile-grid");
    ScrollView scroll = names.getNode("list", ScrollView.class);
    scroll.getScrollContent()
          .addChild(this.profileGrid);

    Button createButton = names.getNode("create", Button.class);
    createButton.setAction(() -> this.openDialog(ProfileDialog.DialogMode.CREATE, null, ""));

    this.profileState = data.getProfile();
    this.refreshProfiles();

    // skip(1L) drops the first emission, which leaves the render just done from getProfile as the
    // initial one. The subscription is tracked on the registered disposable, so its lifetime
    // follows this page. Updates are observed on the structure scheduler because they rebuild the
    // node tree.
    this.register(d -> Disposables.track(data.observeProfile()
                                             .skip(1L)
                                             .observeOn(UiFactory.getStructureScheduler(this))
                                             .subscribe((state) -> {
                                                 this.profileState = state;
                                                 this.refreshProfiles();
                                             }), d));
  }

  /** Opens the profile dialog in the given mode. */
  private void openDialog(ProfileDialog.DialogMode mode, @Nullable String subject, String initialName) {
    ScreenStack router = this.window.getSource();
    if (router == null) {
      return;
    }
    // The dialog receives the current names list along with a completion callback, and that
    // callback schedules a refresh as a structure change.
    router.pushModal(
        new ProfileDialog(
            this.profileStore,
            this.getIconResolver(),
            mode,
            subject,
            initialName,
            this.profileState.getNames(),
            () -> UiFactory.scheduleStructureChange(this, this::refreshProfiles)));
  }

  private ProfileIcons getIconResolver() {
    // Created on first use and then shared by every card and dialog, so icon changes are made
    // through a single instance.
    if (this.iconResolver == null) {
      this.iconResolver = new ProfileIcons(this.profileStore.getProfilesDirectory());
    }
    return this.iconResolver;
  }

  @Override
  public SceneNode getView() {
    return this;
  }

  @Override
  public boolean handleBack() {
    return false;
  }

  @Override
  public void close() {
  }

  private void refreshProfiles() {
    String selected = this.profileState.getCurrent();
    List<String> names = this.profileState.getNames();

    this.controls.clearChildren();
    // The header share button appears only when a profile is selected, meaning getCurrent is
    // non-empty. Import is always offered.
    if (!selected.isEmpty()) {
      Button share = new Button(FlowTranslator.translateComponent("modProfile.control.share"));
      share.setIcon(UiFactory.createIcon('\uf1e0', "button-glyph"));
      share.setAction(() -> this.copyProfileCode(selected));
      this.controls.addChild(share);
    }
    Button importButton = new Button(FlowTranslator.translateComponent("modProfile.control.import"));
    importButton.setIcon(UiFactory.createIcon('\uf30c', "button-glyph"));
    importButton.setAction(this::openImportDialog);
    this.controls.addChild(importButton);

    this.profileGrid.clearChildren();
    for (String name : names) {
      this.profileGrid.addChild(this.createProfileCell(name, name.equals(selected)));
    }
    // Pad the last row of the three-column grid
    int fillers = names.size() % 3;
    while (fillers != 0 && fillers < 3) {
      Box filler = new Box("Filler");
      filler.getStyleSet()
                            .addName("profile-cell");
      filler.getStyleSet()
                            .addName("filler");
      this.profileGrid.addChild(filler);
      fillers++;
    }
    // The empty-state label is the only content when there are no profiles; the grid itself is
    // left empty in that case.
    this.noProfilesLabel.setShown(names.isEmpty());
  }

  /** Builds a profile card from the {@code mod-profile-item} view. */
  private SceneNode createProfileCell(String name, boolean selected) {
    UiRoot names = UiFactory.loadModMenuView("mod-profile-item");
    Box item = (Box) names.getRoot();
    item.getStyleSet()
                .addName("profile-cell");
    Box wrapper = names.getNode("nameWrapper", Box.class);
    // Only the card for the current profile gets the "selected" class.
    UiFactory.setClassEnabled(wrapper, "selected", selected);

    ImageElement background = UiFactory.createImage("/asset/img/mod-profile-bg.png", "profile-name-bg-image");
    background.setObjectFit(ImageElement.ObjectFit.COVER);
    names.getNode("background", Box.class)
         .addChild(background);

    ProfileIcons.ProfileIcon icon = this.getIconResolver()
                                        .getIcon(name);
    TextElement iconText = names.getNode("icon", TextElement.class);
    // If the icon has an image, the glyph text is hidden and the image is placed first in the name
    // block. Otherwise the glyph is drawn in the text element.
    if (icon.getImage() != null) {
      iconText.setShown(false);
      ImageElement iconImage = UiFactory.createImage(
          icon.getImage(),
          "profile-card-icon-image"
      );
      names.getNode("nameBlock", Box.class)
           .insertChild(0, iconImage);
    } else {
      UiFactory.applyIconGlyph(iconText, icon.getGlyph());
    }
    names.getNode("name", TextElement.class)
         .setContent(UiFactory.toText(UiFactory.toUpper(name)));

    UiFactory.bindAction(wrapper, () -> {
      // Clicking the active profile's card does nothing; other cards activate their profile.
      if (!selected) {
        this.profileStore.activateProfile(name)
                        .exceptionally((error) -> this.handleError(error));
      }
    });

    Box buttons = names.getNode("controls", Box.class);
    Button share = UiFactory.createIconButton('\uf1e0', Button.ButtonVariant.SECONDARY, Button.ButtonSize.MEDIUM);
    share.setAction(() -> this.copyProfileCode(name));
    buttons.addChild(share);
    Button copy = UiFactory.createIconButton('\uf0c5', Button.ButtonVariant.SECONDARY, Button.ButtonSize.MEDIUM);
    copy.setAction(() -> this.cloneProfile(name));
    buttons.addChild(copy);
    Button edit = UiFactory.createIconButton('\uf303', Button.ButtonVariant.SECONDARY, Button.ButtonSize.MEDIUM);
    edit.setAction(() -> this.renameProfile(name));
    buttons.addChild(edit);
    // No delete button is added for the active profile. Deleting removes the cached icon first and
    // then resets the profile in the store.
    if (!selected) {
      Button delete = UiFactory.createIconButton('\uf1f8', Button.ButtonVariant.SECONDARY, Button.ButtonSize.MEDIUM);
      delete.setAction(
          () -> {
            this.getIconResolver()
                      .removeProfile(name);
            this.profileStore.resetProfile(name)
                            .exceptionally((error) -> this.handleError(error));
          });
      buttons.addChild(delete);
    }
    return item;
  }

  /** Opens the rename dialog for an existing profile. */
  private void renameProfile(String name) {
    this.openDialog(ProfileDialog.DialogMode.RENAME, name, name);
  }

  /** Opens the clone dialog seeded with a collision-free copy name. */
  private void cloneProfile(String name) {
    // The dialog is seeded with a name that does not clash with any existing profile, so it can be
    // accepted as is.
    String copyName = UniqueNames.uniqueName(name, this.profileState.getNames());
    this.openDialog(ProfileDialog.DialogMode.CLONE, name, copyName);
  }

  private void copyProfileCode(String name) {
    // The confirmation notice is shown only after the export completes without error.
    this.profileStore.exportProfile(name)
                     .thenRun(() -> UiFactory.notifyInfo(
                         UiFactory.translate(
                             "modProfile.profileCodeCopiedToClipboard",
                             name
                         )
                     ))
                     .exceptionally((error) -> this.handleError(error));
  }

  private void openImportDialog() {
    ScreenStack router = this.window.getSource();
    if (router == null) {
      return;
    }
    // The window is enabled while the import modal is open, and the modal's close callback
    // disables it again.
    this.window.setEnabled(true);
    router.pushModal(
        new ProfileImportModal(
            this.profileStore,
            () -> this.window.setEnabled(false)));
  }

  /**
   * Returns null so it fits as the exceptionally handler for a future of any result type.
   */
  private <T> T handleError(Throwable throwable) {
    UiFactory.handleActionFailure(throwable);
    return null;
  }
}
