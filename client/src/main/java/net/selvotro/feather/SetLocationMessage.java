/*
 * Carries a nullable location string, which gson serializes under "location", as a message whose
 * action is always SET_LOCATION.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetLocationMessage implements ActionProvider {
    @SerializedName("location")
    @Nullable
    private final String location;

    public SetLocationMessage(@Nullable String location) {
        this.location = location;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_LOCATION;
    }
}
