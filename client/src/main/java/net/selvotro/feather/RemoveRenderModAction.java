/*
 * Action that reports MessageType.REMOVE_RENDER_MOD and carries no data.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class RemoveRenderModAction implements ActionProvider {
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.REMOVE_RENDER_MOD;
    }
}
