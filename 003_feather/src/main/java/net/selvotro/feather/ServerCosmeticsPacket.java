package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerCosmeticsPacket implements CallTypeHolder {

    /**
     * A null target is allowed; Gson leaves null fields out unless serializeNulls is set.
     */
    @SerializedName("target")
    @Nullable
    private final TypedId target;

    public ServerCosmeticsPacket(@Nullable TypedId target) {
        this.target = target;
    }

    @Nullable
    public TypedId getTarget() {
        return target;
    }

    @NotNull
    @Override
    public ActionType getCallType() {
        return ActionType.SET_SERVER_COSMETICS;
    }
}
