/*
 * Handles one message that creates, updates or deletes a chat tab. The message's tab field names
 * the existing tab and its payload holds the new data; the handler copies that data into the
 * existing tab, removes the tab when there is no payload, or adds the payload as a new tab.
 */
package net.selvotro.feather;

import java.util.Objects;
import java.util.function.Consumer;

public class CreateUpdateChatTabHandler
        implements MessageHandler<ChatTabMessage, CallbackMessage, CallbackMessage> {
    private final CustomChatModule chatModule;

    public CreateUpdateChatTabHandler(CustomChatModule chatModule) {
        this.chatModule = chatModule;
    }

    @Override
    public void handle(final ChatTabMessage payload,
                       Consumer<CallbackMessage> successCallback,
                       Consumer<CallbackMessage> errorCallback) {

        final String name = payload.getTab();
        final ChatTab tab = payload.getPayload();

        final ChatTab existingChatTab = this.chatModule.getChatTabs().stream()
                .filter(t -> Objects.equals(t.getName(), name))
                .findFirst()
                .orElse(null);

        // Cases with name A: if tab A exists and a payload is given, the fields are copied and
        // saved; if A exists with no payload, A is removed; with no A and a payload named B, the
        // method throws. With no A and a payload also named A, or with a null name, the payload is
        // added.
        final boolean editing = name != null && (existingChatTab != null || tab != null && !tab.getName().equals(name));

        if (editing) {
            if (existingChatTab != null) {
                if (tab != null) {
                    existingChatTab.setName(tab.getName());
                    existingChatTab.setToggled(tab.isToggled());
                    existingChatTab.setOrdering(tab.getOrdering());
                    existingChatTab.setInclusive(tab.isInclusive());
                    existingChatTab.setMatchAll(tab.isMatchAll());
                    existingChatTab.setChecks(tab.getChecks());

                    this.chatModule.saveChatTabs();
                } else {
                    this.chatModule.removeChatTab(existingChatTab);
                }
            } else {
                // Thrown before successCallback runs; errorCallback is never called by this
                // method.
                throw new IllegalArgumentException("Chat Tab not found");
            }
        } else if (tab != null) {
            this.chatModule.addChatTab(tab);
        }

        // Reached on every non-throwing path, including one where nothing changed because both the
        // name and the payload are absent.
        successCallback.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_CHAT_TAB;
    }

}
