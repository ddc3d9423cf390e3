/*
 * Carries an optional store target that Gson reads from and writes to the JSON key "target", and
 * reports the in-game store message type to ActionProvider callers.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenStoreAction implements ActionProvider {

    @SerializedName("target")
    private final @Nullable TypedIdentifier target;

    public OpenStoreAction(@Nullable TypedIdentifier target) {
        this.target = target;
    }

    /**
     * @return the target to open in the store, may be null
     */
    public @Nullable TypedIdentifier getTarget() {
        return target;
    }

    @Override
    public @NotNull MessageType getAction() {
        // This is the same constant whatever the target holds, null included.
        return MessageType.OPEN_IN_GAME_STORE;
    }

}
