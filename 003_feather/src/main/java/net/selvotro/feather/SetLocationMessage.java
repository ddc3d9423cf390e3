/*
 * Action message that Gson serializes with a nullable "location" string field and that reports
 * SET_LOCATION as its call type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetLocationMessage implements Action {
    @SerializedName("location")
    @Nullable
    private final String location;

    /**
     * The location is stored exactly as given, and null is allowed.
     */
    public SetLocationMessage(@Nullable String location) {
        this.location = location;
    }

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.SET_LOCATION;
    }
}
