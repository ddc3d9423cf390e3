/*
 * Gson-serialised message with action LOAD_VISIBLE_SECTIONS, carrying a map of section names to
 * flags under the JSON key "sections".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LoadVisibleSectionsPacket implements ActionProvider {
    @SerializedName(value = "sections")
    @NotNull
    private final Map<String, Boolean> sections;

    public LoadVisibleSectionsPacket(@NotNull Map<String, Boolean> sections) {
        this.sections = sections;
    }

    /**
     * Returns the map passed to the constructor, not a copy.
     */
    public Map<String, Boolean> getSections() {
        return this.sections;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_VISIBLE_SECTIONS;
    }
}
