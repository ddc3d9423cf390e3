/*
 * A payload-free message whose only content is the READY_FOR_MESSAGES action.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ReadyMessage implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.READY_FOR_MESSAGES;
    }

}
