/*
 * Holds a non-null navigation target that Gson writes under the key "target", and always reports
 * its action type as NAVIGATE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class NavigationAction implements ActionProvider {
    @SerializedName("target")
    @NotNull
    private final String target;

    public NavigationAction(@NotNull String target) {
        this.target = target;
    }

    @NotNull
    public String getTarget() {
        return this.target;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.NAVIGATE;
    }
}
