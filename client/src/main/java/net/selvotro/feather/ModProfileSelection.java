/*
 * Gson-mapped message holding the selected mod profile under "selected" and the available profile
 * names under "list"; getAction tags it as LOAD_MOD_PROFILE_LIST.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModProfileSelection implements ActionProvider {

    @SerializedName("selected")
    @NotNull
    private final String selected;

    @SerializedName("list")
    @NotNull
    private final List<String> modProfiles;

    /**
     * Stores the list reference as given, and getModProfiles returns that same reference.
     */
    public ModProfileSelection(@NotNull String selected, @NotNull List<String> modProfiles) {
        this.selected = selected;
        this.modProfiles = modProfiles;
    }

    @NotNull
    public String getSelected() {
        return this.selected;
    }

    @NotNull
    public List<String> getModProfiles() {
        return this.modProfiles;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_MOD_PROFILE_LIST;
    }
}
