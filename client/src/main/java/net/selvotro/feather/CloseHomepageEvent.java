/*
 * A message with no fields whose action is always CLOSE_HOMEPAGE.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseHomepageEvent implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CLOSE_HOMEPAGE;
    }

    public CloseHomepageEvent() {
    }
}
