/*
 * Describes a request to open the in-game store that can point at one target; the message type is
 * fixed and the target is the only data it holds.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serialised with the field name "target". A null target is allowed.
 */
public class StoreTargetAction implements ActionProvider {

    @SerializedName("target")
    @Nullable
    private final TypedId target;

    public StoreTargetAction(@Nullable TypedId target) {
        this.target = target;
    }

    @Nullable
    public TypedId getTarget() {
        return target;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // Every instance returns this type, whether or not a target is set.
        return MessageType.OPEN_IN_GAME_STORE;
    }


}
