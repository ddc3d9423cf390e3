/*
 * Supplies one fixed action: every getAction call returns MessageType.CLOSE_ALL_WINDOWS.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseAllWindowsAction implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CLOSE_ALL_WINDOWS;
    }
}
