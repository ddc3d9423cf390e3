/*
 * A payload-free message whose only content is its REMOVE_RENDER_MOD action type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class RemoveRenderModMessage implements ActionProvider {

    public RemoveRenderModMessage() {
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.REMOVE_RENDER_MOD;
    }
}
