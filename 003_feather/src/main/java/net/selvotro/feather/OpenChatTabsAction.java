/*
 * Reports the chat-tabs menu as this action's call type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenChatTabsAction implements Action {
    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.OPEN_CHAT_TABS_MENU;
    }
}
