/*
 * Action provider whose getAction always returns MessageType.OPEN_HOMEPAGE.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class HomepageAction implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_HOMEPAGE;
    }

}
