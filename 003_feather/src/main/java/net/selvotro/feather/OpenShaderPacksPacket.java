package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields. The packet type alone carries the request.
 */
public class OpenShaderPacksPacket implements CallTypeHolder {

    @NotNull
    @Override
    public PacketType getCallType(){
        return PacketType.OPEN_SHADER_PACKS;
    }

}
