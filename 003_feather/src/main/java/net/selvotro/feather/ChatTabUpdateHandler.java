/*
 * Applies a create, update or delete request for a chat tab. The tab is matched by name against
 * the tabs ChatTabsModule holds, and success is reported through the callback. A payload with a
 * matching existing tab overwrites that tab's fields and saves. A null payload with a match
 * removes the tab, and a payload with no match is added as new.
 */
package net.selvotro.feather;

import java.util.Objects;
import java.util.function.Consumer;

public class ChatTabUpdateHandler implements MessageHandler<CreateChatTabPacket, CallbackMessage2, CallbackMessage> {
    private final ChatTabsModule tabManager;

    public ChatTabUpdateHandler(ChatTabsModule tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void handle(CreateChatTabPacket packet, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        String updatedName = packet.getTab();
        ChatTab newValue = packet.getPayload();

        ChatTab oldValue = tabManager.getTabs().stream()
                .filter(tab -> Objects.equals(tab.getName(), updatedName))
                .findFirst()
                .orElse(null);

        // Example: packet tab "A" with a payload named "B" and no tab "A" throws below. A payload
        // named "A" with no tab "A" falls to the add branch.
        if (updatedName != null && (oldValue != null || (newValue != null && !newValue.getName().equals(updatedName)))) {
            if(oldValue == null) throw new IllegalArgumentException("Chat Tab not found");

            if(newValue != null) {
                oldValue.setName(newValue.getName());
                oldValue.setToggled(newValue.isToggled());
                oldValue.setOrdering(newValue.getOrdering());
                oldValue.setInclusive(newValue.isInclusive());
                oldValue.setMatchAll(newValue.isMatchAll());
                oldValue.setChecks(newValue.getChecks());
                tabManager.saveTabs();
            } else {
                tabManager.removeTab(oldValue);
            }
        } else {
            if(newValue != null) tabManager.addTab(newValue);
        }

        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_CHAT_TAB;
    }
}
