/*
 * Action that only identifies itself as the REFRESH_SCREENSHOTS message.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class RefreshScreenshotsAction implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.REFRESH_SCREENSHOTS;
    }
}
