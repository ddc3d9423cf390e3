/*
 * Action carrying a list of preset ids, written under the JSON key "ids" by Gson, whose getAction
 * always reports APPLY_MODULE_PRESETS; the constructor stores the given list itself, not a copy.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ApplyPresetsAction implements ActionProvider {
    @SerializedName("ids")
    @NotNull
    private final List<String> ids;

    public ApplyPresetsAction(@NotNull List<String> ids) {
        this.ids = ids;
    }

    @NotNull
    public List<String> getIds() {
        return this.ids;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.APPLY_MODULE_PRESETS;
    }
}
