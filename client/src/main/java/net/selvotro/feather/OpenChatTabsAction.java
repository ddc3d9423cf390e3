/*
 * Action with no payload; getAction always reports OPEN_CHAT_TABS_MENU.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenChatTabsAction implements ActionProvider{

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_CHAT_TABS_MENU;
    }
}
