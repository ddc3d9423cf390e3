/*
 * Action carrying a map from string keys to boolean flags, which Gson writes under the key
 * "sections"; getCallType tags it as LOAD_VISIBLE_SECTIONS so receivers can dispatch on it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LoadVisibleSectionsPacket implements Action {

    @SerializedName("sections")
    @NotNull
    private final Map<String, Boolean> sections;

    public LoadVisibleSectionsPacket(@NotNull Map<String, Boolean> sections) {
        this.sections = sections;
    }

    public Map<String, Boolean> getSections() {
        return sections;
    }

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.LOAD_VISIBLE_SECTIONS;
    }

}
