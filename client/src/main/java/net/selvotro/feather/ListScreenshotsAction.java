/*
 * Action with no payload whose only content is the LIST_SCREENSHOTS message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ListScreenshotsAction implements ActionProvider {
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LIST_SCREENSHOTS;
    }
}
