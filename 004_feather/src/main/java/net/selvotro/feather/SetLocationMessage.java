/*
 * Message of type SET_LOCATION whose optional location string Gson writes under the key
 * "location"; a null location is accepted.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetLocationMessage implements FeatherMessage {

    @SerializedName("location")
    @Nullable
    private final String location;

    public SetLocationMessage(@Nullable String location) {
        this.location = location;
    }

    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.SET_LOCATION;
    }
}
