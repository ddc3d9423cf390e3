/*
 * A message with no fields whose only member returns one fixed action type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class BadlionProfileListPacket implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_BADLION_PROFILE_LIST;
    }
}
