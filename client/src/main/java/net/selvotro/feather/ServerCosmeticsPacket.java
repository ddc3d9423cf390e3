/*
 * Carries one optional target identifier that Gson writes under the key target, and reports its
 * message type as SET_SERVER_COSMETICS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerCosmeticsPacket implements ActionProvider {

    @SerializedName("target")
    @Nullable
    private final TypedIdentifier target;

    /**
     * A null target is accepted and handed back unchanged by getTarget.
     */
    public ServerCosmeticsPacket(@Nullable TypedIdentifier target) {
        this.target = target;
    }

    @Nullable
    public TypedIdentifier getTarget() {
        return this.target;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_SERVER_COSMETICS;
    }
}
