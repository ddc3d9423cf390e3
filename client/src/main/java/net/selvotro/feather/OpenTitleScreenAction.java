/*
 * Action with no payload; its only content is the OPEN_TITLE_SCREEN message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenTitleScreenAction implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
       return MessageType.OPEN_TITLE_SCREEN;
    }
}
