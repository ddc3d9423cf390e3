/*
 * Field-less message whose only content is its OPEN_CHAT_TABS_MENU action tag.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenChatTabsMessage implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_CHAT_TABS_MENU;
    }
}
