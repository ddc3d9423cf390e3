/*
 * Message with no fields; its only content is the OPEN_SHADER_PACKS action type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenShaderPacksPacket implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction(){
        return MessageType.OPEN_SHADER_PACKS;
    }

}
