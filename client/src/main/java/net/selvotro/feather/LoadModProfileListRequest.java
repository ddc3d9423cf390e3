/*
 * Message payload that carries mod profile names under the JSON key list and the chosen one under
 * selected, tagged LOAD_MOD_PROFILE_LIST by getAction. Both fields are declared non-null, and the
 * list reference is stored as given, so later changes by the caller show up in the payload.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadModProfileListRequest implements ActionProvider {
    @SerializedName("selected")
    @NotNull
    private final String selected;
    @SerializedName("list")
    @NotNull
    private final List<String> list;

    public LoadModProfileListRequest(@NotNull String selected, @NotNull List<String> profiles) {
        this.selected = selected;
        this.list = profiles;
    }

    @NotNull
    public String getSelected() {
        return this.selected;
    }

    @NotNull
    public List<String> getList() {
        return this.list;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_MOD_PROFILE_LIST;
    }
}
