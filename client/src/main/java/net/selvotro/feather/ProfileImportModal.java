/*
 * Drives a two-step modal for importing a mod profile: the user first clicks a source block, then
 * enters a profile code and a name. The view is loaded from the "mod-profile-import" layout and
 * its nodes are looked up by name; showDetails switches panels and buttons between the steps. Text
 * and Enter-key subscriptions re-validate or submit, and submitImport sends the code and name to
 * the ModuleManager's importProfile, updating the modal through UiFactory.scheduleStructureChange
 * once it completes. Closing in any way ends in onHide, which runs the caller's onClosed callback.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

@ProfileClass
final class ProfileImportModal extends ModalPanel {
   private static final String[] sourceNames = new String[]{"feather", "lunar", "badlion"};
   private static final char[] sourceGlyphs = new char[]{};
   private final ModuleManager profileStore;
   private final Runnable onClosed;
   private final TextElement subtitleLabel;
   private final Box stepLine;
   private final Box stepDot;
   private final Box sourcesPanel;
   private final Box formPanel;
   private final TextInput codeField;
   private final TextInput nameField;
   private final TextElement nameMessage;
   private final Button cancelButton;
   private final Button backButton;
   private final Button confirmButton;
   /**
    * True while the code and name form is shown; submitImport does nothing on the source step.
    */
   private boolean showingDetails;
   /**
    * Set for the time an import request is in flight, so a second click or Enter can't start
    * another import and the confirm label shows the importing text.
    */
   private boolean importing;
   /**
    * Becomes true on the first edit of the name field and is never reset, so name errors stay
    * hidden until the user has typed a name.
    */
   private boolean nameTaken;

   ProfileImportModal(ModuleManager data, Runnable onClosed) {
      super("Import Profile");
      this.profileStore = data;
      this.onClosed = onClosed;
      this.getStyleSet().addName("import-modal");
      // Clicking the backdrop does not dismiss the modal, so only the close, cancel or success
      // paths end it.
      this.setDismissOnBackdrop(false);
      UiRoot names = UiFactory.loadModMenuView("mod-profile-import");
      this.getContent().addChild(names.getRoot());
      ImageElement logo = UiFactory.createImage("/asset/logo.svg", "import-logo-image");
      LogoRecolorer.applyToImage(logo);
      names.getNode("logo", Box.class).addChild(logo);
      Button close = names.getNode("close", Button.class);
      close.getLabel().setShown(false);
      close.setIcon(UiFactory.createIcon('\uf00d', "button-glyph"));
      close.setAction(this::close);
      names.getNode("title", TextElement.class).setContent(UiFactory.toText(UiFactory.toUpper(FlowTranslator.translate("modProfile.import.title"))));
      this.subtitleLabel = names.getNode("subtitle", TextElement.class);
      this.stepLine = names.getNode("stepLine", Box.class);
      this.stepDot = names.getNode("stepDot", Box.class);
      this.sourcesPanel = names.getNode("sources", Box.class);
      this.formPanel = names.getNode("form", Box.class);
      this.codeField = names.getNode("code", TextInput.class);
      this.nameField = names.getNode("name", TextInput.class);
      this.nameMessage = names.getNode("nameMessage", TextElement.class);
      this.cancelButton = names.getNode("cancel", Button.class);
      this.backButton = names.getNode("back", Button.class);
      this.confirmButton = names.getNode("confirm", Button.class);
      String placeholderCode = FlowTranslator.translate("modProfile.restoreProfileCodePlaceholder");
      String placeholderName = FlowTranslator.translate("modProfile.restoreProfileNamePlaceholder");
      names.getNode("codeLabel", TextElement.class).setContent(UiFactory.toText(UiFactory.toUpper(placeholderCode)));
      names.getNode("nameLabel", TextElement.class).setContent(UiFactory.toText(UiFactory.toUpper(placeholderName)));
      this.backButton.setIcon(UiFactory.createIcon('\uf060', "button-glyph"));
      this.backButton.setText(FlowTranslator.translateComponent("modProfile.import.back"));
      this.cancelButton.setAction(this::close);
      this.backButton.setAction(() -> this.showDetails(false));
      this.confirmButton.setAction(this::submitImport);

      for(int i = 0; i < sourceNames.length; ++i) {
         this.sourcesPanel.addChild(this.createSourceBlock(sourceNames[i], sourceGlyphs[i]));
      }

      this.showDetails(false);
      // Subscriptions are made inside register and each is tracked on the handle it passes in, so
      // their disposal follows that handle rather than the constructor.
      this.register((d) -> {
         // skip(1L) drops the first emitted text, so only later emissions mark the name as touched
         // and re-validate.
         Disposables.track(this.nameField.observe(TextElement.TEXT).skip(1L).subscribe((text) -> {
            this.nameTaken = true;
            this.refreshState();
         }), d);
         Disposables.track(this.codeField.observe(TextElement.TEXT).skip(1L).subscribe((text) -> {
            this.refreshState();
         }), d);
         // Enter key submits the form
         Disposables.track(this.codeField.observeKeyDown().filter((e) -> {
            return e.getKeycode() == 10;
         }).subscribe((e) -> {
            this.submitImport();
         }), d);
         Disposables.track(this.nameField.observeKeyDown().filter((e) -> {
            return e.getKeycode() == 10;
         }).subscribe((e) -> {
            this.submitImport();
         }), d);
      });
   }

   /**
    * Builds one clickable source card: three stacked background boxes styled bg-default, bg-hover
    * and bg-active, then an icon, a name and a description whose translation keys embed the slug,
    * e.g. modProfile.import.source.lunar.name.
    */
   private Box createSourceBlock(String slug, char glyph) {
      Box source = new Box("Source " + slug);
      source.getStyleSet().addName("gradient-block");
      source.getStyleSet().addName("source");

      for(String layer : new String[]{"bg-default", "bg-hover", "bg-active"}) {
         Box panel = new Box(layer);
         panel.getStyleSet().addName(layer);
         source.addChild(panel);
      }

      Box content = new Box("Source Content");
      content.getStyleSet().addName("source-content");
      content.addChild(UiFactory.createIcon(glyph, "source-icon"));
      TextElement title = new TextElement(FlowTranslator.translateComponent("modProfile.import.source." + slug + ".name"));
      title.getStyleSet().addName("source-name");
      content.addChild(title);
      TextElement description = new TextElement(FlowTranslator.translateComponent("modProfile.import.source." + slug + ".description"));
      description.getStyleSet().addName("source-description");
      content.addChild(description);
      source.addChild(content);
      // Any card moves to the details step; the slug is not stored, so the later import call does
      // not receive it.
      UiFactory.bindAction(source, () -> {
         this.showDetails(true);
      });
      return source;
   }

   /**
    * Cancel shows only on the source step, while back and confirm show only on the details step;
    * validation is refreshed only when entering details, since the form is hidden otherwise.
    */
   private void showDetails(boolean details) {
      this.showingDetails = details;
      UiFactory.setClassEnabled(this.stepLine, "active", details);
      UiFactory.setClassEnabled(this.stepDot, "active", details);
      this.subtitleLabel.setContent(FlowTranslator.translateComponent(details ? "modProfile.import.detailsSubtitle" : "modProfile.import.chooseSourceSubtitle"));
      this.sourcesPanel.setShown(!details);
      this.formPanel.setShown(details);
      this.cancelButton.setShown(!details);
      this.backButton.setShown(details);
      this.confirmButton.setShown(details);
      if (details) {
         this.refreshState();
      }

   }

   private UniqueNames.NameValidationResult validateName() {
      // Names are limited to 24 characters and checked against the names already in the profile
      // store.
      return UniqueNames.validateName(ControlListView.textOf(this.nameField), 24, this.profileStore.getProfile().getNames(), (String)null);
   }

   private void refreshState() {
      UniqueNames.NameValidationResult error = this.validateName();
      String message = "";
      // A conflict and a length error each get their own message; any other result, or an
      // untouched name, clears the message.
      if (this.nameTaken && error == UniqueNames.NameValidationResult.CONFLICT) {
         message = UiFactory.translate("modProfile.conflictWithExistingProfile");
      } else if (this.nameTaken && error == UniqueNames.NameValidationResult.LENGTH) {
         message = UiFactory.translate("modProfile.profileNameLengthError", 24);
      }

      this.nameMessage.setContent(UiFactory.toText(message));
      this.confirmButton.setText(FlowTranslator.translateComponent(this.importing ? "modProfile.import.importing" : "modProfile.import.confirm"));
   }

   private void submitImport() {
      String codeValue = ControlListView.textOf(this.codeField);
      // Importing needs all four conditions: details step shown, no import running, a non-empty
      // code and a name that validates to NONE.
      if (this.showingDetails && !this.importing && !codeValue.isEmpty() && this.validateName() == UniqueNames.NameValidationResult.NONE) {
         this.importing = true;
         this.refreshState();
         this.profileStore.importProfile(codeValue, ControlListView.textOf(this.nameField)).whenComplete((ignored, failure) -> {
            // The completion callback only schedules its work through
            // UiFactory.scheduleStructureChange instead of changing the modal directly, and it
            // resets importing before branching so the confirm label returns to normal on both
            // outcomes.
            UiFactory.scheduleStructureChange(this, () -> {
               this.importing = false;
               this.refreshState();
               // On failure the modal stays open with its inputs kept, so the user can correct
               // them and submit again.
               if (failure != null) {
                  UiFactory.handleActionFailure(failure);
               } else {
                  UiFactory.notifyInfo(UiFactory.translate("modProfile.profileDownloaded"));
                  this.close();
               }

            });
         });
      }
   }

   @Override
   protected void onHide() {
      // Runs whenever the modal hides, whether by the close button, cancel or a successful import.
      this.onClosed.run();
   }
}
