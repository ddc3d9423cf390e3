/*
 * Action provider whose only action is the CLOSE_HOMEPAGE message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseHomepageAction implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CLOSE_HOMEPAGE;
    }
}
