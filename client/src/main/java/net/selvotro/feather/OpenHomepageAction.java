/*
 * Supplies an action provider whose getAction always reports the OPEN_HOMEPAGE message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenHomepageAction implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_HOMEPAGE;
    }
}
