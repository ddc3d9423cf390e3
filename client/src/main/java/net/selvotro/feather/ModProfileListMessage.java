/*
 * LOAD_MOD_PROFILE_LIST message carrying the selected profile name and the list of names,
 * serialized by Gson under "selected" and "list"; the list is stored and returned as passed,
 * without a copy.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModProfileListMessage implements ActionProvider {

    @SerializedName("selected")
    @NotNull
    private final String selected;

    @SerializedName("list")
    @NotNull
    private final List<String> list;

    public ModProfileListMessage(@NotNull String selected, @NotNull List<String> list) {
        this.selected = selected;
        this.list = list;
    }

    @NotNull
    public String getSelected() {
        return this.selected;
    }

    @NotNull
    public List<String> getList() {
        return this.list;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_MOD_PROFILE_LIST;
    }

}
