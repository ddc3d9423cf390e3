/*
 * Builds a modal that either creates a new group chat (no conversation id) or adds members to an
 * existing one, choosing from friend rows loaded from markup. One ordered set holds the selection
 * and is shared by the row click handlers, the member counter text and the submit step. Existing
 * members start selected and cannot be clicked, and other friends toggle up to a limit of 20.
 * Submitting sends a create request with every selected id or an add request with only the new
 * ids, through the page's runAction. A flag blocks repeat submits while a request is out.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

@ProfileClass
final class GroupEditorScreen extends ModalPanel {
   private static final String GROUP_EDITOR_LAYOUT = "dawn:ui/social/group-editor.xml";
   private static final String GROUP_FRIEND_LAYOUT = "dawn:ui/social/group-friend.xml";
   private static final int MAX_SELECTED_MEMBERS = 20;
   private static final int MAX_FRIENDS_PREVIEW = 50;
   private final SocialScreen page;
   @Nullable
   private final String conversationId;
   /**
    * Empty when creating; when editing, it holds the preselected ids, which stay selected and
    * whose rows cannot be clicked.
    */
   private final Set<String> existingMembers;
   /**
    * Insertion-ordered, so a created group's member list follows the preselected ids and then the
    * order friends were picked.
    */
   private final Set<String> selectedMembers = new LinkedHashSet<>();
   private final TextElement descriptionText;
   @Nullable
   private final TextInput labelField;
   /**
    * Set just before a request is sent and cleared only by the last callback given to runAction,
    * so clicks in between do nothing.
    */
   private boolean submitting;

   GroupEditorScreen(SocialScreen page, List<SocialModels.PlayerCard> friends, List<String> preselected, @Nullable String conversationId, Consumer<String> onCreated) {
      super("Group Editor");
      this.page = page;
      this.conversationId = conversationId;
      this.existingMembers = conversationId == null ? Collections.emptySet() : new LinkedHashSet<>(preselected);
      this.selectedMembers.addAll(preselected);
      UiRoot names = UiLoader.loadTemplate("wish:ui/social/group-editor.xml").create();
      this.getContent().addChild(names.getRoot());
      names.getNode("title", TextElement.class).setContent(FlowTranslator.translateComponent(conversationId == null ? "chat.groupChatCreation.title" : "chat.groupChatUpdate.title"));
      this.descriptionText = names.getNode("description", TextElement.class);
      // Must follow the assignment above because it writes into descriptionText; with two
      // preselected ids it shows "2/20".
      this.updateMemberDisclaimer();
      Box labelRow = names.getNode("labelRow", Box.class);
      // Only a new group gets a name field; editing hides the whole row and leaves labelField
      // null, which submit checks.
      if (conversationId == null) {
         this.labelField = page.createTextInput("chat.groupChatCreation.labelPlaceholder", 50, null, null);
         SocialScreen.addChild(names.getNode("labelSlot", Box.class), this.labelField);
      } else {
         this.labelField = null;
         labelRow.setShown(false);
      }

      Box items = names.getNode("friendItems", Box.class);

      for(SocialModels.PlayerCard friend : friends) {
         items.addChild(this.createFriendRow(friend));
      }

      // Adds a placeholder row when there are no friends; the message key differs between create
      // and edit mode.
      if (friends.isEmpty()) {
         Box empty = new Box("No Friends");
         empty.getStyleSet().addName("group-no-friends");
         empty.addChild(new TextElement(FlowTranslator.translateComponent(conversationId == null ? "chat.groupChatCreation.noFriends" : "chat.groupChatUpdate.noFriends")));
         items.addChild(empty);
      }

      Button submit = names.getNode("submit", Button.class);
      submit.getLabel().setContent(FlowTranslator.translateComponent(conversationId == null ? "chat.groupChatCreation.buttonOkText" : "chat.groupChatCreation.buttonSaveText"));
      submit.setAction(() -> {
         this.submit(onCreated);
      });
      names.getNode("cancel", Button.class).setAction(this::close);
   }

   private SceneNode createFriendRow(SocialModels.PlayerCard friend) {
      UiRoot row = SocialUiHelper.parseMarkup("wish:ui/social/group-friend.xml");
      Box root = (Box)row.getRoot();
      SocialUiHelper.loadFace(row.getNode("avatar", ImageElement.class), friend.getMinecraftId());
      SocialUiHelper.setTextValue(row.getNode("username", TextElement.class), SocialUiHelper.cardDisplayName(friend));
      // members already in the conversation cannot be toggled
      boolean clickable = !this.existingMembers.contains(friend.getId());
      UiFactory.setClassEnabled(root, "clickable", clickable);
      UiFactory.setClassEnabled(root, "selected", this.selectedMembers.contains(friend.getId()));
      if (clickable) {
         SocialUiHelper.onClick(root, () -> {
            this.page.closeChat();
            // A failed remove means the friend was not selected, so this click adds them; with 20
            // already selected the click is ignored and the row stays as it was.
            if (!this.selectedMembers.remove(friend.getId())) {
               if (this.selectedMembers.size() >= 20) {
                  return;
               }

               this.selectedMembers.add(friend.getId());
            }

            // Reads the set back instead of flipping the class, so an add that was refused at the
            // limit leaves the row unselected.
            UiFactory.setClassEnabled(root, "selected", this.selectedMembers.contains(friend.getId()));
            this.updateMemberDisclaimer();
         });
      }

      return root;
   }

   private void updateMemberDisclaimer() {
      // The count is passed as one preformatted argument, e.g. "7/20".
      SocialUiHelper.setTextValue(this.descriptionText, GuiceServices.getInstance(LanguageService.class).translate("chat.maxMemberDisclaimer", this.selectedMembers.size() + "/20"));
   }

   private void submit(Consumer<String> onCreated) {
      if (!this.submitting) {
         // Editing sends only ids not already in the conversation; if there are none, the screen
         // closes without a request.
         if (this.conversationId != null) {
            List<String> added = new ArrayList<>();

            for(String id : this.selectedMembers) {
               if (!this.existingMembers.contains(id)) {
                  added.add(id);
               }
            }

            if (added.isEmpty()) {
               this.close();
               return;
            }

            this.submitting = true;
            this.page.runAction(this.page.getConnection().addGroupMembers(this.conversationId, added), "chat.groupChatMembersUpdated", null, ignored -> this.close(), this::resetSubmitting);
         } else if (!this.selectedMembers.isEmpty()) {
            this.submitting = true;
            // The name is trimmed and may be empty; labelField is non-null here because the
            // constructor always builds it when the conversation id is null.
            String name = this.labelField == null ? null : SocialScreen.getIconValue(this.labelField).trim();
            // The set is copied into a new list for the request; on success the screen closes
            // first and then onCreated receives the new group's id.
            this.page.runAction(this.page.getConnection().createGroup(name, new ArrayList<>(this.selectedMembers)), "chat.groupChatCreated", null, id -> {
               this.close();
               onCreated.accept(id);
            }, this::resetSubmitting);
         }
      }
   }

   private void resetSubmitting() {
      this.submitting = false;
   }
}
