/*
 * Action with no fields that reports MessageType.OPEN_SCREENSHOTS from getAction.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenScreenshotsMessage
implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_SCREENSHOTS;
    }
}
